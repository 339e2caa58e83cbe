package com.dalvifen.dictbox.model;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.dalvifen.dictbox.DictBoxApp;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import app.dict.AppUtils;

import codec.AssetEncoder;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import voice.translate.speak.translation.R;

public class GoogleTranslator extends ListEntry {

    /**
     * translatorId lets one listener serve several translators; complete is true for the direct
     * task and the script's load event, and false for its intermediate content-change updates.
     */
    public interface TranslatorListener {
        void onTranslationStart(int translatorId);
        void onTranslationResult(int translatorId, String result, boolean complete);
        void onTranslationError(int translatorId);
    }

    Context context;
    TranslationStatus state;
    TranslatorListener listener;
    int translatorId;

    public boolean autoTranslate;

    /**
     * Address of the direct translation request, with the source, target and text in that order.
     */
    public static String TRANSLATE_URL = "https://clients4.google.com/translate_a/t?&client=dict-chrome-ex&sl=%s&tl=%s&tbb=1&q=%s";

    /**
     * onPreExecute and onPostExecute run on the main thread and fetchTranslation on a worker;
     * params are the raw text followed by the already mapped source and target codes.
     */
    public class TranslateTask extends AsyncTask<String, Void, String> {

        String sourceText;
        String sourceLang;
        String targetLang;
        String lastResult = "";

        @Override
        protected String doInBackground(String... params) {
            return fetchTranslation(params);
        }

        @Override
        protected void onPreExecute() {
            state.phase = 2; // loading
            if (listener != null) listener.onTranslationStart(translatorId);
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String s) {
            deliverResult(s);
        }

        /**
         * If URL encoding throws, the query is sent empty; a null or empty parsed response becomes
         * null so deliverResult treats it as a failure.
         */
        protected String fetchTranslation(String[] params) {
            sourceText = params[0];
            sourceLang = params[1];
            targetLang = params[2];

            String encoded = "";
            try {
                encoded = URLEncoder.encode(sourceText, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            String url = String.format(TRANSLATE_URL, sourceLang, targetLang, encoded);
            String responseText = AppUtils.parseTranslation(AppUtils.httpPost(url, "", true));
            if (responseText != null && responseText.length() > 0) {
                return responseText;
            }
            return null;
        }

        /**
         * The fallback passes the already mapped codes, and buildUrl maps them again without
         * change, since for example "zh-CN" matches no case in mapLangCode. This runs on the main
         * thread, which loadInWebView needs because it touches views.
         */
        protected void deliverResult(String result) {
            state.phase = 1; // done
            if (result != null) {
                state.text = result;
                state.result = 1; // success
                if (listener != null) listener.onTranslationResult(translatorId, result, true);
            } else if (GoogleTranslator.this.useWebFallback) {
                loadInWebView(sourceText, sourceLang, targetLang);
            } else {
                state.result = 2; // error
                state.text = context.getString(R.string.msg_translate_fail);
                if (listener != null) listener.onTranslationError(translatorId);
            }
            super.onPostExecute(result);
        }
    }

    /**
     * initState is called here, so a subclass override runs before the subclass constructor body,
     * which then overwrites baseUrl, scriptAsset and translatorId.
     */
    public GoogleTranslator(Context context) {
        this.context = context;
        baseUrl = "https://translate.google.com";
        scriptAsset = "js/combo_google.js";
        order = 2;
        translatorId = 1;
        autoTranslate = true;
        initState();
    }

    // WebView integration
    String baseUrl;
    String scriptAsset;
    WebView webView;
    WebView externalWebView;    // set from outside
    LinearLayout container;     // parent container for the WebView
    public boolean useWebFallback = false;
    String cachedScript;

    public void setExternalWebView(WebView wv) {
        this.externalWebView = wv;
    }

    public void setContainer(LinearLayout container) {
        this.container = container;
    }

    /**
     * Only the three Chinese settings are rewritten, and only for the listed ids: "zh_TW" gives
     * "zh-Hant" for id 2, while "zh" with id 4 falls through and stays "zh". Other input returns
     * unchanged, and a null lang throws NullPointerException.
     */
    public String mapLangCode(String lang, int transId) {
        // Convert DictBox language setting to translator-specific code
        if (lang.equals("zh")) {
            if (transId == 1) return "zh-CN";
            if (transId == 2) return "zh-Hans";
            if (transId == 7) return "zh-CN";
        }
        if (lang.equals("zh_CN")) {
            if (transId == 1) return "zh-CN";
            if (transId == 2) return "zh-Hans";
            if (transId == 4) return "zh";
            if (transId == 7) return "zh-CN";
        }
        if (lang.equals("zh_TW")) {
            if (transId == 1) return "zh-TW";
            if (transId == 2) return "zh-Hant";
            if (transId == 4) return "zh";
            if (transId == 7) return "zh-TW";
        }
        return lang;
    }

    /**
     * Rebuilds the page URL from the fields the last translate call stored; an encoding failure
     * gives an empty string.
     */
    public String getCurrentUrl() {
        try {
            return buildUrl(sourceLang, targetLang, sourceText);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * A user-data template under this key takes precedence; otherwise the hash-fragment form is
     * used, so "en", "zh_CN" and "hi there" end in #en/zh-CN/hi+there because URLEncoder turns
     * spaces into plus signs.
     */
    public String buildUrl(String sourceLang, String targetLang, String text) throws UnsupportedEncodingException {
        // Try generic template first
        String templateUrl = buildFromTemplate("db-tstring-google-translate-url",
                mapLangCode(sourceLang, translatorId),
                mapLangCode(targetLang, translatorId),
                URLEncoder.encode(text, "UTF-8"));
        if (templateUrl != null) {
            return templateUrl;
        }
        // Fallback to hardcoded URL
        return String.format("https://translate.google.com/#%s/%s/%s",
                mapLangCode(sourceLang, translatorId),
                mapLangCode(targetLang, translatorId),
                URLEncoder.encode(text, "UTF-8"));
    }

    /**
     * Every occurrence of each placeholder is replaced, and the text must arrive already encoded;
     * a present key wins over the fallback whatever its value.
     */
    private String buildFromTemplate(String key, String sourceLang, String targetLang, String encodedText) {
        if (DictBoxApp.getUserData().has(key)) {
            String s = DictBoxApp.getUserData().optString(key, "");
            return s.replace("__src__", sourceLang).replace("__tar__", targetLang).replace("__txt__", encodedText);
        }
        return null;
    }

    /**
     * Lines are joined without line breaks, so the asset must not rely on them; a // comment would
     * swallow the rest of the script. The cache is set before reading, so a failed read leaves an
     * empty or partial script that is never retried.
     */
    String loadScript() {
        if (cachedScript == null) {
            cachedScript = "";
            try {
                InputStream is = context.getAssets().open(scriptAsset);
                InputStreamReader isr = new InputStreamReader(is);
                BufferedReader reader = new BufferedReader(isr);
                String line = reader.readLine();
                while (line != null) {
                    cachedScript += line;
                    line = reader.readLine();
                }
                is.close();
            } catch (Exception ignored) {}
        }
        return cachedScript;
    }

    /**
     * Parses the payload as HTML and joins the URL-decoded text of each non-blank span: spans
     * "Hola" and "mundo" send " Hola mundo" to the listener, while state.text holds "Hola mundo".
     * A result equal to lastText is passed on only when empty, so repeated content-change events
     * don't re-notify. Without a listener nothing changes, and any exception drops the event.
     */
    public void handleResult(String result, boolean complete) {
        try {
            Document doc = Jsoup.parse(result);
            Elements positions = doc.select("span");
            result = "";
            for (Element el : positions) {
                if (el.text().trim().length() > 0) {
                    result += " " + URLDecoder.decode(el.text(), "UTF-8");
                }
            }

            if (listener != null) {
                state.phase = 1; // done
                state.result = 1; // success
                state.text = result.trim();
                if (!lastText.equals(result)) {
                    lastText = result;
                    listener.onTranslationResult(translatorId, result, complete);
                } else {
                    if (result.equals("")) listener.onTranslationResult(translatorId, result, complete);
                }
            }
        } catch (Exception ignored) {}
    }

    /**
     * Writes the encoded markup to the public Documents directory, replacing the file on each
     * call; failures are only logged.
     */
    private void saveHtmlToFile(String html) {
        html = AssetEncoder.encode(html);
        File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
        String fileName = "deepl_2.txt";
        File file = new File(path, fileName);
        try {
            FileOutputStream fs = new FileOutputStream(file);
            PrintWriter out = new PrintWriter(fs);
            out.println(html);
            out.flush();
            out.close();
            fs.close();
            Log.e("HTML", "save_file_success");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.e("TEXT", "******* File not found. Did you" +
                    " add a WRITE_EXTERNAL_STORAGE permission to the   manifest?");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * evaluateJavascript hands the callback a JSON-encoded value, so the saved markup arrives as a
     * quoted, escaped string.
     */
    private void fetchPageHtml() {
        webView.evaluateJavascript(
                "(function() { return ('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>'); })();",
                new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String html) {
                        saveHtmlToFile(html);
                    }
                });

    }

    /**
     * getCurrentUrl reads these; lastText must stay non-null because handleResult calls equals on
     * it.
     */
    String sourceText = "";
    String sourceLang = "";
    String targetLang = "";
    String lastText = "";

    /**
     * Returns true only when translatorId is 1 and autoTranslate is set; every other case gives
     * false and so the WebView path.
     */
    public boolean isDirectTranslation(String text) {
        if (translatorId == 1) {
            if (autoTranslate) return true;
            if (!text.contains("\n")) {
                text.contains("!");
            }
        }
        return false;
    }

    /**
     * Resetting lastText ensures the first result of this request is reported. The direct task
     * gets mapped codes, while loadInWebView gets the raw settings and maps them in buildUrl.
     */
    public void translate(String text, String sourceLang, String targetLang) {
        this.sourceText = text;
        this.sourceLang = sourceLang;
        this.targetLang = targetLang;
        lastText = "";
        if (isDirectTranslation(text)) {
            AppUtils.executeParallel(new TranslateTask(), new String[]{text,
                    mapLangCode(sourceLang, translatorId),
                    mapLangCode(targetLang, translatorId)});
        } else {
            loadInWebView(text, sourceLang, targetLang);
        }
    }

    /**
     * Every exception in here is swallowed, so a failure while preparing or loading reports
     * nothing to the listener.
     */
    protected void loadInWebView(String text, String sourceLang, String targetLang) {
        try {


            if (externalWebView != null) {
                // Use the shared external WebView
                webView = externalWebView;
            } else {
                webView = new WebView(context);
            }

            // Move the WebView into the container
            if (container != null) {
                // Clearing first leaves the WebView as the container's only child.
                container.removeAllViews();
                container.addView(webView, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }

            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setUserAgentString("Mozilla/5.0 (Linux; Android 10; K) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.6099.144 Mobile Safari/537.36");
            if (translatorId == 7) webSettings.setDomStorageEnabled(true);
            if (translatorId == 8) webSettings.setDomStorageEnabled(true);
            webSettings.setAllowFileAccess(true);
            webView.setWebChromeClient(new WebChromeClient());
            // A shared external WebView gets a new client on each call, so only the latest
            // translator receives its page events.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // Only pages under baseUrl get the script, so the about:blank load below does
                    // not.
                    if (url.startsWith(baseUrl)) {
                        webView.loadUrl("javascript:(" + loadScript() + ")()");
                    }
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    // This overload can also fire for failed subresources, so any failed resource
                    // marks the whole translation as failed. The base method is not called, since
                    // it would report a failed page again through the older overload below.
                    if (listener != null) {
                        state.phase = 1; // done
                        state.text = context.getString(R.string.msg_translate_fail);
                        state.result = 2; // error
                        listener.onTranslationError(translatorId);
                    }
                }

                // Returning true cancels the script's signalling navigation; the payload is
                // whatever follows the event name and "&".
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    if (url.contains("dbevent://onLoaded")) {
                        url = url.replace("dbevent://onLoaded&", "");
                        if (translatorId == 8) {
                            // Only for id 8, the page markup is also saved before the result is
                            // handled.
                            fetchPageHtml();
                        }
                        handleResult(url, true);
                        return true;
                    } else if (url.contains("dbevent://onDivContentChange")) {
                        url = url.replace("dbevent://onDivContentChange&", "");
                        handleResult(url, false);
                        return true;
                    }
                    return super.shouldOverrideUrlLoading(view, url);
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    if (listener != null) {
                        state.phase = 1; // done
                        state.text = context.getString(R.string.msg_translate_fail);
                        state.result = 2; // error
                        listener.onTranslationError(translatorId);
                    }
                }
            });

            // Built before the start notification, so an encoding failure aborts before any
            // callback.
            String url = buildUrl(sourceLang, targetLang, text);
            if (listener != null) {
                state.phase = 2; // loading
                listener.onTranslationStart(translatorId);
            }

            // Stops the page in flight and blanks the view before the new URL is requested.
            webView.stopLoading();
            webView.loadUrl("about:blank");
            webView.reload();
            Log.e("text", "clear_cache");

            webView.loadUrl(url);

        } catch (Exception ignored) {}
    }

    /**
     * Unlike the other error paths, phase is left as it was.
     */
    public void onTranslateFailed() {
        state.result = 2; // error
        state.text = context.getString(R.string.msg_translate_fail);
        if (listener != null) listener.onTranslationError(translatorId);
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    /**
     * Gives "translator_1" here and "translator_4" for YandexTranslator; the registry keys the
     * disabled flag by it.
     */
    public String getPrefKey() {
        return "translator_" + translatorId;
    }

    public synchronized TranslationStatus getState() {
        return state;
    }

    void initState() {
        state = new TranslationStatus("Google Translate", 1, R.drawable.ic_icon_google);
    }

    public boolean isTranslatorDisabled() {
        return TranslatorRegistry.getInstance().isDisabled(getPrefKey());
    }

    public void setTranslatorDisabled(boolean disabled) {
        TranslatorRegistry.getInstance().setDisabled(this, disabled);
    }

    public void setListener(TranslatorListener listener) {
        this.listener = listener;
    }
}
