/*
 * Tests the online dictionary screens. saveDicts stores a list of title and URL entries in the
 * ONLINE_DICT_DATA_KEY preference. The screens read that list back, either as a tappable list or,
 * for premium users, as one WebView page per dictionary. Reordering, removing and switching
 * dictionaries on and off write the same preference, and the tests check that the changes appear
 * after pause and resume. The language and dictionary lists come from the LocalServer server.
 */
package com.dalvifen.dictbox.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.PlayStore;

import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.DictsManagerActivityTest;
import com.dalvifen.dictbox.LocalServer;
import com.mobeta.android.dslv.DragSortListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import app.dict.AppConstants;

import voice.translate.speak.translation.R;

@RunWith(RobolectricTestRunner.class)
public class OnlineDictsTest {

    static void saveDicts(String... titles) throws Exception {
        JSONArray dicts = new JSONArray();
        for (String title : titles) {
            // Each URL holds the placeholder __WORD__ for the looked-up word. For example, "dict"
            // gives server URL + "/web/es/dict/__WORD__".
            dicts.put(new JSONObject().put("title", title).put("url", LocalServer.server.url() + "/web/es/" + title + "/__WORD__"));
        }
        DictBoxApp.putPref(AppConstants.ONLINE_DICT_DATA_KEY, dicts);
    }

    static String titles(ListView list) {
        StringBuilder out = new StringBuilder();
        DictsManagerActivityTest.layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.tv_Title);
            // Rows without tv_Title fall back to the textView id, so both row layouts give a
            // title.
            out.append(title != null ? title.getText() : ((TextView) list.getChildAt(i).findViewById(R.id.textView)).getText()).append(' ');
        }
        return out.toString().trim();
    }

    @Test
    public void savedDictionariesAreListedAndOpenTheWordsPage() throws Exception {
        saveDicts("dict", "examples");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OnlineActivity.class).putExtra("word", "good morning");
        OnlineActivity activity = Robolectric.buildActivity(OnlineActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.listWebDicts);
        assertEquals("dict examples", titles(list));

        // Tapping row 1 opens its URL with __WORD__ replaced by the word as given, space included.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(LocalServer.server.url() + "/web/es/examples/good morning", opened.getDataString());
    }

    @Test
    public void premiumUsersGetAPagePerDictionary() throws Exception {
        ShadowLooper.idleMainLooper();
        // The no-ads purchase makes the user premium, so OnlineActivity shows a ViewPager instead
        // of a list.
        PlayStore.purchaseForTest("onenoads");
        ShadowLooper.idleMainLooper();
        saveDicts("dict", "examples");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OnlineActivity.class).putExtra("word", "good morning");
        ActivityController<OnlineActivity> controller = Robolectric.buildActivity(OnlineActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();

        ViewPager pager = controller.get().findViewById(R.id.viewPager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("examples", pager.getAdapter().getPageTitle(1));
        // In page URLs the space in the word is encoded as a plus sign, unlike the URL opened from
        // the list.
        assertEquals(LocalServer.server.url() + "/web/es/dict/good+morning", pageUrl(pager, 0));

        saveDicts("examples", "dict");
        // Saving the reversed order and then pausing and resuming rebuilds the pages, so page 0
        // now loads "examples".
        controller.pause().resume();
        ShadowLooper.idleMainLooper();
        assertEquals(LocalServer.server.url() + "/web/es/examples/good+morning", pageUrl(pager, 0));
    }

    static String pageUrl(ViewPager pager, int position) {
        // instantiateItem returns the page fragment for a position. Its root view is the WebView
        // whose last loaded URL the shadow records.
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, position);
        return shadowOf((WebView) page.getView()).getLastLoadedUrl();
    }

    @Test
    public void reorderAndRemoveAreSavedAndShownOnResume() throws Exception {
        saveDicts("a", "b", "c");
        ActivityController<OnlineActivity> online = Robolectric.buildActivity(OnlineActivity.class).setup();
        ReOrderActivity reorder = Robolectric.buildActivity(ReOrderActivity.class).setup().get();
        DragSortListView list = reorder.findViewById(R.id.dragSortListView);

        // Moving position 0 to position 2 turns a, b, c into b, c, a. Deleting row 0 then removes
        // b and leaves c, a, which is saved at once.
        reorder.drop(0, 2);
        DictsManagerActivityTest.layout(list);
        list.getChildAt(0).findViewById(R.id.buttonDelete).performClick();

        JSONArray saved = DictBoxApp.getPrefs().getJSONArray(AppConstants.ONLINE_DICT_DATA_KEY);
        assertEquals(2, saved.length());
        assertEquals("c", saved.getJSONObject(0).getString("title"));
        assertEquals("a", saved.getJSONObject(1).getString("title"));
        // The list screen was opened before the edits, and resuming it reloads the saved order.
        online.pause().resume();
        assertEquals("c a", titles(online.get().findViewById(R.id.listWebDicts)));
    }

    @Test
    public void languagesLoadAndADictionaryIsSwitchedOnAndOff() throws Exception {
        WebDictsLangActivity languages = Robolectric.buildActivity(WebDictsLangActivity.class).setup().get();
        ListView langList = languages.findViewById(R.id.listViewDicts);
        // The language list comes from the server; tapping Spanish passes "es" as mLangCode to the
        // dictionaries screen.
        LocalServer.waitFor(() -> langList.getAdapter() != null);
        DictsManagerActivityTest.layout(langList);
        assertEquals("Spanish", ((TextView) langList.getChildAt(0).findViewById(R.id.rowTextView)).getText().toString());
        langList.performItemClick(langList.getChildAt(0), 0, 0);
        Intent open = shadowOf(languages).getNextStartedActivity();
        assertEquals("es", open.getStringExtra("mLangCode"));

        ActivityController<WebDictsOfLangActivity> controller = Robolectric.buildActivity(WebDictsOfLangActivity.class, open).setup();
        ListView dicts = controller.get().findViewById(R.id.listViewDicts);
        LocalServer.waitFor(() -> dicts.getAdapter() != null);
        SwitchCompat first = DictsManagerActivityTest.row(dicts, "Spanish dictionary").findViewById(R.id.switchButton);
        // Turning the switch on, off and on again must leave exactly one saved entry, not a
        // duplicate.
        first.setChecked(true);
        first.setChecked(false);
        first.setChecked(true);
        // The saved preference is read only after pause and stop have run.
        controller.pause().stop();

        JSONArray saved = DictBoxApp.getPrefs().getJSONArray(AppConstants.ONLINE_DICT_DATA_KEY);
        assertEquals(1, saved.length());
        assertEquals("Spanish dictionary", saved.getJSONObject(0).getString("title"));
        assertTrue(DictBoxApp.getInstance().premium);
        assertFalse(DictBoxApp.shouldShowAds());
    }
}
