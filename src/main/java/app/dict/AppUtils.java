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

/**
 * Static helpers for HTTP, preferences, locales and layout; the class is never instantiated.
 */
public abstract class AppUtils
{
  public static final MediaType jsonMediaType = MediaType.parse("application/json; charset=utf-8");
  /**
   * 0 is phone, 1 is 7-inch tablet and 2 is 10-inch tablet. It stays 1 until detectScreenType
   * finds a known value.
   */
  public static int screenType = 1;
  // rewrites responses so they may be served from the cache for up to a week
  private static final Interceptor cacheInterceptor = new Interceptor()
  {
    @Override
    public Response intercept(Interceptor.Chain paramAnonymousChain)
      throws IOException
    {
      Response localResponse = paramAnonymousChain.proceed(paramAnonymousChain.request());
      // 604800 s is 7 × 24 × 3600, one week. The header is set on the network response before
      // caching, so it replaces any Cache-Control the server sent.
      return localResponse.newBuilder().header("Cache-Control", String.format("max-age=%d, only-if-cached, max-stale=%d", new Object[] { Integer.valueOf(604800), Integer.valueOf(0) })).build();
    }
  };
  
  /**
   * If the stored value cannot be read, it counts as an empty previous clipboard, so any non-empty
   * text is new. A null argument always counts as new.
   */
  public static boolean isNewClipboard(String newClipboard)
  {
    String oldClipboard = "";
    try
    {
      oldClipboard = DictBoxApp.getPrefs().optString("LAST_CLIPBOARD");
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    return !oldClipboard.equals(newClipboard);
  }
  
  /**
   * Query string appended to every API URL. Both os and device are sent as "android". The version
   * falls back to "1.0" when the package info cannot be read.
   */
  private static String buildQueryParams()
  {
    Context localContext = DictBoxApp.getInstance().getApplicationContext();
    String str1 = localContext.getPackageName();
    String str2 = DictBoxApp.getInstance().getLanguageCode();
    String str3 = Locale.getDefault().getLanguage();
    String str4 = "" + Build.VERSION.RELEASE;
    String str5 = "" + DictBoxApp.getInstance().getAppOpenCount();
    String str6 = "1.0";
    try
    {
      String str8 = localContext.getPackageManager().getPackageInfo(localContext.getPackageName(), 0).versionName;
      str6 = str8;
    }
    catch (PackageManager.NameNotFoundException localNameNotFoundException)
    {
      localNameNotFoundException.printStackTrace();
    }
    return String.format("appid=%s&os=%s&device=%s&applang=%s&devlang=%s&version=%s&osversion=%s&appopencount=%s", new Object[] { str1, "android", "android", str2, str3, str6, str4, str5 });
  }
  
  public static float dpToPx(float dp)
  {
    float f = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, DictBoxApp.getInstance().getApplicationContext().getResources().getDisplayMetrics());
    return f;
  }
  
  /**
   * A value not listed here leaves screenType unchanged.
   */
  public static void detectScreenType()
  {
    String str = DictBoxApp.getInstance().getResources().getString(R.string.screen_type);
    if (str.equals("phone")) {
      screenType = 0;
    } else if (str.equals("7-inch-tablet")) {
      screenType = 1;
    } else if (str.equals("10-inch-tablet")) {
      screenType = 2;
    }
  }
  
  /**
   * Runs on the shared thread pool, so tasks do not wait for each other. A task that is rejected
   * or already started only prints the exception.
   */
  public static void executeParallel(AsyncTask paramAsyncTask, Object... paramVarArgs)
  {
    try
    {
      paramAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, paramVarArgs);
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
  }
  
  /**
   * Returns an empty string for any saved accent other than US or UK.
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
   * Joins with "&", so the result is only a valid query if API_URL or paramString already opens
   * the query string. The full URL, with app and device details, goes to the verbose log.
   */
  public static String buildUrl(String paramString)
  {
    String str = String.format("%s%s&%s", new Object[] { AppConstants.SERVER_URL, paramString, buildQueryParams() });
    Log.v("", new StringBuilder().append("url: ").append(str).toString());
    return str;
  }
  
  /**
   * Long and Double are cut down to int, so 3.9 becomes 3 and a long above Integer.MAX_VALUE
   * wraps. Any other type throws ClassCastException, and null throws NullPointerException.
   */
  public static int toInt(Object paramObject)
  {
    if ((paramObject instanceof Long)) {
      return ((Long)paramObject).intValue();
    }
    if ((paramObject instanceof Double)) {
      return ((Double)paramObject).intValue();
    }
    if ((paramObject instanceof Integer)) {
      return ((Integer)paramObject).intValue();
    }
    return ((Integer)paramObject).intValue();
  }
  
  /**
   * Names locale in the language of the current default; "de" under an English default gives
   * "German". zh_CN and zh_TW need explicit Locales because new Locale("zh_CN") treats the whole
   * string as a language. Returns "" on error.
   */
  public static String getLocaleDisplayName(String locale)
  {
    try
    {
      Locale localLocale1 = Locale.getDefault();
      Locale localLocale2 = new Locale(locale);
      if (locale.equals("zh_CN")) {
        localLocale2 = Locale.SIMPLIFIED_CHINESE;
      } else if (locale.equals("zh_TW")) {
        localLocale2 = Locale.TRADITIONAL_CHINESE;
      }
      Locale.setDefault(localLocale2);
      String str = Locale.getDefault().getDisplayName(localLocale1);
      Locale.setDefault(localLocale1);
      return str;
    }
    catch (Exception localException) {}
    return "";
  }
  
  /**
   * Converts each element with toString(). It stops at the first error and returns what was
   * converted so far, so a null array yields an empty list.
   */
  public static List jsonToList(JSONArray jsonArray)
  {
    ArrayList localArrayList = new ArrayList();
    try
    {
      int i = jsonArray.length();
      for (int j = 0; j < i; j++) {
        localArrayList.add(jsonArray.get(j).toString());
      }
    }
    catch (Exception localException) {}
    return localArrayList;
  }
  
  /**
   * Integer and Long convert exactly, and Double is cut toward zero. Any other type throws
   * ClassCastException, and null throws NullPointerException.
   */
  public static long toLong(Object paramObject)
  {
    if ((paramObject instanceof Integer)) {
      return ((Integer)paramObject).longValue();
    }
    if ((paramObject instanceof Double)) {
      return ((Double)paramObject).longValue();
    }
    if ((paramObject instanceof Long)) {
      return ((Long)paramObject).longValue();
    }
    return ((Long)paramObject).longValue();
  }
  
  /**
   * With returnBody true, the body is returned for any status, error pages included. With it
   * false, only a 200 body is returned. Both paths return null on an exception, and the loop
   * always returns on its first pass.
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

  private static Cache responseCache;

  /**
   * Every client shares one cache, because two caches opened on the same folder would both write
   * its journal.
   */
  private static synchronized Cache getResponseCache(File cacheDir)
  {
    if (responseCache == null) {
      // 10485760 bytes is 10 × 1024 × 1024, a 10 MiB cache under the app's cache/responses folder.
      responseCache = new Cache(cacheDir, 10485760L);
    }
    return responseCache;
  }
  
  /**
   * Sends a browser User-Agent and returns the body whatever the HTTP status. Any failure gives
   * null.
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
    for (char c : AppConstants.INVALID_FILENAME_CHARS) {
      if (name.indexOf(c) >= 0) {
        return false;
      }
    }
    return name.trim().length() > 0;
  }

  /**
   * Needs the ACCESS_NETWORK_STATE permission; false when no network is active.
   */
  public static boolean isNetworkAvailable()
  {
    ConnectivityManager localConnectivityManager = (ConnectivityManager)DictBoxApp.getInstance().getSystemService("connectivity");
    NetworkInfo localNetworkInfo = localConnectivityManager.getActiveNetworkInfo();

    return (localNetworkInfo != null) && (localNetworkInfo.isAvailable()) && (localNetworkInfo.isConnected());
  }
  
  /**
   * Joins the "trans" field of every object in "sentences": [{"trans":"Hello "},{"trans":"world"}]
   * gives "Hello world". If the text is not a JSON object, the first element of a top-level JSON
   * array is used instead. Null, empty or unusable input gives null.
   */
  public static String parseTranslation(String responseString)
  {
    try
    {
      if ((responseString != null) && (!responseString.equals("")))
      {
        JSONArray localObject = new JSONObject(responseString).optJSONArray("sentences");
        if ((localObject != null) && (localObject.length() > 0))
        {
          String text = "";
          for (int i = 0; i < localObject.length(); i++)
          {
            JSONObject sentence = ((JSONArray)localObject).optJSONObject(i);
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
      // Reached only when parsing threw inside the null check, so responseString is non-null here.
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
   * Posts an empty JSON body with a browser User-Agent. Returns the body only for 2xx responses,
   * otherwise null.
   */
  public static String httpPost(String paramString1, String paramString2, boolean paramBoolean)
  {
    OkHttpClient localOkHttpClient = new OkHttpClient();
    Request localRequest =  new Request.Builder().url(paramString1).addHeader("User-Agent", "Mozilla/5.0 (Linux; Android 10; K) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.6099.144 Mobile Safari/537.36").post(RequestBody.create(jsonMediaType, "")).build();
    File localFile = new File(DictBoxApp.getInstance().getCacheDir(), "responses");
    if (paramBoolean)
    {
      localOkHttpClient.setCache(getResponseCache(localFile));
      localOkHttpClient.networkInterceptors().add(cacheInterceptor);
    }
    try
    {
      Response localResponse = localOkHttpClient.newCall(localRequest).execute();
      if (localResponse.isSuccessful()) {
        return localResponse.body().string();
      }
      localResponse.body().close();
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    return null;
  }
  
  /**
   * Line breaks are dropped, so the lines are joined with no separator. Returns null if the asset
   * cannot be read.
   */
  public static String readAsset(String paramString)
  {
    try
    {
      BufferedReader localBufferedReader = new BufferedReader(new InputStreamReader(DictBoxApp.getInstance().getAssets().open(paramString)));
      String str = "";
      for (;;)
      {
        String strLine = localBufferedReader.readLine();
        if (strLine == null) {
          break;
        }
        str = str + strLine;
      }
      localBufferedReader.close();
      return str;
    }
    catch (Exception localException) {}
    return null;
  }
  
  /**
   * Rebinds only the visible row holding item, matched by reference, so that row updates without
   * refreshing the whole list. Only the first match is rebound.
   */
  public static void refreshListItem(ListView listView, Object item)
  {
    int j = listView.getFirstVisiblePosition();
    int k = listView.getLastVisiblePosition();
    for (int m = j;; m++) {
      if (m <= k)
      {
        if (item != listView.getItemAtPosition(m)) {
          continue;
        }
        // Child views are counted from the first visible row, so list position m maps to child m -
        // j.
        View localView = listView.getChildAt(m - j);
        ListAdapter localListAdapter = listView.getAdapter();
        localListAdapter.getView(m, localView, listView);
      }
      return;
    }
  }
  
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
  
  public static void showAlert(Context context, String title, String message)
  {
    AlertDialog.Builder Builder = new AlertDialog.Builder(context);
    Builder.setTitle(title);
    Builder.setMessage(message);
    Builder.setCancelable(true);
    Builder.setPositiveButton("Ok", new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface dialogInterface, int i) {}
    });
    Builder.create().show();
  }
  
  /**
   * Queued after earlier serial tasks. Unlike executeParallel, exceptions reach the caller.
   */
  public static void executeSerial(AsyncTask task, Object... params)
  {
    task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, params);
  }
  
  /**
   * Defaults to the US accent when none has been saved.
   */
  public static String getSavedLanguage()
  {
    return DictBoxApp.getPrefs().optString(AppConstants.ACCENT_KEY, AppConstants.LOCALE_EN_US);
  }
  
  /**
   * Fetch without caching: the body only for HTTP 200, otherwise null.
   */
  public static String fetchOrNull(String url)
  {
     String str = null;
     try {
       str = fetch(url, false, false);
     }catch (Exception localException){}
    return str;
  }
  
  /**
   * Returns the body whatever the status code.
   */
  public static String fetchCached(String url, boolean withCaching)
  {
    return fetch(url, withCaching, true);
  }
 
  
}
