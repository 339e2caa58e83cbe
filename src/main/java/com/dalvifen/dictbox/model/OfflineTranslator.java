/*
 * Translates on the device with ML Kit when WordbookManager reports models for both languages, and
 * reports failure at once otherwise. translate normalizes the codes, builds a Translator client,
 * marks the state as started and runs the translation asynchronously. The success and failure
 * callbacks each close the client, update the shared state and notify the listener. This override
 * does not call the base translate, so no page is loaded.
 */
package com.dalvifen.dictbox.model;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.mlkit.nl.translate.Translation;
import com.google.mlkit.nl.translate.Translator;
import com.google.mlkit.nl.translate.TranslatorOptions;

import app.dict.WordbookManager;
import voice.translate.speak.translation.R;

public class OfflineTranslator extends GoogleTranslator {

    public OfflineTranslator(Context context){
        super(context);
        translatorId = 9;
    }

    @Override
    public void translate(String text, String fromLang, String toLang) {
        // The codes are normalized first because both the model check and TranslatorOptions use
        // the normalized forms.
        String from = WordbookManager.getInstance().normalizeLang(fromLang);
        String to = WordbookManager.getInstance().normalizeLang(toLang);
        Log.d("text", "offline_translate_1:"+text);
        if (WordbookManager.getInstance().hasBothModels(from,  to)) {
            TranslatorOptions options = new TranslatorOptions.Builder()
                    .setSourceLanguage(from)
                    .setTargetLanguage(to)
                    .build();
            Translator translator = Translation.getClient(options);
            // phase becomes 2 while the translation runs, and the success callback sets it back to
            // 1.
            state.phase = 2;
            if (listener != null) {
                listener.onTranslationStart(translatorId);
            }

            Log.d("text", "offline_translate:"+text);
            if (translator == null) {
                state.result = 2;
                state.text = context.getString(R.string.msg_translate_fail);
                if (listener != null) {
                    listener.onTranslationError(translatorId);
                }
                return;
            }

            // translate returns immediately; the outcome arrives later through the task callbacks.
            translator.translate(text)
                    .addOnSuccessListener(
                            new OnSuccessListener<String>() {
                                @Override
                                public void onSuccess(String translatedText) {
                                    // Each client serves one translation and is closed in
                                    // whichever callback runs, so every call creates a new client.
                                    translator.close();



                                    state.phase = 1;
                                    state.result = 1;
                                    state.text = translatedText;

                                    if (listener != null) {
                                        listener.onTranslationResult(translatorId, translatedText, true);
                                    }
                                }
                            })
                    .addOnFailureListener(
                            new OnFailureListener() {
                                @Override
                                public void onFailure(Exception e) {
                                    translator.close();
                                    state.result = 2;
                                    state.text = context.getString(R.string.msg_translate_fail);

                                    if (listener != null) {
                                        listener.onTranslationError(translatorId);
                                    }
                                }
                            });
        }else{
            // Missing models produce the same failure text, result value and error callback as a
            // failed translation, but onTranslationStart is never sent.
            state.result = 2;
            state.text = context.getString(R.string.msg_translate_fail);
            if (listener != null) {
                listener.onTranslationError(translatorId);
            }
        }
    }

    @Override
    void initState() {
        state = new TranslationStatus("Offline Translator", 9, R.drawable.ic_icon_firebase);
    }


}
