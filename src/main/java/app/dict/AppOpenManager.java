package app.dict;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.dalvifen.dictbox.DictBoxApp;

import java.util.Date;

import voice.translate.speak.translation.R;

/** Loads app open ads and shows them when activities come to the foreground. */
public class AppOpenManager implements Application.ActivityLifecycleCallbacks {
    private static final String LOG_TAG = "AppOpenManager";

    private AppOpenAd appOpenAd = null;
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;

    private long loadedTime = 0;

    /**
     * Static, so the showing state is shared by all instances. It is set when the ad reports shown
     * and cleared on dismiss.
     */
    private static boolean adShowing = false;

    private Activity currentActivity;
    Date appStartTime;
    Date lastShown;
    boolean suppressed;

    private final DictBoxApp app;

    /**
     * Registers for lifecycle callbacks and starts loading an ad right away. appStartTime begins
     * the 5-second grace period checked in showAdOnResume.
     */
    public AppOpenManager(DictBoxApp app) {
        this.app = app;
        this.app.registerActivityLifecycleCallbacks(this);
        appStartTime = new Date();
        loadAd(true);
    }

    /**
     * 30 * 1000 milliseconds is 30 seconds. Never having shown counts as over. Math.abs treats a
     * clock that moved backwards the same way.
     */
    public boolean isShowCooldownOver() {
        if (lastShown != null) {
            long elapsedMillis = new Date().getTime() - lastShown.getTime();
            if (Math.abs(elapsedMillis) > 30 * 1000) {
                return true;
            } else {
                return false;
            }

        } else {
            return true;
        }
    }

    /**
     * Shows nothing during the first 5 seconds after start. After that, at least 30 s must have
     * passed both since the last app open ad and since DictBoxApp's last full-screen ad.
     */
    public void showAdOnResume() {
        if (appStartTime != null
                && new Date().getTime() - appStartTime.getTime() > 5000) {
            // Treats the ad as last shown a day ago (86 400 000 ms) so the first cooldown check
            // passes.
            if (lastShown == null) {
                Date fakeDate = new Date();
                fakeDate.setTime(fakeDate.getTime() - 24 * 3600 * 1000);
                lastShown = fakeDate;
            }
            long elapsedMillisApp = new Date().getTime() - lastShown.getTime();
            long elapsedMillisInter = new Date().getTime()
                    - DictBoxApp.getInstance().getLastFullAdTime()
                    .getTime();
            if (Math.abs(elapsedMillisApp) > 30 * 1000
                    && Math.abs(elapsedMillisInter) > 30 * 1000) {
                showAd();
            }
        }
    }

    /** Request an ad. */
    public void loadAd(boolean force) {
        // Do not load ad if there is an unused ad.
        if (isAdAvailable() && !force) {
            return;
        }

        // With force, a new ad is requested even when a fresh one is cached. The cached ad is
        // replaced only once the new one arrives.
        loadCallback =
                new AppOpenAd.AppOpenAdLoadCallback() {
                    /**
                     * Called when an app open ad has loaded.
                     *
                     * @param ad the loaded app open ad.
                     */
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        appOpenAd = ad;
                        // loadedTime starts the 4-hour expiry checked in isAdAvailable.
                        loadedTime = (new Date()).getTime();
                    }

                    /**
                     * Called when an app open ad has failed to load.
                     *
                     * @param loadAdError the error.
                     */
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                    }
                };
        AdRequest request = buildAdRequest();
        AppOpenAd.load(
                app,
                app.getString(R.string.admob_app_open),
                request,
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
                loadCallback);
    }

    /**
     * Checks whether the ad was loaded less than numHours ago.
     */
    private boolean isLoadedWithin(long numHours) {
        // Example: 4 hours gives 14 400 000 ms.
        long maxTimeMilliseconds = numHours * 3600 * 1000;
        long now = (new Date()).getTime();
        return (now - loadedTime) < maxTimeMilliseconds;
    }

    /**
     * Creates and returns ad request.
     */
    private AdRequest buildAdRequest() {
        return new AdRequest.Builder().build();
    }

    /**
     * Check if ad exists and can be shown.
     */
    public boolean isAdAvailable() {
        return appOpenAd != null && isLoadedWithin(4);
    }

    /**
     * Show the ad if one isn't already showing.
     */
    public void showAd() {
        // Only show ad if there is no ad being shown, app is not being suppressed,
        // and the current ad is loaded.
        if (DictBoxApp.shouldShowAds()) {
            return;
        }
        // Requires no ad currently showing, a cached ad under 4 hours old, and no suppression.
        if (!adShowing && isAdAvailable() && !suppressed) {
            Log.d(LOG_TAG, "Will show ad.");

            FullScreenContentCallback fullScreenContentCallback =
                    new FullScreenContentCallback() {

                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Set the reference to null so isAdAvailable() returns false.
                            appOpenAd = null;
                            adShowing = false;

                            // A dismissed ad cannot be shown again, so a new one is requested.
                            loadAd(true);
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {

                            loadAd(true);
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            adShowing = true;
                        }
                    };
            appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
            // Shown over the most recently started or resumed activity.
            appOpenAd.show(currentActivity);
            DictBoxApp.logEvent("ads_open_show", 1.0);
            // lastShown is set when the show is requested, not in the showed callback, so the
            // cooldown starts even if showing fails.
            lastShown = new Date();
        }
    }

    /**
     * ActivityLifecycleCallback methods.
     */

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Tracks the foreground activity and logs an event named after its class.
        currentActivity = activity;
        DictBoxApp.logEvent("aostart" + activity.getClass().getSimpleName(), 1.0);
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Cleared when any activity is destroyed.
        currentActivity = null;
    }

    /**
     * While suppressed, showAd does nothing.
     */
    public void setSuppressed(boolean suppressed) {
        this.suppressed = suppressed;
    }
}
