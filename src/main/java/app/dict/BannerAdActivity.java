/*
 * Base activity that places a banner ad in a container view and reports its lifecycle to the
 * DictBoxApp singleton. onCreate registers the activity and posts loadBanner to run 100 ms later.
 * The AdView joins the container only after an ad loads and is dropped again if loading fails. The
 * pause, resume and destroy hooks reach the AdView only while the field is set.
 */
package app.dict;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.dalvifen.dictbox.DictBoxApp;

import voice.translate.speak.translation.R;

public abstract class BannerAdActivity extends AppCompatActivity {

    protected ViewGroup adContainer;
    private AdView adView;


    /**
     * Converts the display width from pixels to density-independent units, as the adaptive banner
     * API expects; e.g. 1080 px at density 2.625 gives 1080 / 2.625 = 411.4, cast to 411.
     */
    protected AdSize getAdaptiveSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    public AdSize getAdSize() {
        return AdSize.SMART_BANNER;
    }

    public void onAdDisplayed() {
    }


    public void loadBanner() {

        if (DictBoxApp.shouldShowAds()) {
            return;
        }

        // If the current layout has no container view, no AdView is created and no ad is
        // requested.
        adContainer = findAdContainer();

        if (adContainer == null) {
            return;
        }

        adContainer.setBackgroundColor(Color.BLACK);

        adView = new AdView(this);
        adView.setAdSize(getAdSize());
        adView.setAdUnitId(DictBoxApp.getBannerAdId());
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                super.onAdFailedToLoad(error);

                // Removing the view and nulling the field makes onPause, onResume and onDestroy
                // skip it, and the null check turns a repeated failure into a no-op.
                if (adView != null) {
                    adContainer.removeView(adView);
                    adView.setAdListener(null);
                    adView = null;
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

                // The view is attached only when it has no parent, so an ad that loads again does
                // not add it twice or call onAdDisplayed a second time.
                if (adView.getParent() == null) {
                    adContainer.addView(adView);
                    onAdDisplayed();
                }
            }
        });

        AdRequest adRequest = new AdRequest.Builder()
                .build();

        try {
            adView.loadAd(adRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private final int levelOne = 1, levelTwo = 2, levelThree = 3;
    int currentLevel = levelThree;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            if (LaunchState.launchCount == 0) {
                if (!DictBoxApp.getInstance().shouldShowAds()) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        DictBoxApp.getInstance().setActivity(this);
        DictBoxApp.logSelectContent("activity", getClass().getSimpleName(), "oncreate");

        // A Handler created without a looper uses the current thread's looper, so loadBanner runs
        // on the UI thread after onCreate has returned.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                loadBanner();
            }
        }, 100);

    }



    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }

        DictBoxApp.getInstance().clearActivity(this);

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if (adView != null) {
            adView.pause();
        }

        super.onPause();
    }

    @Override
    protected void onResume() {
        // DictBoxApp hears of the resume before the framework's onResume, while the ad resumes
        // after it, mirroring onPause, which pauses the ad before super.onPause.
        DictBoxApp.getInstance().onActivityResumed(this);

        super.onResume();

        if (adView != null) {
            adView.resume();
        }
    }


    @Override
    protected void onStart() {
        super.onStart();

        DictBoxApp.getInstance().onActivityStarted(this);
    }

    @Override
    protected void onStop() {
        DictBoxApp.getInstance().onActivityStopped(this);

        super.onStop();
    }


    /**
     * Hands a Google sign-in result back to the sync, whichever screen started the sign-in.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results with request code 9001 reach FirebaseManager; any other code is handled
        // only by super.
        if (requestCode == 9001) {
            FirebaseManager.getInstance().onActivityResult(this, requestCode, data);
        }
    }

    /**
     * Subclasses may override this; a null result makes loadBanner stop.
     */
    public ViewGroup findAdContainer() {
        return (ViewGroup) findViewById(R.id.viewAdsContainer);
    }


}
