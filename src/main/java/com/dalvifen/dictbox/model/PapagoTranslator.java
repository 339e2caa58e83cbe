/*
 * A GoogleTranslator variant for a web translator that takes codes and text as query parameters
 * and reports its result as HTML. handleResult parses that markup, joins the decoded text of each
 * non-blank span, and forwards the result to the listener when it has changed.
 */
package com.dalvifen.dictbox.model;

import android.content.Context;

import java.net.URLDecoder;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import voice.translate.speak.translation.R;

public class PapagoTranslator extends GoogleTranslator {
    public PapagoTranslator(Context context){
        super(context);
        baseUrl = "https://papago.naver.com";
        scriptAsset ="js/combo_naver.js";
        translatorId = 7;
        autoTranslate = false;

    }

    @Override
    public String buildUrl(String from, String to, String text) {
        String url = "https://papago.naver.com/?sk=%s&tk=%s&st=%s";
        String query = String.format(url, mapLangCode(from,translatorId), mapLangCode(to,translatorId), text);

        return query;
    }

    @Override
    public void handleResult(String text, boolean tempResult) {
        try {
            Document doc = Jsoup.parse(text);
            Elements spans = doc.select("span");
            // Each span is prefixed with a space, so spans "Hello" and "world" give " Hello
            // world". state.text gets the trimmed form, while lastText and the listener get the
            // untrimmed one.
            text = "";
            for (Element e: spans) {
                if (e.text().trim().length() > 0){
                    String child = URLDecoder.decode(e.text(), "UTF-8");
                    text +=" "+child;
                }

            }

            if (listener != null) {
                state.phase = 1;
                state.result = 1;
                state.text = text.trim();
                if (!lastText.equals(text)){
                    lastText = text;
                    listener.onTranslationResult(translatorId, text, tempResult);
                }else{
                    // An empty result is forwarded even when it repeats, so the listener hears of
                    // a blank translation every time.
                    if (text.equals("")){
                        listener.onTranslationResult(translatorId, text, tempResult);
                    }
                }

            }
        }catch (Exception ex){

        }
    }

    @Override
    void initState() {
        state = new TranslationStatus("Naver Papago", 7, R.drawable.ic_icon_papago);
    }

    @Override
    public void translate(String text, String sourceLang, String targetLang) {
        super.translate(text, sourceLang, targetLang);

    }
}
