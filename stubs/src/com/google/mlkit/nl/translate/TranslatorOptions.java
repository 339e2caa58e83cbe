// Stand-in for ML Kit (com.google.mlkit), which no registry here serves.
package com.google.mlkit.nl.translate;

/**
 * Carries the source and target language codes that Translator looks up in its word table.
 */
public class TranslatorOptions {
    final String source;
    final String target;

    TranslatorOptions(String source, String target) {
        this.source = source;
        this.target = target;
    }

    public static class Builder {
        private String source;
        private String target;

        public Builder setSourceLanguage(String source) {
            this.source = source;
            return this;
        }

        public Builder setTargetLanguage(String target) {
            this.target = target;
            return this;
        }

        public TranslatorOptions build() {
            return new TranslatorOptions(source, target);
        }
    }
}
