/*
 * Hosts a WordListFragment2 for the translator's history or bookmark list, keeps an edit-mode flag
 * that the back button honours, and finishes with the tapped entry as its result.
 */
package com.dalvifen.dictbox.activity;

import android.content.Intent;
import android.os.Bundle;

import app.dialog.WordListFragment2;
import app.dict.BannerAdActivity;

import voice.translate.speak.translation.R;

/**
 * The translator's history or bookmarks: the list named by the "wordlist" extra ("dbsHistory" or
 * "dbsBookmark"). A tapped entry is handed back to the caller.
 */
public class BookmarkTranslatorActivity extends BannerAdActivity {

    WordListFragment2 currentFragment;
    boolean editMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookmark_translator);

        // Any missing extra falls back to the history list.
        String wordList = getIntent().getStringExtra("wordlist");
        if (wordList == null) {
            wordList = "dbsHistory";
        }
        // Only "dbsBookmark" gets the bookmark title; any other value gets the history title while
        // its own name is still passed to the list.
        String title = getString(wordList.equals("dbsBookmark") ? R.string.wordlist_bookmark : R.string.wordlist_history);
        getSupportActionBar().setTitle(title);

        WordListFragment2 fragment = new WordListFragment2();
        Bundle args = new Bundle();
        args.putString("wordlist", wordList);
        args.putString("HEADER_TITLE", title);
        fragment.setArguments(args);
        // A direct reference to this activity is handed to the list, so it can reach this
        // activity's edit-mode and result methods.
        fragment.bookmarkActivity = this;
        setCurrentFragment(fragment);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, fragment).commit();
    }

    public void setCurrentFragment(WordListFragment2 fragment) {
        currentFragment = fragment;
    }

    public void enableEditMode() {
        editMode = true;
    }

    /**
     * Leaves edit mode; the list is told too when it is still showing its check boxes.
     */
    public void exitEditMode(boolean updateList) {
        editMode = false;
        if (updateList) {
            // currentFragment was set in onCreate, so it is there once the screen exists.
            currentFragment.setEditing(false);
        }
    }

    /**
     * Back leaves edit mode first.
     */
    @Override
    public void onBackPressed() {
        if (editMode) {
            exitEditMode(true);
            return;
        }
        super.onBackPressed();
    }

    /**
     * The entry goes back under the keys "sentences", "translation", "source", "target" and
     * "position", with RESULT_OK, and the screen closes.
     */
    public void returnResult(String word, String text, String srcLang, String dstLang, int firstVisiblePosition) {
        Intent result = new Intent();
        result.putExtra("sentences", word);
        result.putExtra("translation", text);
        result.putExtra("source", srcLang);
        result.putExtra("target", dstLang);
        result.putExtra("position", firstVisiblePosition);
        setResult(RESULT_OK, result);
        finish();
    }
}
