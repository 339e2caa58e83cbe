/*
 * Robolectric tests for two dialogs: the NotificationDialog's words-per-day stepper and word-list
 * picker, and the ListPopupDialog's string list. Each test builds a bare AppCompatActivity and
 * shows the dialog through its fragment manager. It idles the main looper so the dialog's view
 * exists, then drives the view with clicks and checks what reaches the listener.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.model.TranslationItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.dict.AppConstants;

import voice.translate.speak.translation.R;

@RunWith(RobolectricTestRunner.class)
public class NotificationDialogTest {

    @Test
    public void wordsPerDayStayWithinBoundsAndTheChosenListGoesToTheListener() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        NotificationDialog dialog = new NotificationDialog();
        final List<TranslationItem> chosen = new ArrayList<>();
        // The listener only records the chosen item; dismissal is ignored because only the choice
        // is checked.
        dialog.setListener(new BookmarkDialog.BookmarkListener() {
            public void onWordListSelected(TranslationItem item) {
                chosen.add(item);
            }

            public void onDialogDismissed(String listType) {
            }
        });
        dialog.show(activity.getSupportFragmentManager(), "reminder");
        // Showing a DialogFragment is queued on the main looper, so getView() would be null
        // without this idle.
        ShadowLooper.idleMainLooper();
        View root = dialog.getView();
        TextView count = root.findViewById(R.id.tv_NotifyWordValue);
        // The stepper starts at 3 before any click.
        assertEquals("3", count.getText().toString());

        // Twenty clicks are more than the range allows, so the value must stop at
        // AppConstants.MAX_WORDS_PER_DAY rather than keep growing.
        for (int i = 0; i < 20; i++) {
            root.findViewById(R.id.btnPlus).performClick();
        }
        assertEquals(String.valueOf(AppConstants.MAX_WORDS_PER_DAY), count.getText().toString());
        // Twenty clicks down likewise pass the floor, which holds at 1; the last value is also
        // written to the prefs under NUMBERNOTIFYWORDPERDAY.
        for (int i = 0; i < 20; i++) {
            root.findViewById(R.id.btnMinus).performClick();
        }
        assertEquals("1", count.getText().toString());
        assertEquals(1, DictBoxApp.getPrefs().optInt("NUMBERNOTIFYWORDPERDAY"));

        ListView lists = root.findViewById(R.id.listWords);
        // The picker offers six word lists.
        assertEquals(6, lists.getAdapter().getCount());
        // Tapping the third row, position 2, must hand the listener the bundled list file and a
        // title that starts with the list's word count.
        lists.performItemClick(null, 2, 2);
        assertEquals("pre_lists/list_450_toefl", chosen.get(0).fileName);
        assertTrue(chosen.get(0).title.startsWith("TOEFL (8 words)"));
    }

    @Test
    public void listPopupShowsItsStringsAndReportsTheTappedOne() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ListPopupDialog popup = new ListPopupDialog();
        // The items are assigned before show(), so the list is built from them when the view is
        // created.
        popup.items = Arrays.asList("one", "two");
        final int[] tapped = {-1};
        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                tapped[0] = position;
            }
        });
        popup.show(activity.getSupportFragmentManager(), "popup");
        ShadowLooper.idleMainLooper();

        ListView list = popup.getView().findViewById(R.id.listWords);
        assertEquals("two", list.getAdapter().getItem(1));
        list.performItemClick(null, 1, 1);
        // The listener gets the tapped position, here 1 for the second string.
        assertEquals(1, tapped[0]);
    }
}
