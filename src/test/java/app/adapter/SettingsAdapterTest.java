/*
 * Drives SettingsAdapter rows through their views under Robolectric and checks that switch and
 * font-size choices are read back from the prefs after an app restart.
 */
package app.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.DictBoxAppTest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.dict.AppConstants;

import voice.translate.speak.translation.R;

@RunWith(RobolectricTestRunner.class)
public class SettingsAdapterTest {

    @Test
    public void switchesAndFontSizeAreSaved() {
        ActivityController<AppCompatActivity> host = Robolectric.buildActivity(AppCompatActivity.class).setup();
        SettingsAdapter adapter = new SettingsAdapter(host.get());
        FrameLayout parent = new FrameLayout(host.get());

        SwitchCompat pronunciation = adapter.getView(3, null, parent).findViewById(R.id.switchButton);
        // Switching row 3 on and then off leaves off as the last change; the check below expects
        // DISABLED_AUTO_PRONOUNCE_KEY to be true, so off means disabled.
        pronunciation.setChecked(true);
        pronunciation.setChecked(false);
        SwitchCompat suggestions = adapter.getView(4, null, parent).findViewById(R.id.switchButton);
        // The suggestions switch must start on when nothing is stored yet.
        assertTrue(suggestions.isChecked());
        suggestions.setChecked(false);

        View fontRow = adapter.getView(6, null, parent);
        SeekBar seekBar = fontRow.findViewById(R.id.seekBar);
        // Progress 4 must show as 140% and is later read back as FONT_SIZE_KEY 140.
        adapter.onProgressChanged(seekBar, 4, true);
        assertEquals("Font size: 140%", ((TextView) fontRow.findViewById(R.id.tvFontSizeTitle)).getText().toString());

        // The activity is stopped before the restart so that whatever the app does on stop has run
        // before the prefs are read again.
        DictBoxApp.getInstance().onActivityStopped(host.get());
        DictBoxAppTest.restart();
        JSONObject prefs = DictBoxApp.getPrefs();
        assertTrue(prefs.optBoolean(AppConstants.DISABLED_AUTO_PRONOUNCE_KEY));
        // Only the key's presence is checked here, not its value.
        assertTrue(prefs.has(AppConstants.DISABLED_WORD_SUGGESTIONS_KEY));
        assertEquals(140, prefs.optInt(AppConstants.FONT_SIZE_KEY));
        // A new adapter reads the restored prefs, so row 4's switch must come back unchecked.
        SwitchCompat restored = new SettingsAdapter(host.get()).getView(4, null, parent).findViewById(R.id.switchButton);
        assertFalse(restored.isChecked());
    }
}
