/*
 * Sets up the test application so its network endpoints are served on this machine. Each app
 * creation makes sure the shared AppServer is running, points the server, translate and Yandex URL
 * settings at it, and installs a new DropboxServer as the Dropbox HTTP requestor. It then clears a
 * fixed list of static singletons before the app's own onCreate runs. Tests call start to get the
 * server URL, and waitFor to pump the main looper while background requests finish.
 */
package com.dalvifen.dictbox;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dalvifen.dictbox.model.DropboxHelper;
import com.dalvifen.dictbox.model.GoogleTranslator;
import com.dalvifen.dictbox.service.TranslatorServiceFloating;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import app.dict.AppConstants;
import dictserver.AppServer;
import dropboxserver.DropboxServer;

/**
 * The app as tests run it: before it starts, the stand-in servers are started on this machine and
 * the app's server settings are pointed at them.
 */
public class LocalServer extends DictBoxApp {
    /**
     * Built by the first start call and reused after that, because start only creates it while the
     * field is null.
     */
    public static AppServer server;
    public static DropboxServer dropbox;

    /** Singletons (class, field) that a new process would start without. */
    static final String[][] SINGLETONS = {{"app.dict.WordListManager", "instance"}, {"app.dict.WordbookManager", "instance"},
            {"com.android.billingclient.api.PlayStore", "instance"}, {"app.dict.FirebaseManager", "instance"},
            {"com.google.firebase.auth.FirebaseAuth", "instance"}, {"com.google.firebase.database.FirebaseDatabase", "instance"},
            {"org.greenrobot.eventbus.EventBus", "defaultInstance"}, {"com.dalvifen.dictbox.model.DropboxHelper", "client"},
            {"com.dropbox.core.android.AuthActivity", "result"}};

    @Override
    public void onCreate() {
        try {
            // Runs before super.onCreate so that the app's own startup already reads the rewritten
            // URLs.
            start();
            DropboxHelper.httpRequestor = dropbox = new DropboxServer();
            // Each listed static field is looked up by class and field name and set to null, with
            // a null receiver. A missing class or field aborts app creation through the
            // RuntimeException below.
            for (String[] singleton : SINGLETONS) {
                Field instance = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
                instance.setAccessible(true);
                instance.set(null, null);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        super.onCreate();
    }

    public static synchronized String start() throws Exception {
        if (server == null) {
            server = new AppServer();
        }
        AppConstants.SERVER_URL = server.url();
        GoogleTranslator.TRANSLATE_URL = server.url() + "/translate_a/t?&client=dict-chrome-ex&sl=%s&tl=%s&tbb=1&q=%s";
        TranslatorServiceFloating.YANDEX_URL = server.url() + "/api/v1.5/tr.json/translate?key=%s&lang=%s-%s&text=%s";
        return server.url();
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Idling runs the callbacks posted to the main thread, and the short sleep gives
            // background request threads time to deliver their results.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
