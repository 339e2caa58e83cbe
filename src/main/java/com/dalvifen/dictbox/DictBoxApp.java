package com.dalvifen.dictbox;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.dalvifen.dictbox.model.TranslationResult;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvifen.dictbox.model.TranslationResult;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.apache.commons.io.FileUtils;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.dict.AppConstants;
import app.dict.AppOpenManager;
import app.dict.AppUtils;
import app.dict.DictManager;
import app.dict.FirebaseManager;
import app.dict.LaunchState;
import app.dict.WordList;
import app.dict.WordbookManager;
import billing.BillingManager;

/**
 * The application: holds the preferences, the server config and the current activity, and sets
 * everything going at start.
 */
public class DictBoxApp extends Application {

    private static DictBoxApp instance;

    /**
     * All preferences in one JSON object, kept in prefs.json under the files dir.
     */
    JSONObject prefs;

    /**
     * Set when the saved online dictionaries change; it unlocks nothing.
     */
    public boolean premium = false;

    private Activity currentActivity;

    public DictManager cacheManager;

    /**
     * The word list of the flashcard session under way, if any.
     */
    public WordList sessionState;
    /**
     * Set when the word lists are added, renamed, deleted or reordered.
     */
    public boolean wordListsChanged;

    final List<DownloadDictionaryTask> downloads = new ArrayList<DownloadDictionaryTask>();
    final List<DownloadDictionaryTask.DownloadListener> downloadListeners = new ArrayList<DownloadDictionaryTask.DownloadListener>();

    private InterstitialAd interstitialAd;
    private Date lastFullAdTime = new Date(0);
    /**
     * Set to 1 when the in-house popup, a full-screen ad of ours, has been shown.
     */
    public int fullAdsShown = 0;
    /**
     * The popup's picture, handed to InHouseAdsActivity.
     */
    public Bitmap bitmap;

    BillingManager billingManager;
    AppOpenManager appOpenManager;
    private boolean inBackground = false;

    public static DictBoxApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        AppUtils.detectScreenType();

        LaunchState.launchCount = getInstance().getAppOpenCount();
        putPref(AppConstants.MAIN_ACTIVITY_RESUME_COUNT_KEY, LaunchState.launchCount + 1);
        savePreferences();

        billingManager = new BillingManager(this);
        cacheManager = new DictManager(false);
        cacheManager.reloadDicts();
        WordbookManager.getInstance().loadModels();
        if (!shouldShowAds()) {
            loadFullAd();
            appOpenManager = new AppOpenManager(this);
        }

        AppUtils.executeParallel(new ConfigTask());
        if (getPrefs().optBoolean(AppConstants.AUTO_SYNC_ENABLED_KEY, false)) {
            FirebaseManager.getInstance().attachWordListener(false);
        }
    }

    /**
     * Fetches the app config from the app server once per start and keeps it in the prefs.
     */
    private static class ConfigTask extends AsyncTask<Object, Void, String> {
        @Override
        protected String doInBackground(Object... params) {
            return AppUtils.fetchOrNull(AppUtils.buildUrl("/dictboxapp/app_config.json?"));
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                putPref(AppConstants.APP_CONFIG_KEY, new JSONObject(result));
                savePreferences();
            } catch (Exception e) {
                Log.w("DictBoxApp", "no app config: " + e);
            }
        }
    }

    private File prefsFile() {
        return new File(getFilesDir(), "prefs.json");
    }

    public static JSONObject getPrefs() {
        DictBoxApp app = getInstance();
        synchronized (app) {
            if (app.prefs == null) {
                try {
                    app.prefs = new JSONObject(FileUtils.readFileToString(app.prefsFile(), "UTF-8"));
                } catch (Exception e) {
                    app.prefs = new JSONObject();
                }
            }
            return app.prefs;
        }
    }

    public static void savePreferences() {
        DictBoxApp app = getInstance();
        synchronized (app) {
            try {
                FileUtils.writeStringToFile(app.prefsFile(), getPrefs().toString(), "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Puts the value in memory only; a null value removes the key.
     */
    public static void putPref(String key, Object value) {
        try {
            getPrefs().put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void removePref(String key) {
        getPrefs().remove(key);
    }

    public static void putDatePref(Date date, String key) {
        putPref(key, date.getTime());
    }

    /**
     * Null when the key was never set.
     */
    public static Date getDatePref(String key) {
        if (!getPrefs().has(key)) {
            return null;
        }
        return new Date(getPrefs().optLong(key));
    }

    public static JSONObject getConfig() throws JSONException {
        return getPrefs().getJSONObject(AppConstants.APP_CONFIG_KEY);
    }

    /**
     * The app config, or an empty object before one has arrived.
     */
    public static JSONObject getUserData() {
        JSONObject config = getPrefs().optJSONObject(AppConstants.APP_CONFIG_KEY);
        return config != null ? config : new JSONObject();
    }

    public static String getFilesDirPath() {
        return getInstance().getFilesDir().getAbsolutePath();
    }

    public static String getFilesPath() {
        return getFilesDirPath();
    }

    /**
     * The app's folder on external storage.
     */
    public static String getDataDirectory() {
        return getInstance().getExternalFilesDir(null).getAbsolutePath();
    }

    public static String getBaseDirectory() {
        return getDataDirectory();
    }

    public boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The data directory is the app's own folder on external storage, which needs no permission
     * since Android 4.4.
     */
    public boolean hasStoragePermission() {
        return true;
    }

    public static String getOfflineDictsUrl(String lang, boolean hdOnly) {
        return AppUtils.buildUrl(String.format("/dictboxapp/offline_dicts.json?&lang=%s&hdonly=%s", lang, hdOnly));
    }

    public static String getOnlineDictsUrl(String lang) {
        return AppUtils.buildUrl(String.format("/dictboxapp/online_dicts.json?&lang=%s", lang));
    }

    public static String getLangsWithOfflineDictsUrl() {
        return AppUtils.buildUrl("/dictboxapp/langs_have_offline_dicts.json?");
    }

    /**
     * Starts downloading the dictionary zip at url, once; with loadDicts its dictionaries are
     * loaded when it is installed.
     */
    public void startDownload(String url, boolean loadDicts) {
        if (findDownload(url) != null) {
            return;
        }
        DownloadDictionaryTask task = new DownloadDictionaryTask(url, loadDicts);
        downloads.add(task);
        AppUtils.executeParallel(task);
    }

    /**
     * The running download of url, or null.
     */
    public DownloadDictionaryTask findDownload(String url) {
        for (DownloadDictionaryTask task : downloads) {
            if (task.url.equals(url)) {
                return task;
            }
        }
        return null;
    }

    public void addListener(DownloadDictionaryTask.DownloadListener listener) {
        if (!downloadListeners.contains(listener)) {
            downloadListeners.add(listener);
        }
    }

    public void removeListener(DownloadDictionaryTask.DownloadListener listener) {
        downloadListeners.remove(listener);
    }

    void loadFullAd() {
        InterstitialAd.load(this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                    }
                });
    }

    /**
     * Shows the loaded full-screen ad over the current screen, unless ads are removed; with
     * loadNext the next one is loaded.
     */
    public void showFullAdDefault(boolean loadNext) {
        if (shouldShowAds() || interstitialAd == null || currentActivity == null) {
            return;
        }
        interstitialAd.show(currentActivity);
        interstitialAd = null;
        lastFullAdTime = new Date();
        if (loadNext) {
            loadFullAd();
        }
    }

    public Date getLastFullAdTime() {
        return lastFullAdTime;
    }

    public static boolean isKidApp() {
        return false;
    }

    public static boolean hasOverlayPermission() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(getInstance());
    }

    /**
     * True when the user switched the floating translator on and it may draw over other apps.
     */
    public static boolean isFloatingServiceEnabled() {
        return getPrefs().optBoolean(AppConstants.LIVE_TRANSLATION_ENABLED_KEY, false) && hasOverlayPermission();
    }

    public int getAppOpenCount() {
        return getPrefs().optInt(AppConstants.MAIN_ACTIVITY_RESUME_COUNT_KEY, 0);
    }

    /**
     * The language this build of the app is made for.
     */
    public String getLanguageCode() {
        return "en";
    }

    /**
     * True only when the store reports a purchase or subscription that removes the ads.
     */
    public static boolean shouldShowAds() {
        return getInstance().billingManager != null && getInstance().billingManager.isPremium();
    }

    public BillingManager getBillingManager() {
        return billingManager;
    }

    public static String getPopupImagePath(String popupId) {
        return getFilesDirPath() + "/popups/" + popupId;
    }

    public static boolean isPackageInstalled(String packageName, Context context) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String getBannerAdId() {
        return getUserData().optString(AppConstants.ADMOB_BANNER_ID, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
    }

    public static void logEvent(String name, double value) {
        Log.d("DictBoxApp", "event " + name + " " + value);
    }

    public static void logSelectContent(String contentType, String itemId, String extra) {
        Log.d("DictBoxApp", "select_content " + contentType + " " + itemId + " " + extra);
    }

    public void setActivity(Activity activity) {
        currentActivity = activity;
    }

    public void clearActivity(Activity activity) {
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }

    /**
     * Coming back from the background shows the app-open ad when its time has come.
     */
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
        if (inBackground) {
            inBackground = false;
            if (appOpenManager != null) {
                appOpenManager.showAdOnResume();
            }
        }
    }

    public void onActivityStarted(Activity activity) {
    }

    /**
     * The app may be leaving the foreground: what was put in the prefs is written out.
     */
    public void onActivityStopped(Activity activity) {
        if (activity == currentActivity) {
            inBackground = true;
            // Unsent word-list changes are kept for the next start.
            EventBus.getDefault().post(new TranslationResult(AppConstants.PREPARE_FOR_SAVING_NOTIFICATION));
        }
        savePreferences();
    }
}
