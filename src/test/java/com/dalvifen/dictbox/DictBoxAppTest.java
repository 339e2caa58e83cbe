/*
 * Robolectric tests for DictBoxApp's startup and its JSON prefs. One test waits for the app config
 * fetched at start and checks the launch and open counters. The other writes prefs, saves them,
 * and drops the loaded copy to act as a new process, then reads them back.
 */
package com.dalvifen.dictbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

import app.dict.AppConstants;
import app.dict.LaunchState;

@RunWith(RobolectricTestRunner.class)
public class DictBoxAppTest {

    @Test
    public void startFetchesTheAppConfigIntoThePrefs() throws Exception {
        // The config is fetched from the local server in the background, so the test waits until
        // it is stored in the prefs.
        LocalServer.waitFor(() -> DictBoxApp.getPrefs().has(AppConstants.APP_CONFIG_KEY));
        assertTrue(DictBoxApp.getConfig().has("db-more-apps"));
        assertTrue(DictBoxApp.getUserData().has("db-more-apps"));
        assertEquals(0, LaunchState.launchCount);
        // After the first start the launch count is still 0, while the open count is already 1.
        assertEquals(1, DictBoxApp.getInstance().getAppOpenCount());
    }

    /** A new process starts with no prefs loaded. */
    public static void restart() {
        DictBoxApp.getInstance().prefs = null;
    }

    @Test
    public void prefsSurviveARestartAndNullRemovesAKey() {
        DictBoxApp.putPref("name", "value");
        DictBoxApp.putPref("gone", 1);
        // Putting null removes the key rather than storing a null value.
        DictBoxApp.putPref("gone", null);
        DictBoxApp.putDatePref(new Date(1234L), "when");
        // Without saving, restart() would drop the values still held only in memory.
        DictBoxApp.savePreferences();

        restart();

        JSONObject prefs = DictBoxApp.getPrefs();
        assertEquals("value", prefs.optString("name"));
        assertFalse(prefs.has("gone"));
        assertEquals(1234L, DictBoxApp.getDatePref("when").getTime());
        // A date key that was never stored gives null.
        assertNull(DictBoxApp.getDatePref("never"));
    }
}
