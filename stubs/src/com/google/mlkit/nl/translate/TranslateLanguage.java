// Stand-in for ML Kit (com.google.mlkit), which no registry here serves.
package com.google.mlkit.nl.translate;

import java.util.Arrays;
import java.util.List;

public class TranslateLanguage {
    public static List<String> getAllLanguages() {
        return Arrays.asList("ar", "de", "en", "es", "fr", "he", "it", "ja", "ko", "pt", "ru", "vi", "zh");
    }
}
