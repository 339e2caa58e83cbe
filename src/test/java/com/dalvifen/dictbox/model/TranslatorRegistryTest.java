/*
 * Checks the translator registry under Robolectric. Each test first launches the speak-translator
 * screen through SpeakTranslatorActivityTest.launch, which fills the shared TranslatorRegistry
 * singleton, and then picks translators out of it by id with find. The tests cover a web-view
 * engine reporting its result through a dbevent link, the default order and a move being written
 * to the prefs, and a disabled translator failing instead of translating.
 */
package com.dalvifen.dictbox.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.activity.SpeakTranslatorActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.adapter.TranslationListAdapter;

import voice.translate.speak.translation.R;

@RunWith(RobolectricTestRunner.class)
public class TranslatorRegistryTest {

    /**
     * Linear search over the registry's translators, casting each one to GoogleTranslator. It
     * returns null when no id matches, so the tests that dereference the result would then stop
     * with a NullPointerException.
     */
    static GoogleTranslator find(int id) {
        for (Object t : TranslatorRegistry.getInstance().getTranslators()) {
            if (((GoogleTranslator) t).translatorId == id) {
                return (GoogleTranslator) t;
            }
        }
        return null;
    }

    @Test
    public void webViewEngineReportsItsResultThroughTheDbeventLink() {
        SpeakTranslatorActivityTest.launch("hello world");
        GoogleTranslator bing = find(2);
        assertEquals(2, bing.getState().phase);

        // The test calls the web view client's shouldOverrideUrlLoading by hand to deliver the
        // page's event link. The text after "&" is percent-encoded, so %20 becomes the space in
        // "hola mundo".
        shadowOf(bing.webView).getWebViewClient().shouldOverrideUrlLoading(bing.webView, "dbevent://onLoaded&hola%20mundo");

        assertEquals(1, bing.getState().result);
        assertEquals("hola mundo", bing.getState().text);
    }

    /**
     * Joins the ids with no separator, so "1243795" means ids 1, 2, 4, 3, 7, 9, 5 in that order.
     * This reads unambiguously only while every id is a single digit.
     */
    static String ids(List translators) {
        StringBuilder out = new StringBuilder();
        for (Object t : translators) {
            out.append(((GoogleTranslator) t).translatorId);
        }
        return out.toString();
    }

    @Test
    public void defaultOrderAndMovesAreSavedInThePrefs() {
        SpeakTranslatorActivityTest.launch("");
        TranslatorRegistry registry = TranslatorRegistry.getInstance();
        assertEquals("1243795", ids(registry.getTranslators()));

        // Takes id 1 from index 0 and inserts it at index 2, which turns 1243795 into 2413795.
        registry.move(0, 2);

        assertEquals("2413795", ids(registry.getTranslators()));
        // The moved translator's new index, 2, is stored under its own key. sortAndLog must then
        // give back the same order, so the sort has to follow the saved positions.
        assertEquals(2, DictBoxApp.getPrefs().optInt("translator-dorder-translator_1"));
        registry.sortAndLog();
        assertEquals("2413795", ids(registry.getTranslators()));
    }

    @Test
    public void flaggedTranslatorsFailInsteadOfTranslating() {
        Activity activity = SpeakTranslatorActivityTest.launch("");
        TranslatorRegistry registry = TranslatorRegistry.getInstance();
        assertTrue(registry.isDisabled("translator_8"));
        assertFalse(registry.isDisabled("translator_3"));
        TranslationListAdapter adapter = new TranslationListAdapter(activity, new ArrayList());
        adapter.addItem(find(3));
        adapter.addItem(find(4));

        // The registry flag for translator_3 is false, so the test disables it on the translator
        // object itself, after it has been added to the adapter.
        find(3).setTranslatorDisabled(true);
        adapter.updateTranslations("hello", "en", "es");

        // Only the disabled translator ends at phase 1 with the fail message. Translator 4, left
        // enabled, is at phase 2, the same phase bing has after launch.
        assertEquals(activity.getString(R.string.msg_translate_fail), find(3).getState().text);
        assertEquals(1, find(3).getState().phase);
        assertEquals(2, find(4).getState().phase);
    }
}
