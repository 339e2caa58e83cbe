/*
 * A web-page translator built on GoogleTranslator that loads a different site with its own
 * injected script and maps app language codes through a JSON table read from assets. The
 * constructor sets the base fields, loads the table and switches autoTranslate off. buildUrl then
 * puts the mapped codes and the text into the URL fragment, and handleResult URL-decodes what the
 * script reports and forwards it to the listener.
 */
package com.dalvifen.dictbox.model;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLDecoder;

import org.json.JSONObject;

import voice.translate.speak.translation.R;

public class BaiduTranslator extends GoogleTranslator {
    JSONObject langJson;
    public BaiduTranslator(Context context){
        super(context);
        baseUrl = "https://fanyi.baidu.com";
        scriptAsset = "js/combo_baidu.js";
        translatorId = 3;
        // This must run before any buildUrl call, since mapLangCode reads langJson.
        loadLanguages();
        autoTranslate = false;
    }

    private void loadLanguages() {
        try {
            String script = "";
            AssetManager am = context.getAssets();
            InputStream is = am.open("js/baidulangs.json");
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader reader = new BufferedReader(isr);

            String line;
            while ((line = reader.readLine()) != null) {
                script += line;
            }
            is.close();
            langJson = new JSONObject(script);

        } catch (Exception e) {
            // Any read or parse failure leaves an empty table, so mapLangCode then returns every
            // code unchanged.
            langJson = new JSONObject();


        }

    }

    @Override
    public String buildUrl(String from, String to, String text) {
        String url = "https://fanyi.baidu.com/#%s/%s/%s";
        String query = String.format(url, mapLangCode(from,translatorId), mapLangCode(to,translatorId), text);

        return query;
    }

    @Override
    public void handleResult(String text, boolean tempResult) {
        try {
            text = URLDecoder.decode(text, "UTF-8");
            if (listener != null) {
                state.phase = 1;
                state.result = 1;
                state.text = text.trim();
                // A result is forwarded only when it is non-empty and differs from the last one,
                // so repeated callbacks with the same text notify once. An empty result instead
                // stores the failure message and reports an error.
                if (!lastText.equals(text) && text.length() > 0) {
                    lastText = text;
                    listener.onTranslationResult(translatorId, text, tempResult);
                }else{
                    if (text.equals("")){
                        state.phase = 1;
                        state.text = context.getString(R.string.msg_translate_fail);
                        state.result = 2;
                        listener.onTranslationError(translatorId);
                    }
                }
            }
        }catch (Exception ex){

        }
    }

    @Override
    public String mapLangCode(String code, int translatorId){
        // Returns the table's entry for the code, or the code itself when it has none; for
        // example, an unmapped "fr" stays "fr".
        return langJson.optString(code,code);
    }

    @Override
    void initState() {
        state = new TranslationStatus("Baidu Translate", 3, R.drawable.ic_icon_baidu);
    }

    @Override
    public void translate(String text, String sourceLang, String targetLang) {
        super.translate(text, sourceLang, targetLang);

    }




}
