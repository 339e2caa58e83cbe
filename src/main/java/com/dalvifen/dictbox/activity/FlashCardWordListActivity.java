/*
 * Shows a flashcard word list and returns the tapped row's position to the calling screen. The
 * list name, list type and start position come from intent extras. The adapter loads the list only
 * when a name was given, and the screen takes its title from the adapter.
 */
package com.dalvifen.dictbox.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.adapter.FlashcardAdapter;
import app.dict.BannerAdActivity;

import voice.translate.speak.translation.R;

public class FlashCardWordListActivity extends BannerAdActivity implements
		AdapterView.OnItemClickListener {

	int scrollPosition = 0;
	String wordListName;
	int wordListType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_item_lists);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		if (getIntent().getExtras() != null) {
			scrollPosition = getIntent().getExtras().getInt("SCROLLTOPOSITION");
			wordListName = getIntent().getExtras().getString("wordlist");
			wordListType = getIntent().getExtras().getInt("wordlist_type", 4);
		}
		final ListView listView = (ListView) findViewById(R.id.listWords);
		listView.setOnItemClickListener(this);
		FlashcardAdapter adapter = new FlashcardAdapter();
		if (wordListName != null) {
			adapter.loadWordList(wordListName, wordListType);
		}
		setTitle(adapter.getListName());
		// Set before the adapter is attached, so the first bind already sees the start position.
		adapter.selectedPosition = scrollPosition;
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();

		// Posted to the list's queue so setSelection runs after the adapter is attached and the
		// list has been laid out.
		listView.post(new Runnable() {

			@Override
			public void run() {
				listView.setSelection(scrollPosition);
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The caller gets RESULT_OK with the row index under FLASHCARDINDEX. Leaving through back
		// or home returns no index.
		Intent intent = new Intent();
		intent.putExtra("FLASHCARDINDEX", position);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

}
