/*
 * A GoogleTranslator variant that loads a different site with its own injected script and has
 * autoTranslate off. buildUrl passes the source, target and text as query parameters, and
 * handleResult URL-decodes each reported result and forwards it.
 */
package com.dalvifen.dictbox.model;

import android.content.Context;

import java.net.URLDecoder;

import voice.translate.speak.translation.R;

public class BingTranslator extends GoogleTranslator {
    public BingTranslator(Context context){
        super(context);
        baseUrl = "https://www.bing.com";
        scriptAsset ="js/combo_bing.js";
        translatorId = 2;
        autoTranslate = false;
    }

    @Override
    public String buildUrl(String from, String to, String text) {
        String url = "https://www.bing.com/translator/?from=%s&to=%s&text=%s";
        String query = String.format(url, mapLangCode(from,translatorId), mapLangCode(to,translatorId), text);

        return query;
    }

    @Override
    public void handleResult(String text, boolean tempResult) {
        try {
            // A null result is dropped before decoding. Unlike BaiduTranslator, every non-null
            // result is forwarded, even one identical to the last.
            if (text == null) {
                return;
            }
            text = URLDecoder.decode(text, "UTF-8");
            if (listener != null && text != null) {
                state.phase = 1;
                state.result = 1;
                state.text = text.trim();
                listener.onTranslationResult(translatorId, text, tempResult);
            }
        }catch (Exception ex){

        }
    }



    @Override
    void initState() {
        state = new TranslationStatus("Microsoft Translator", 2, R.drawable.ic_icon_bing);
    }

    @Override
    public void translate(String text, String sourceLang, String targetLang) {
        super.translate(text, sourceLang, targetLang);

    }



}
