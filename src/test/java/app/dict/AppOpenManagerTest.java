/*
 * Robolectric tests for when AppOpenManager shows its app-open ad. The manager is read from the
 * app object by reflection, and its start time is moved back. The tests then send
 * SpeakTranslatorActivity through background and foreground cycles and read lastShown. They check
 * that an ad shows on return and that a second return right after does not show another. They also
 * check that closing InHouseAdsActivity brings no ad and that buying "onenoads" turns the ads off.
 */
package app.dict;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.android.billingclient.api.PlayStore;
import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.activity.InHouseAdsActivity;
import com.dalvifen.dictbox.activity.SpeakTranslatorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Date;

import voice.translate.speak.translation.R;

@RunWith(RobolectricTestRunner.class)
public class AppOpenManagerTest {

    /**
     * The manager is a private field of DictBoxApp. Setting appStartTime 10 s in the past lets the
     * test treat the wait after app start as already over.
     */
    static AppOpenManager startedLongAgo() throws Exception {
        Field field = DictBoxApp.class.getDeclaredField("appOpenManager");
        field.setAccessible(true);
        AppOpenManager manager = (AppOpenManager) field.get(DictBoxApp.getInstance());
        manager.appStartTime = new Date(System.currentTimeMillis() - 10000);
        return manager;
    }

    /**
     * A full leave-and-return cycle: pause and stop, then restart, start and resume. The idle runs
     * whatever the resume posts, such as showing the ad.
     */
    static void leaveAndComeBack(ActivityController<SpeakTranslatorActivity> app) {
        app.pause().stop();
        app.restart().start().resume();
        ShadowLooper.idleMainLooper();
    }

    /** Whether the ad was shown in the last minute. */
    static boolean justShown(AppOpenManager manager) {
        // lastShown stays null until an ad has been shown, so this checks for null before reading
        // the time.
        return manager.lastShown != null && System.currentTimeMillis() - manager.lastShown.getTime() < 60000;
    }

    @Test
    public void appOpenAdShowsOnReturnAfterItsWaitButNotRightAfterAnother() throws Exception {
        // Lets the app's startup work posted to the main looper finish before the manager is
        // changed.
        ShadowLooper.idleMainLooper();
        AppOpenManager manager = startedLongAgo();
        ActivityController<SpeakTranslatorActivity> app = Robolectric.buildActivity(SpeakTranslatorActivity.class).setup();
        // The first launch itself shows no ad.
        assertNull(manager.lastShown);

        leaveAndComeBack(app);
        Date shown = manager.lastShown;
        assertTrue(justShown(manager));

        leaveAndComeBack(app);
        // assertSame, not assertEquals: a second ad would set a new Date object, so an unchanged
        // reference proves no ad was shown.
        assertSame(shown, manager.lastShown);
    }

    @Test
    public void closingTheInHousePopupBringsNoAppOpenAd() throws Exception {
        ShadowLooper.idleMainLooper();
        AppOpenManager manager = startedLongAgo();
        ActivityController<SpeakTranslatorActivity> app = Robolectric.buildActivity(SpeakTranslatorActivity.class).setup();
        Intent intent = new Intent(app.get(), InHouseAdsActivity.class).putExtra("title", "Word Game");

        // The lifecycle calls follow the order of a real switch to a popup and back. The main
        // screen pauses, the popup starts, and the main screen stops. After the close tap, the
        // popup pauses before the main screen resumes, and the popup is stopped and destroyed only
        // after that.
        app.pause();
        ActivityController<InHouseAdsActivity> popup = Robolectric.buildActivity(InHouseAdsActivity.class, intent).setup();
        app.stop();
        popup.get().findViewById(R.id.btnClose).performClick();
        popup.pause();
        app.restart().start().resume();
        popup.stop().destroy();
        ShadowLooper.idleMainLooper();
        // Even though the main screen went through stop and restart, returning from the popup must
        // not count as a return to the app.
        assertNull(manager.lastShown);
    }

    @Test
    public void appOpenAdIsNotShownOnceAdsAreBought() throws Exception {
        ShadowLooper.idleMainLooper();
        AppOpenManager manager = startedLongAgo();
        ActivityController<SpeakTranslatorActivity> app = Robolectric.buildActivity(SpeakTranslatorActivity.class).setup();
        PlayStore.purchaseForTest("onenoads");
        // Idling delivers the purchase update to the app before the next return.
        ShadowLooper.idleMainLooper();

        leaveAndComeBack(app);
        assertFalse(justShown(manager));
    }
}
