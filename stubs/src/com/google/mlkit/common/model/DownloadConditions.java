// Stand-in for ML Kit (com.google.mlkit), which no registry here serves.
package com.google.mlkit.common.model;

public class DownloadConditions {
    public final boolean wifiRequired;

    DownloadConditions(boolean wifiRequired) {
        this.wifiRequired = wifiRequired;
    }

    public static class Builder {
        private boolean wifiRequired;

        public Builder requireWifi() {
            // Only recorded; the manager here never fetches anything, so this has no effect.
            wifiRequired = true;
            return this;
        }

        public DownloadConditions build() {
            return new DownloadConditions(wifiRequired);
        }
    }
}
