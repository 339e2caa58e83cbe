/*
 * Drives Yandex Translate through the inherited WebView path only, with its own page URL, script
 * asset, id 4 and status. Its script sends plain URL-encoded text rather than HTML.
 */
package com.dalvifen.dictbox.model;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import voice.translate.speak.translation.R;

public class YandexTranslator extends GoogleTranslator {

    public YandexTranslator(Context context) {
        super(context);
        baseUrl = "https://translate.yandex.com";
        scriptAsset = "js/combo_yandex.js";
        translatorId = 4;
    }

    /**
     * Ignores user-data templates; "zh_CN" to "en" with "ni hao" gives source_lang=zh,
     * target_lang=en and text=ni+hao, since mapLangCode turns any Chinese setting into "zh" for id
     * 4.
     */
    @Override
    public String buildUrl(String sourceLang, String targetLang, String text) throws UnsupportedEncodingException {
        return String.format(
                "https://translate.yandex.com/?source_lang=%s&target_lang=%s&text=%s",
                mapLangCode(sourceLang, translatorId),
                mapLangCode(targetLang, translatorId),
                URLEncoder.encode(text, "UTF-8"));
    }

    /**
     * Decodes the payload once and reports it without checking lastText; an empty payload is an
     * error and null is ignored.
     */
    @Override
    public void handleResult(String result, boolean complete) {
        if (result != null) {
            try {
                if (result.length() > 0) {
                    result = URLDecoder.decode(result, "UTF-8");
                    if (listener != null) {
                        if (result != null) {
                            state.phase = 1; // done
                            state.result = 1; // success
                            state.text = result.trim();
                            listener.onTranslationResult(translatorId, result, complete);
                        }
                    }
                } else {
                    state.phase = 1; // done
                    state.text = context.getString(R.string.msg_translate_fail);
                    state.result = 2; // error
                    listener.onTranslationError(translatorId);
                }
            } catch (Exception ignored) {}
        }
    }

    /**
     * Skips the direct task and the lastText reset, which this handleResult never reads.
     */
    @Override
    public void translate(String text, String sourceLang, String targetLang) {
        this.sourceText = text;
        this.sourceLang = sourceLang;
        this.targetLang = targetLang;
        loadInWebView(text, sourceLang, targetLang);
    }

    /**
     * Runs from the base constructor, before this class's field initializers, so it uses only
     * constants.
     */
    @Override
    void initState() {
        state = new TranslationStatus("Yandex Translate", 4, R.drawable.ic_icon_yandex);
    }

    String sessionId = "";
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
