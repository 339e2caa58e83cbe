/*
 * Tests the ad banner, the daily in-house popup, the related-apps list and the premium paywall.
 * Screens are opened through SpeakTranslatorActivityTest.launch or built directly. Purchases and
 * the billing flows shown are driven through the PlayStore test hooks purchaseForTest and
 * shownFlows. The app config, popup image and app list come from the LocalServer server, so
 * several steps wait for that data before they assert.
 */
package com.dalvifen.dictbox.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.PlayStore;
import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.DictsManagerActivityTest;
import com.dalvifen.dictbox.LocalServer;
import com.dalvifen.dictbox.newiap.UpgradedToPremiumActivity;
import com.google.android.gms.ads.AdView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import app.dict.AppConstants;

import voice.translate.speak.translation.R;

@RunWith(RobolectricTestRunner.class)
public class AdsAndPremiumTest {

    /**
     * Advances the main looper by 200 ms of simulated time so that delayed ad setup has run before
     * the container is read.
     */
    static ViewGroup bannerOf(SpeakTranslatorActivity activity) {
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        return activity.findViewById(R.id.viewAdsContainer);
    }

    @Test
    public void bannerShowsForAFreeUserAndNotOnceAdsAreBought() {
        // Lets the work queued during app start finish before the first screen is launched.
        ShadowLooper.idleMainLooper();
        ViewGroup banner = bannerOf(SpeakTranslatorActivityTest.launch(""));
        assertTrue(banner.getChildAt(0) instanceof AdView);
        assertFalse(DictBoxApp.shouldShowAds());

        // The purchase is applied by callbacks, so the looper is idled before shouldShowAds is
        // checked again.
        PlayStore.purchaseForTest("onenoads");
        ShadowLooper.idleMainLooper();
        assertTrue(DictBoxApp.shouldShowAds());
        // A fresh launch is needed because the earlier screen has already built its banner.
        assertEquals(0, bannerOf(SpeakTranslatorActivityTest.launch("")).getChildCount());
    }

    @Test
    public void popupOpensOncePerDayForAnAppThatIsNotInstalled() throws Exception {
        // The popup choice depends on the app config fetched from the server, so the test waits
        // for it to be stored first.
        LocalServer.waitFor(() -> DictBoxApp.getPrefs().has(AppConstants.APP_CONFIG_KEY));
        SpeakTranslatorActivityTest.launch("");
        // The first launch fetches the popup image, and the popup can only open on a later launch
        // once this file exists.
        File image = new File(DictBoxApp.getPopupImagePath("popup-com.example.wordgame"));
        LocalServer.waitFor(image::exists);
        ShadowLooper.idleMainLooper();

        // This second launch has the image in place, so it starts InHouseAdsActivity with the
        // title extra and raises fullAdsShown to 1.
        SpeakTranslatorActivity activity = SpeakTranslatorActivityTest.launch("");
        Intent popup = shadowOf(activity).getNextStartedActivity();
        assertEquals(InHouseAdsActivity.class.getName(), popup.getComponent().getClassName());
        assertEquals("Word Game", popup.getStringExtra("title"));
        assertEquals(1, DictBoxApp.getInstance().fullAdsShown);

        // Built from the popup intent so the ad screen receives the same extras, such as title and
        // description.
        InHouseAdsActivity ad = Robolectric.buildActivity(InHouseAdsActivity.class, popup).setup().get();
        assertEquals("Learn new words while you play", ((TextView) ad.findViewById(R.id.tvDescription)).getText().toString());
        ad.findViewById(R.id.adContent).performClick();
        assertEquals(LocalServer.server.url() + "/apps/com.example.wordgame", shadowOf(ad).getNextStartedActivity().getDataString());

        // A third launch on the same day opens no popup.
        assertNull(shadowOf(SpeakTranslatorActivityTest.launch("")).getNextStartedActivity());

        // Clearing the per-app record and the last popup date removes the daily limit, so only the
        // installed-package check can block the popup that follows.
        DictBoxApp.removePref("popup-com.example.wordgame");
        DictBoxApp.removePref(AppConstants.LAST_APP_POPUP_DATE_KEY);
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.wordgame";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
        assertNull(shadowOf(SpeakTranslatorActivityTest.launch("")).getNextStartedActivity());
    }

    @Test
    public void relatedAppsComeFromTheExtraOrTheServerAndOpenTheStore() throws Exception {
        // The MOREAPP extra is a JSON array string of objects with title and bundleid.
        JSONArray extra = new JSONArray().put(new JSONObject().put("title", "Given App").put("bundleid", "com.example.given"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RelatedAppActivity.class).putExtra("MOREAPP", extra.toString());
        RelatedAppActivity given = Robolectric.buildActivity(RelatedAppActivity.class, intent).setup().get();
        ListView list = DictsManagerActivityTest.layout(given.findViewById(R.id.listWords));
        assertEquals("Given App", ((TextView) list.getChildAt(0).findViewById(R.id.tv_Title)).getText().toString());
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Tapping an entry opens the store details URI built from its bundleid.
        assertEquals("market://details?id=com.example.given", shadowOf(given).getNextStartedActivity().getDataString());

        // Without the extra, the list is fetched from the server, and the adapter stays null until
        // the response arrives.
        RelatedAppActivity fetched = Robolectric.buildActivity(RelatedAppActivity.class).setup().get();
        ListView fetchedList = fetched.findViewById(R.id.listWords);
        LocalServer.waitFor(() -> fetchedList.getAdapter() != null);
        assertEquals(2, fetchedList.getAdapter().getCount());
        DictsManagerActivityTest.layout(fetchedList);
        assertEquals("Flash Cards", ((TextView) fetchedList.getChildAt(1).findViewById(R.id.tv_Title)).getText().toString());
    }

    @Test
    public void paywallShowsPricesStartsEachFlowAndClosesOnRemoveAds() {
        ShadowLooper.idleMainLooper();
        ActivityController<UpgradedToPremiumActivity> controller = Robolectric.buildActivity(UpgradedToPremiumActivity.class).setup();
        UpgradedToPremiumActivity paywall = controller.get();
        // The prices come from the product details that PlayStore supplies.
        assertEquals("$1.99", ((TextView) paywall.findViewById(R.id.tvMonthlyPrice)).getText().toString());
        assertEquals("$9.99", ((TextView) paywall.findViewById(R.id.tvOneTimePrice)).getText().toString());
        assertEquals("Then $9.99 per year", ((TextView) paywall.findViewById(R.id.tvTrialPrice)).getText().toString());

        // Each button starts a billing flow, and shownFlows records the product ids in click
        // order: the yearly trial, then monthly, then the one-time no-ads purchase.
        paywall.findViewById(R.id.btn_yearlySub).performClick();
        paywall.findViewById(R.id.btn_monthSub).performClick();
        paywall.findViewById(R.id.btn_OneTimePurchase).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("sub.yearly.trial", "sub.monthly", "onenoads"), PlayStore.shownFlows());
        // Only starting flows leaves the paywall open and shouldShowAds unchanged; a completed
        // purchase is what closes it.
        assertFalse(paywall.isFinishing());
        assertFalse(DictBoxApp.shouldShowAds());

        PlayStore.purchaseForTest("sub.monthly");
        ShadowLooper.idleMainLooper();
        assertTrue(paywall.isFinishing());
        assertTrue(DictBoxApp.shouldShowAds());
    }
}
