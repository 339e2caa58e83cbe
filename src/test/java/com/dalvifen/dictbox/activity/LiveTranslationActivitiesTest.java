/*
 * Tests the switches that turn live translation on and off. ShadowSettings decides whether overlay
 * permission is granted. The shadow application records the started and stopped services, and the
 * app preferences show what each switch stored. The tests cover the floating translator service,
 * the permission prompt when overlays are not allowed, the live service with its one-step option,
 * and the boot receiver that restarts the floating service.
 */
package com.dalvifen.dictbox.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.notification.OnBoot;
import com.dalvifen.dictbox.service.LiveTranslationService;
import com.dalvifen.dictbox.service.TranslatorServiceFloating;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import app.dict.AppConstants;

import voice.translate.speak.translation.R;

@RunWith(RobolectricTestRunner.class)
public class LiveTranslationActivitiesTest {

    /**
     * The shadow application queues every started and stopped service intent; each getNext call
     * takes the oldest one from that queue.
     */
    static ShadowApplication app() {
        return shadowOf(RuntimeEnvironment.getApplication());
    }

    @Test
    public void translatorSwitchStartsAndStopsTheFloatingService() {
        ShadowSettings.setCanDrawOverlays(true);
        LiveTranslationTranslatorActivity activity = Robolectric.buildActivity(LiveTranslationTranslatorActivity.class).setup().get();

        // Checking the switch both stores the enabled preference and starts
        // TranslatorServiceFloating, because overlay permission is granted.
        activity.liveSwitch.setChecked(true);
        assertTrue(DictBoxApp.getPrefs().optBoolean(AppConstants.LIVE_TRANSLATION_ENABLED_KEY));
        assertEquals(TranslatorServiceFloating.class.getName(), app().getNextStartedService().getComponent().getClassName());

        activity.findViewById(R.id.btnTryInChrome).performClick();
        // The try button opens a fixed web page in an external browser.
        assertEquals("https://en.wikipedia.org", shadowOf(activity).getNextStartedActivity().getDataString());

        activity.liveSwitch.setChecked(false);
        assertFalse(DictBoxApp.getPrefs().optBoolean(AppConstants.LIVE_TRANSLATION_ENABLED_KEY));
        assertEquals(TranslatorServiceFloating.class.getName(), app().getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void switchAsksForTheOverlayPermissionWhenItIsMissing() {
        // With overlays not allowed, turning the switch on starts no service. Instead it records
        // that the user was asked and shows a dialog.
        ShadowSettings.setCanDrawOverlays(false);
        LiveTranslationTranslatorActivity activity = Robolectric.buildActivity(LiveTranslationTranslatorActivity.class).setup().get();

        activity.liveSwitch.setChecked(true);
        assertNull(app().getNextStartedService());
        assertTrue(DictBoxApp.getPrefs().optBoolean(AppConstants.ASKED_LIVE_TRANSLATION_KEY));
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the dialog's click handling finish before the started activity is inspected.
        ShadowLooper.idleMainLooper();
        // The positive button sends the user to the overlay permission settings screen for a
        // result.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void liveSwitchRunsTheLiveServiceWithTheOneStepOption() {
        ShadowSettings.setCanDrawOverlays(true);
        LiveTranslationActivity activity = Robolectric.buildActivity(LiveTranslationActivity.class).setup().get();

        activity.liveSwitch.setChecked(true);
        assertEquals(LiveTranslationService.class.getName(), app().getNextStartedService().getComponent().getClassName());
        // The one-step checkbox only stores its preference and starts no other service here.
        activity.checkBox.setChecked(true);
        assertTrue(DictBoxApp.getPrefs().optBoolean(AppConstants.SHOW_LIVE_TRANSLATION_ONE_STEP_KEY));

        activity.liveSwitch.setChecked(false);
        assertEquals(LiveTranslationService.class.getName(), app().getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void bootStartsTheServiceOnlyWhenItIsEnabled() {
        // Overlay permission is granted in both calls, so only the enabled preference decides
        // whether the boot receiver starts the service.
        ShadowSettings.setCanDrawOverlays(true);
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        new OnBoot().onReceive(RuntimeEnvironment.getApplication(), boot);
        assertNull(app().getNextStartedService());

        DictBoxApp.putPref(AppConstants.LIVE_TRANSLATION_ENABLED_KEY, true);
        // Once the preference is true, the same boot intent starts TranslatorServiceFloating.
        new OnBoot().onReceive(RuntimeEnvironment.getApplication(), boot);
        assertEquals(TranslatorServiceFloating.class.getName(), app().getNextStartedService().getComponent().getClassName());
    }
}
