// Stand-in for ML Kit (com.google.mlkit), which no registry here serves. On-device translation is
// not rebuilt: once both language models are downloaded, texts are translated word by word from
// the tiny table below, and unknown words are kept.
package com.google.mlkit.nl.translate;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.common.model.RemoteModelManager;

import java.util.Arrays;
import java.util.List;

public class Translator {
    static final List<String> LANGS = Arrays.asList("en", "es", "fr", "de");
    static final String[][] WORDS = {
            {"hello", "hola", "bonjour", "hallo"}, {"world", "mundo", "monde", "welt"},
            {"thank", "gracias", "merci", "danke"}, {"good", "bueno", "bon", "gut"},
            {"night", "noche", "nuit", "nacht"},
    };

    private final TranslatorOptions options;

    Translator(TranslatorOptions options) {
        this.options = options;
    }

    public Task<String> translate(String text) {
        if (!RemoteModelManager.isDownloaded(new TranslateRemoteModel(options.source))
                || !RemoteModelManager.isDownloaded(new TranslateRemoteModel(options.target))) {
            return Tasks.forException(new IllegalStateException("the language models are not downloaded"));
        }
        int from = LANGS.indexOf(options.source);
        int to = LANGS.indexOf(options.target);
        StringBuilder out = new StringBuilder();
        for (String word : text.trim().split("\\s+")) {
            String translated = word;
            for (String[] row : WORDS) {
                if (from >= 0 && to >= 0 && row[from].equalsIgnoreCase(word)) {
                    translated = row[to];
                }
            }
            out.append(out.length() > 0 ? " " : "").append(translated);
        }
        return Tasks.forResult(out.toString());
    }

    public void close() {
    }
}
