/*
 * Static helpers shared across the app. They fetch over HTTP with OkHttp, optionally through one
 * shared on-disk response cache and an interceptor that makes stored responses reusable for a
 * week, or with Apache HttpClient. They also build server URLs carrying app and device details,
 * parse translation JSON, and convert numbers, pixels, locales and assets. fetchOrNull and
 * fetchCached are thin entry points over fetch that differ in whether the status code is checked.
 * The last clipboard text is kept in prefs under one key: saveLastClipboard writes it and
 * isNewClipboard compares against it.
 */
package app.dict;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dalvifen.dictbox.DictBoxApp;
import com.squareup.okhttp.Cache;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import voice.translate.speak.translation.R;

public abstract class AppUtils
{
  /**
   * Content type given to the request body built in httpPost.
   */
  public static final MediaType jsonMediaType = MediaType.parse("application/json; charset=utf-8");
  /**
   * Set by detectScreenType: 0 for phone, 1 for seven-inch tablet, 2 for ten-inch tablet; it stays
   * 1 until detection runs, or when the resource value matches none of them.
   */
  public static int screenType = 1;
  // rewrites responses so they may be served from the cache for up to a week
  private static final Interceptor cacheInterceptor = new Interceptor()
  {
    @Override
    public Response intercept(Interceptor.Chain chain)
      throws IOException
    {
      Response response = chain.proceed(chain.request());
      // Installed as a network interceptor, so it rewrites only responses that came from the
      // network, before the cache stores them; the response's own caching headers are replaced by
      // this one.
      return response.newBuilder().header("Cache-Control", String.format("max-age=%d, only-if-cached, max-stale=%d", 604800, 0)).build();
    }
  };
  
  /**
   * Reports whether the text differs from the last one stored by saveLastClipboard; if reading
   * prefs throws, the stored value is taken as empty, so any non-empty text counts as new.
   */
  public static boolean isNewClipboard(String newClipboard)
  {
    String oldClipboard = "";
    try
    {
      oldClipboard = DictBoxApp.getPrefs().optString("LAST_CLIPBOARD");
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return !oldClipboard.equals(newClipboard);
  }
  
  /**
   * Builds the query part that buildUrl appends. Both os and device are sent as the fixed word
   * android, and version falls back to 1.0 when the package lookup fails; an app opened 5 times
   * ends the string with appopencount=5.
   */
  private static String buildQueryParams()
  {
    Context context = DictBoxApp.getInstance().getApplicationContext();
    String appId = context.getPackageName();
    String appLang = DictBoxApp.getInstance().getLanguageCode();
    String deviceLang = Locale.getDefault().getLanguage();
    String osVersion = "" + Build.VERSION.RELEASE;
    String appOpenCount = "" + DictBoxApp.getInstance().getAppOpenCount();
    String version = "1.0";
    try
    {
      version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    }
    catch (PackageManager.NameNotFoundException e)
    {
      e.printStackTrace();
    }
    return String.format("appid=%s&os=%s&device=%s&applang=%s&devlang=%s&version=%s&osversion=%s&appopencount=%s", appId, "android", "android", appLang, deviceLang, version, osVersion, appOpenCount);
  }
  
  /**
   * Converts using the display density: on a screen with density 2.0, 16 dp becomes 32 px.
   */
  public static float dpToPx(float dp)
  {
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, DictBoxApp.getInstance().getApplicationContext().getResources().getDisplayMetrics());
  }
  
  /**
   * An unrecognised resource value leaves screenType as it was.
   */
  public static void detectScreenType()
  {
    String type = DictBoxApp.getInstance().getResources().getString(R.string.screen_type);
    if (type.equals("phone")) {
      screenType = 0;
    } else if (type.equals("7-inch-tablet")) {
      screenType = 1;
    } else if (type.equals("10-inch-tablet")) {
      screenType = 2;
    }
  }
  
  /**
   * Runs the task on the shared thread pool so it does not wait behind other tasks; any exception
   * from starting it, such as for a task already executed, is printed and swallowed.
   */
  public static void executeParallel(AsyncTask task, Object... params)
  {
    try
    {
      task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  
  /**
   * Only the two English accents get a name; any other saved value gives an empty string, and with
   * nothing saved the default in getSavedLanguage makes this American English.
   */
  public static String getEnglishVariant()
  {
    if (getSavedLanguage().equals(AppConstants.LOCALE_EN_US)) {
      return "American English";
    }
    if (getSavedLanguage().equals(AppConstants.LOCALE_EN_GB)) {
      return "British English";
    }
    return "";
  }
  
  /**
   * Joins with "&", so the result is only a valid query if API_URL or path already opens
   * the query string. The full URL, with app and device details, goes to the verbose log.
   */
  public static String buildUrl(String path)
  {
    String url = String.format("%s%s&%s", AppConstants.SERVER_URL, path, buildQueryParams());
    Log.v("", "url: " + url);
    return url;
  }
  
  /**
   * Narrows a boxed JSON number to int; a Double is truncated, so 3.9 gives 3, and a Long above
   * the int range wraps. Any other type ends in the final Integer cast, which throws
   * ClassCastException, and null throws NullPointerException.
   */
  public static int toInt(Object value)
  {
    if ((value instanceof Long)) {
      return ((Long)value).intValue();
    }
    if ((value instanceof Double)) {
      return ((Double)value).intValue();
    }
    if ((value instanceof Integer)) {
      return ((Integer)value).intValue();
    }
    return ((Integer)value).intValue();
  }
  
  /**
   * Returns the name of the given locale in the current default language: fr gives French under an
   * English default. The code is parsed as a bare language, so zh_CN and zh_TW are mapped by hand
   * to the Chinese locales with their country. The default is swapped only to read the name and is
   * restored before returning; any exception gives an empty string.
   */
  public static String getLocaleDisplayName(String locale)
  {
    try
    {
      Locale defaultLocale = Locale.getDefault();
      Locale namedLocale = new Locale(locale);
      if (locale.equals("zh_CN")) {
        namedLocale = Locale.SIMPLIFIED_CHINESE;
      } else if (locale.equals("zh_TW")) {
        namedLocale = Locale.TRADITIONAL_CHINESE;
      }
      Locale.setDefault(namedLocale);
      String name = Locale.getDefault().getDisplayName(defaultLocale);
      Locale.setDefault(defaultLocale);
      return name;
    }
    catch (Exception e) {}
    return "";
  }
  
  /**
   * Turns each element into its string form, so numbers and nested objects become text; a null
   * array or a failing element leaves what was gathered so far, down to an empty list.
   */
  public static List jsonToList(JSONArray jsonArray)
  {
    ArrayList list = new ArrayList();
    try
    {
      int length = jsonArray.length();
      for (int i = 0; i < length; i++) {
        list.add(jsonArray.get(i).toString());
      }
    }
    catch (Exception e) {}
    return list;
  }
  
  /**
   * Widens a boxed JSON number to long, truncating a Double, so 2.5 gives 2; other types fail at
   * the final Long cast and null throws NullPointerException.
   */
  public static long toLong(Object value)
  {
    if ((value instanceof Integer)) {
      return ((Integer)value).longValue();
    }
    if ((value instanceof Double)) {
      return ((Double)value).longValue();
    }
    if ((value instanceof Long)) {
      return ((Long)value).longValue();
    }
    return ((Long)value).longValue();
  }
  
  /**
   * Runs one synchronous GET on a new client; with caching, the shared cache and the week-long
   * interceptor are attached. With returnBody the body is returned whatever the status; otherwise
   * only a 200 body is returned, and any other response is closed and gives null. Any exception
   * gives null, and the loop body runs once since every path returns.
   */
  public static String fetch(String url, boolean withCaching, boolean returnBody)
  {
    OkHttpClient client = new OkHttpClient();
    Request request = new Request.Builder().url(url).build();
    File cacheDir = new File(DictBoxApp.getInstance().getCacheDir(), "responses");
    if (withCaching)
    {
      client.setCache(getResponseCache(cacheDir));
      client.networkInterceptors().add(cacheInterceptor);
    }
    for (;;)
    {
      try
      {
        Response response = client.newCall(request).execute();
        if (returnBody) {
          return response.body().string();
        }
        int code = response.code();
        if (code == 200) {
          return response.body().string();
        }
        response.body().close();
      }
      catch (Exception e)
      {
        e.printStackTrace();
        return null;
      }
      return null;
    }
  }

  /**
   * Created on first use by getResponseCache and then kept for the life of the process.
   */
  private static Cache responseCache;

  /**
   * Every client shares one cache, because two caches opened on the same folder would both write
   * its journal.
   */
  private static synchronized Cache getResponseCache(File cacheDir)
  {
    if (responseCache == null) {
      // 10485760 bytes is 10 MiB, the most the cache keeps on disk.
      responseCache = new Cache(cacheDir, 10485760L);
    }
    return responseCache;
  }
  
  /**
   * Plain GET through Apache HttpClient with a mobile browser User-Agent. The status is not
   * checked, so an error page body is returned like any other; any failure gives null.
   */
  public static String fetchWithApache(String url)
  {
    String response = null;
    try
    {
      HttpClient client = new DefaultHttpClient();
      HttpGet get = new HttpGet(url);
      get.setHeader("User-Agent", "Mozilla/5.0 (Linux; Android 10; K) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.6099.144 Mobile Safari/537.36");
      HttpResponse httpResponse = client.execute(get);
      HttpEntity entity = httpResponse.getEntity();
      response = EntityUtils.toString(entity);
    }
    catch (Exception e) {

    }

    return response;
  }
  
  /**
   * A name the user gives a word list; it also names the list's file.
   */
  public static boolean isValidName(String name)
  {
    // One forbidden character anywhere rejects the name; a name of only spaces passes this loop
    // but fails the trim check below, and a null name throws.
    for (char c : AppConstants.INVALID_FILENAME_CHARS) {
      if (name.indexOf(c) >= 0) {
        return false;
      }
    }
    return name.trim().length() > 0;
  }

  public static boolean isNetworkAvailable()
  {
    // No active network gives false; otherwise the network must be both available and connected.
    ConnectivityManager connectivityManager = (ConnectivityManager)DictBoxApp.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

    return (networkInfo != null) && (networkInfo.isAvailable()) && (networkInfo.isConnected());
  }
  
  /**
   * Expects a JSON object whose sentences array holds pieces of text under trans, and joins them
   * in order: sentences [ {trans Hel}, {trans lo} ] gives Hello. Null or empty input, or no piece
   * with text, gives null.
   */
  public static String parseTranslation(String responseString)
  {
    try
    {
      if ((responseString != null) && (!responseString.equals("")))
      {
        JSONArray sentences = new JSONObject(responseString).optJSONArray("sentences");
        if ((sentences != null) && (sentences.length() > 0))
        {
          String text = "";
          for (int i = 0; i < sentences.length(); i++)
          {
            JSONObject sentence = sentences.optJSONObject(i);
            if (sentence != null)
            {
              String trans = sentence.optString("trans");
              if ((trans != null) && (trans.length() > 0)) {
                text = text + trans;
              }
            }
          }
          if ((text != null) && (text.length() > 0)) {
            return text;
          }
        }
      }
    }
    catch (Exception e)
    {
      // Reached only when the object parse failed, so responseString is non-null here; the
      // fallback reads the response as a JSON array and takes its first element, so [Hola, ...]
      // gives Hola.
      if (!responseString.equals("")) {
        try
        {
          JSONArray jsonArray = new JSONArray(responseString);
          if (jsonArray.length() > 0)
          {
            String s = jsonArray.getString(0);
            if ((s != null) && (s.length() > 0)) {
              return s;
            }
          }
        }
        catch (Exception ex) { }
      }
    }
    return null;
  }
  
  /**
   * Same client setup as fetch, but sends a POST whose body is empty and typed as JSON, with a
   * mobile browser User-Agent. Any 2xx status is accepted rather than only 200; a non-2xx response
   * is closed and, like any exception, gives null.
   */
  public static String httpPost(String url, String body, boolean withCaching)
  {
    OkHttpClient client = new OkHttpClient();
    Request request =  new Request.Builder().url(url).addHeader("User-Agent", "Mozilla/5.0 (Linux; Android 10; K) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.6099.144 Mobile Safari/537.36").post(RequestBody.create(jsonMediaType, "")).build();
    File cacheDir = new File(DictBoxApp.getInstance().getCacheDir(), "responses");
    if (withCaching)
    {
      client.setCache(getResponseCache(cacheDir));
      client.networkInterceptors().add(cacheInterceptor);
    }
    try
    {
      Response response = client.newCall(request).execute();
      if (response.isSuccessful()) {
        return response.body().string();
      }
      response.body().close();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return null;
  }
  
  /**
   * Reads the asset line by line and joins the lines with no separator, so a file holding a, a
   * newline and b comes back as ab; a missing asset or read error gives null.
   */
  public static String readAsset(String fileName)
  {
    try
    {
      BufferedReader reader = new BufferedReader(new InputStreamReader(DictBoxApp.getInstance().getAssets().open(fileName)));
      String text = "";
      for (;;)
      {
        String line = reader.readLine();
        if (line == null) {
          break;
        }
        text = text + line;
      }
      reader.close();
      return text;
    }
    catch (Exception e) {}
    return null;
  }
  
  /**
   * Redraws the row showing item if it is on screen; the match is by identity, not equals, and
   * only visible positions are checked. getView receives the existing row view, so an adapter that
   * reuses its convertView updates the row in place. The loop returns after the first match or
   * once past the last visible position.
   */
  public static void refreshListItem(ListView listView, Object item)
  {
    int first = listView.getFirstVisiblePosition();
    int last = listView.getLastVisiblePosition();
    for (int position = first;; position++) {
      if (position <= last)
      {
        if (item != listView.getItemAtPosition(position)) {
          continue;
        }
        // Child views are counted from the first visible row, so list position maps to child
        // position - first.
        View view = listView.getChildAt(position - first);
        ListAdapter adapter = listView.getAdapter();
        adapter.getView(position, view, listView);
      }
      return;
    }
  }
  
  /**
   * Stores the text that isNewClipboard compares against; a failing prefs write is only printed.
   */
  public static void saveLastClipboard(String text)
  {
    try
    {
      DictBoxApp.getPrefs().put("LAST_CLIPBOARD", text);
      return;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  
  /**
   * Shows a cancelable dialog whose single Ok button only dismisses it.
   */
  public static void showAlert(Context context, String title, String message)
  {
    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder.setTitle(title);
    builder.setMessage(message);
    builder.setCancelable(true);
    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface dialog, int which) {}
    });
    builder.create().show();
  }
  
  /**
   * Queues the task behind others on the serial executor; unlike executeParallel, an exception
   * from starting it reaches the caller.
   */
  public static void executeSerial(AsyncTask task, Object... params)
  {
    task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, params);
  }
  
  /**
   * Returns the saved accent, falling back to American English.
   */
  public static String getSavedLanguage()
  {
    return DictBoxApp.getPrefs().optString(AppConstants.ACCENT_KEY, AppConstants.LOCALE_EN_US);
  }
  
  /**
   * Uncached fetch that yields the body only for a 200 response, otherwise null.
   */
  public static String fetchOrNull(String url)
  {
     String body = null;
     try {
       body = fetch(url, false, false);
     }catch (Exception e){}
    return body;
  }
  
  /**
   * Returns the body whatever the status, optionally served from the shared cache.
   */
  public static String fetchCached(String url, boolean withCaching)
  {
    return fetch(url, withCaching, true);
  }
 
  
}
