/*
 * Checks that insertAdIntoList moves an ad at the head of a four-entry list behind the three
 * translators, without adding or dropping entries.
 */
package app.adapter;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.dalvifen.dictbox.model.AdEntry;
import com.dalvifen.dictbox.model.GoogleTranslator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TranslationListAdapterTest {

    @Test
    public void theTopAdOfAFourEntryListMovesBehindTheTranslators() {
        Context context = RuntimeEnvironment.getApplication();
        List items = new ArrayList();
        TranslationListAdapter adapter = new TranslationListAdapter(context, items);
        // Two ads are loaded, but only the first goes into the list.
        adapter.adLoader.ads.add(new AdEntry(null));
        adapter.adLoader.ads.add(new AdEntry(null));
        items.add(adapter.adLoader.ads.get(0));
        for (int i = 0; i < 3; i++) {
            GoogleTranslator translator = new GoogleTranslator(context);
            // The first two translators get result 1 and the third gets 0.
            translator.getState().result = i < 2 ? 1 : 0;
            items.add(translator);
        }

        adapter.insertAdIntoList();
        // The size stays 4, so the ad was moved rather than copied, and the second ad was not
        // inserted.
        assertEquals(4, items.size());
        assertEquals(adapter.adLoader.ads.get(0), items.get(3));
    }
}
