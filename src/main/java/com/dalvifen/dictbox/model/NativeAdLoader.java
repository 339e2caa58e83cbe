/*
 * Loads up to two native ads one after another and collects them as AdEntry rows in ads.
 * requestAds starts at index 0, and each load, whether it succeeds or fails, triggers the next
 * index. Reaching index 2 calls onLoadFinished. The listener also hears onAdClicked when an ad is
 * opened. Set the listener before requestAds, because callbacks that find no listener are skipped.
 */
package com.dalvifen.dictbox.model;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

import java.util.ArrayList;
import java.util.List;

public class NativeAdLoader {
    public interface NativeAdListener{
        void onAdClicked();
        void onLoadFinished();
    }
    Context context;
    /**
     * ads is never cleared, so calling requestAds again appends up to two more entries.
     */
    public List ads = new ArrayList();

    NativeAdListener listener;
    public NativeAdLoader(Context context){
        this.context = context;


    }

    private void loadAd(final int index) {
        // Index 2 ends the chain: after two attempts, finishing is reported whether zero, one or
        // both ads arrived.
        if (index >=2){
            if (listener != null){
                listener.onLoadFinished();
            }
            return;

        }
        AdLoader.Builder builder = new AdLoader.Builder(context, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(NativeAd nativeAd) {
                ads.add(new AdEntry(nativeAd));
                // Starting the next load from this callback keeps the requests sequential, so ads
                // fills in request order.
                loadAd(index+1);
            }
        }).withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                super.onAdFailedToLoad(error);
                loadAd(index+1);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                if (listener != null){
                    listener.onAdClicked();
                }
            }
        });

        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();

        builder.withNativeAdOptions(adOptions);

        AdLoader adLoader = builder.build();

        AdRequest adRequest = new AdRequest.Builder().build();
        adLoader.loadAd(adRequest);



    }


    public void requestAds(){
        loadAd(0);
    }

    public void setListener(NativeAdListener listener) {
        this.listener = listener;
    }
}
