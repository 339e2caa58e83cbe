// Stand-in for the AdMob SDK (com.google.android.gms.ads), which no registry here serves.
// A load always succeeds with one native ad, delivered on the main thread.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

public class AdLoader {
    private final NativeAd.OnNativeAdLoadedListener nativeListener;

    AdLoader(NativeAd.OnNativeAdLoadedListener nativeListener) {
        this.nativeListener = nativeListener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (nativeListener != null) {
                    nativeListener.onNativeAdLoaded(new NativeAd("Ad"));
                }
            }
        });
    }

    public static class Builder {
        private NativeAd.OnNativeAdLoadedListener nativeListener;

        public Builder(Context context, String adUnitId) {
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            this.nativeListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(nativeListener);
        }
    }
}
