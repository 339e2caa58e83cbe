/*
 * Chooses an in-house app promotion from the remote config, downloads its image in the background,
 * and later shows it full screen through InHouseAdsActivity. findPopupApp picks the entry.
 * prefetchPopupImage saves its image to the path that getPopupImagePath gives for the popupId.
 * maybeShowPopup shows the popup only once that file exists. Preferences shared through DictBoxApp
 * record each shown popupId and the last show time, so the same popupId is not shown twice and
 * popups are spaced at least a day apart.
 */
package com.dalvifen.dictbox.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.model.MoreAppInfo;

import java.io.File;
import java.net.URL;
import java.util.Date;

import app.dict.AppConstants;
import app.dict.BannerAdActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import org.apache.commons.io.FileUtils;

public abstract class PopupAdActivity extends BannerAdActivity {
  
  /**
   * Copies the app fields into extras for InHouseAdsActivity and records the show before launching
   * it. The preference writes happen before startActivity, so they stay in place even if the
   * launch throws; the exception is only printed.
   */
  private void showPopup(final MoreAppInfo appInfo) {
    try {
      DictBoxApp.getInstance().fullAdsShown = 1;
      Intent intent = new Intent(this, InHouseAdsActivity.class);
      
      Bundle b = new Bundle();
      b.putString("title", appInfo.title);
      b.putString("bundleid", appInfo.bundleId);
      b.putString("description", appInfo.description);
      b.putString("icon-url", appInfo.iconUrl);
      b.putString("imgurl", appInfo.imageUrl);
      b.putString("targeturl", appInfo.targetUrl);
      intent.putExtras(b);
      
      // maybeShowPopup checks for this popupId with has(), so storing it as a key keeps the same
      // popup from showing again; the stored value itself is not read here.
      DictBoxApp.putPref(appInfo.popupId, "");
      
      // This timestamp is what the one-day check in maybeShowPopup compares against.
      DictBoxApp.putDatePref(new Date(), AppConstants.LAST_APP_POPUP_DATE_KEY);
      
      startActivity(intent);
      DictBoxApp.logEvent("popup_show", 1.0);
      // Persists both preference writes made above.
      DictBoxApp.savePreferences();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }
  
  protected void maybeShowPopup(MoreAppInfo appInfo) {
    if (appInfo == null)
      return;
    
    if (DictBoxApp.shouldShowAds())
      return;
      
    // don't show popup if the app is already installed
    if (appInfo.bundleId != null && DictBoxApp.isPackageInstalled(appInfo.bundleId, this)) {
      DictBoxApp.logEvent("skip_app_popup__app_installed", 1.0);
      
      return;
    }
    
    // don't show again within a day of the last popup
    Date d = DictBoxApp.getDatePref(AppConstants.LAST_APP_POPUP_DATE_KEY);
    if (d != null) {
      Date now = new Date();
      if (now.getTime() - d.getTime() < 86400000L) {
        DictBoxApp.logEvent("skip_app_popup__timespan_toosmall", 1.0);
        
        return;
      }
    }
    
    try {
      File imageFile = new File(DictBoxApp.getPopupImagePath(appInfo.popupId));
      
      // All three conditions must hold: the prefetched image is on disk, the config enables the
      // popup, and showPopup has not yet recorded its id. A file that fails to decode yields a
      // null bitmap, and then no popup is shown.
      if (imageFile.exists() && appInfo.popupEnabled && !DictBoxApp.getPrefs().has(appInfo.popupId)) {
        // The decoded bitmap is kept on the shared app instance rather than put into the intent
        // extras.
        DictBoxApp.getInstance().bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
        if (DictBoxApp.getInstance().bitmap != null) {
          showPopup(appInfo);
        }
      }
    }
    catch (Exception ex) {
      ex.printStackTrace();
      FirebaseCrashlytics.getInstance().recordException(ex);
    }
  }
  
  /**
   * Returns null when the list is absent or empty, when no entry is enabled, or when parsing
   * throws. Missing string fields come back as empty strings.
   */
  protected MoreAppInfo findPopupApp() {
    // first app from the config that has the popup enabled
    try {
      JSONArray appList = DictBoxApp.getConfig().optJSONArray("db-more-apps");
      if (appList != null) {
        for (int i = 0; i < appList.length(); i++) {
          JSONObject json = appList.getJSONObject(i);
          MoreAppInfo pInfo = new MoreAppInfo();
          pInfo.title = json.optString("title");
          pInfo.bundleId = json.optString("bundleid");
          pInfo.iconUrl = json.optString("icon-url");
          pInfo.description = json.optString("description", "");
          pInfo.imageUrl = json.optString("imgurl", "");
          pInfo.popupEnabled = json.optBoolean("popup-enabled", false);
          pInfo.popupId = json.optString("popupid", "");
          pInfo.targetUrl = json.optString("targeturl", "");
          if (pInfo.popupEnabled) {
            return pInfo;
          }
        }
      }
    }
    catch (Exception e) {
    }
    return null;
  }
  
  void prefetchPopupImage(final MoreAppInfo appInfo) {
    // A non-empty popupId is required because it names the image file. An entry from findPopupApp
    // never has a null popupId, because of the empty-string default.
    if (appInfo != null && appInfo.popupId.length() > 0 && appInfo.popupEnabled) {
      AsyncTask.execute(new Runnable() {
        @Override
        public void run() {
          try {
            // try to download image
            File imageFile = new File(DictBoxApp.getPopupImagePath(appInfo.popupId));
            // An existing file is reused, so each popupId's image is downloaded once. An empty or
            // invalid imageUrl makes the URL constructor throw, and that exception is only
            // printed.
            if (!imageFile.exists()) {
              FileUtils.copyURLToFile(new URL(appInfo.imageUrl), imageFile);
              DictBoxApp.logEvent("save_popup_image", 1.0);
            }
          }
          catch (Exception ex) {
            ex.printStackTrace();
          }
        }
      });
    }
  }
}
