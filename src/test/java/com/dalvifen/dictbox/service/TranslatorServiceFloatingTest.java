/*
 * Drives the floating translator service under Robolectric. Copying text to the clipboard makes
 * the service add an icon to the window manager. The popup dialog is then opened either by
 * touching and clicking that icon or by calling showDialog, and the test waits until the Yandex
 * field has been filled from the local server. The tests then check the dialog's views, the saved
 * prefs, the activities started, the sound cache and the request log kept by LocalServer.server.
 */
package com.dalvifen.dictbox.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.LocalServer;
import com.dalvifen.dictbox.activity.SpeakTranslatorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.util.List;

import app.dict.AppConstants;

import voice.translate.speak.translation.R;

@RunWith(RobolectricTestRunner.class)
public class TranslatorServiceFloatingTest {

    /**
     * Reads, through Robolectric's ShadowWindowManagerImpl, the views added to the app's
     * WindowManager, so the overlay icon can be counted or fetched without a real screen.
     */
    static List<View> overlayViews() {
        WindowManager windowManager = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
    }

    /**
     * idleMainLooper runs the main-thread work queued by the clip change, so the service has
     * reacted to the copy before the caller goes on.
     */
    static void copy(String text) {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
        ShadowLooper.idleMainLooper();
    }

    /** Starts the service with the app config in place and opens its popup on the copied text. */
    static TranslatorServiceFloating openPopup(Class<? extends TranslatorServiceFloating> type, boolean tapIcon) throws Exception {
        // The popup's Yandex translation needs the key carried by the app config, so nothing is
        // opened until that config is in the prefs.
        LocalServer.waitFor(() -> DictBoxApp.getPrefs().has(AppConstants.APP_CONFIG_KEY));
        ServiceController<? extends TranslatorServiceFloating> controller = Robolectric.buildService(type).create();
        TranslatorServiceFloating service = controller.get();
        // create() must already have moved the service into the foreground with a notification.
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        copy("hello world");
        if (tapIcon) {
            // The icon is taken as the first overlay view, which holds only while the copy's icon
            // is the only view added.
            ImageView icon = (ImageView) overlayViews().get(0);
            long now = SystemClock.uptimeMillis();
            // The icon first gets an ACTION_DOWN at (0, 0), as a real tap would start, and only
            // then the click.
            icon.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
            icon.performClick();
        } else {
            service.showDialog();
        }
        TextView yandex = service.translatorDialog.findViewById(R.id.txtTranslatedYandex);
        // The method returns only once the Yandex text view is non-empty, so callers can read the
        // translations directly.
        LocalServer.waitFor(() -> yandex.getText().length() > 0);
        return service;
    }

    @Test
    public void copiedTextShowsTheIconThenThePopupWithAYandexTranslation() throws Exception {
        TranslatorServiceFloating service = openPopup(TranslatorServiceFloating.class, true);
        // "hello world" is translated word by word through the local server's table, giving "hola
        // mundo"; this shows the default target is es.
        assertEquals("hola mundo", ((TextView) service.translatorDialog.findViewById(R.id.txtTranslatedYandex)).getText().toString());
        assertEquals("hello world", ((TextView) service.translatorDialog.findViewById(R.id.txtSource)).getText().toString());
        assertTrue(service.translatorDialog.isShowing());
    }

    @Test
    public void iconHidesAfterSixSeconds() throws Exception {
        Robolectric.buildService(TranslatorServiceFloating.class).create();
        copy("hello");
        assertEquals(1, overlayViews().size());
        // Advances the main looper's clock by six seconds, by which time the icon must have been
        // removed.
        ShadowLooper.idleMainLooper(6, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(0, overlayViews().size());
    }

    @Test
    public void languagePairAndRecentsAreSaved() throws Exception {
        TranslatorServiceFloating service = openPopup(TranslatorServiceFloating.class, false);
        Spinner target = service.translatorDialog.findViewById(R.id.spDest);
        int french = -1;
        // The search starts at position 1, so position 0 is never matched. If no item is "fr",
        // french stays -1 and that is what gets passed on.
        for (int i = 1; i < target.getAdapter().getCount(); i++) {
            if (target.getAdapter().getItem(i).equals("fr")) {
                french = i;
            }
        }
        // Calling the listener directly, rather than selecting on the spinner, runs the language
        // change at once.
        service.onItemSelected(target, null, french, french);
        LocalServer.waitFor(() -> ((TextView) service.translatorDialog.findViewById(R.id.txtTranslatedYandex)).getText().toString().equals("bonjour monde"));

        assertEquals("fr", DictBoxApp.getPrefs().optString("GTTarget"));
        assertEquals("en", DictBoxApp.getPrefs().optString("GTSource"));
        // The recent targets list the newest first: fr, then es, the target used before it.
        assertEquals("fr", DictBoxApp.getPrefs().getJSONArray("lang-target-recent").getString(0));
        assertEquals("es", DictBoxApp.getPrefs().getJSONArray("lang-target-recent").getString(1));
    }

    @Test
    public void copyClearOpenAppAndExit() throws Exception {
        TranslatorServiceFloating service = openPopup(TranslatorServiceFloating.class, false);
        Application app = RuntimeEnvironment.getApplication();
        service.translatorDialog.findViewById(R.id.btnCopyYandex).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("hola mundo", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        service.translatorDialog.findViewById(R.id.buttonClear).performClick();
        assertEquals("", ((TextView) service.translatorDialog.findViewById(R.id.editTextWord)).getText().toString());

        // Open-app starts the main activity with the current target "es" as an extra and dismisses
        // the popup.
        service.translatorDialog.findViewById(R.id.buttonOpenApp).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(SpeakTranslatorActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("es", opened.getStringExtra("target"));
        assertFalse(service.translatorDialog.isShowing());

        // The popup was dismissed above, so it is shown again before its menu is used. Menu item 0
        // opens the app; item 1, used next, stops the service.
        service.showDialog();
        service.translatorDialog.findViewById(R.id.imgMenu).performClick();
        ListView menu = service.translatorDialog.findViewById(R.id.listViewMenu);
        menu.performItemClick(null, 0, 0);
        assertEquals(SpeakTranslatorActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        service.showDialog();
        service.translatorDialog.findViewById(R.id.imgMenu).performClick();
        menu = service.translatorDialog.findViewById(R.id.listViewMenu);
        menu.performItemClick(null, 1, 1);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void pronunciationIsDownloadedOnceAndThenServedFromTheCache() throws Exception {
        TranslatorServiceFloating service = openPopup(TranslatorServiceFloating.class, false);
        View sound = service.translatorDialog.findViewById(R.id.btnSoundYandex);
        // The cache path is the files directory, then sounds, then the language, then the word,
        // with its space kept as it is.
        File cached = new File(DictBoxApp.getFilesDirPath() + "/sounds/es/hola mundo");

        sound.performClick();
        LocalServer.waitFor(() -> sound.getVisibility() == View.VISIBLE);
        // The local server's WAV starts with a 44-byte header, so a longer file also holds
        // samples.
        assertTrue(cached.length() > 44);
        sound.performClick();
        LocalServer.waitFor(() -> sound.getVisibility() == View.VISIBLE);

        // Counts the logged requests for the word's WAV. Exactly one shows that the second click
        // was served from the cached file.
        long downloads = LocalServer.server.requests.stream().filter(p -> p.equals("/sounds/es/hola mundo.wav")).count();
        assertEquals(1, downloads);
    }

    @Test
    public void restartedServiceStillReactsToCopies() throws Exception {
        // A first instance is created and destroyed, so the copy has to reach a second, freshly
        // created one.
        Robolectric.buildService(TranslatorServiceFloating.class).create().destroy();
        TranslatorServiceFloating service = openPopup(TranslatorServiceFloating.class, true);
        assertTrue(service.translatorDialog.isShowing());
    }

    @Test
    public void liveServiceWithTheOneStepOptionOpensThePopupAtOnce() {
        // With the one-step pref on, the live service opens the dialog straight from the copy and
        // adds no ImageView overlay.
        DictBoxApp.putPref(AppConstants.SHOW_LIVE_TRANSLATION_ONE_STEP_KEY, true);
        LiveTranslationService service = Robolectric.buildService(LiveTranslationService.class).create().get();
        copy("hello world");
        assertTrue(service.translatorDialog.isShowing());
        assertEquals(0, overlayViews().stream().filter(v -> v instanceof ImageView).count());
    }
}
