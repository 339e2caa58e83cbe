// Stand-in for the AdMob SDK (com.google.android.gms.ads), which no registry here serves.
package com.google.android.gms.ads.nativead;

import android.os.Bundle;

import com.google.android.gms.ads.AdListener;

public class NativeAd {
    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }

    private final String headline;
    private final AdListener adListener;

    public NativeAd(String headline, AdListener adListener) {
        this.headline = headline;
        this.adListener = adListener;
    }

    /** A user's tap on the ad opens it, and its loader's listener hears of it. */
    public void performClick(Bundle clickData) {
        if (adListener != null) {
            adListener.onAdOpened();
        }
    }

    public String getHeadline() {
        return headline;
    }
}
