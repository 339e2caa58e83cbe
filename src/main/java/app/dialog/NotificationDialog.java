/*
 * Settings dialog for word reminders: a switch toggles reminders, plus and minus buttons set how
 * many words per day, and a list picks the source word list. The switch writes
 * NOTIFICATION_ENABLED and saves preferences at once. The buttons keep wordsPerDay, the label and
 * the NUMBERNOTIFYWORDPERDAY preference in step, within 1 to AppConstants.MAX_WORDS_PER_DAY. Rows
 * are built in a fixed order: Bookmarks, History, custom lists, then four preset lists, each
 * titled with its word count. A selection is reported to the listener while the dialog stays open.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.model.TranslationItem;

import java.util.ArrayList;
import java.util.List;

import app.adapter.BaseListAdapter;
import app.adapter.BookmarkAdapter;
import app.dict.AppConstants;
import app.dict.WordListManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import voice.translate.speak.translation.R;

public class NotificationDialog extends BookmarkDialog {
	/**
	 * Starts at 1 but is replaced from preferences in onCreateView before the buttons can change
	 * it.
	 */
	int wordsPerDay = 1;
	ImageButton plusButton;
	ImageButton minusButton;
	TextView countLabel;
	ListView listView;
	String tag3 = "NotificationDialog";
	/**
	 * Appends the list size to a title; for example, "History" with 12 words becomes "History (12
	 * words)".
	 */
	private String formatWordCount(String title, int wordCount) {
		return String.format("%s (%d words)", title, wordCount);
	}

	public int getWordsPerDay() {
		// Falls back to 3 when reading the preference throws.
		int wordsPerDay = 3;
		try {
			wordsPerDay = DictBoxApp.getPrefs().getInt("NUMBERNOTIFYWORDPERDAY");
		} catch (JSONException exception) {
			exception.printStackTrace();
		}
		return wordsPerDay;
	}

	/**
	 * Builds one row per entry of "wordlist-info". Each row is forced to kind 7, like the fixed
	 * rows, and its title gains the count that WordListManager reports for its fileName.
	 */
	public List getCustomWordLists() {
		List wordLists = new ArrayList();
		JSONArray wordListInfo = this.getWordListInfo();
		for (int index = 0; index < wordListInfo.length(); index++) {
			JSONObject listInfo = (JSONObject) wordListInfo.opt(index);
			TranslationItem listItem = new TranslationItem(listInfo);
			listItem.kind = 7;
			int wordCount = WordListManager.getInstance().getOrCreateList(listItem.fileName).getCount();
			listItem.title = this.formatWordCount(listItem.title, wordCount);
			wordLists.add(listItem);
		}
		return wordLists;
	}

	public boolean isNotificationEnabled() {
		boolean enabled = false;
		try {
			enabled = DictBoxApp.getPrefs().getBoolean("NOTIFICATION_ENABLED");
		} catch (JSONException exception) {
			exception.printStackTrace();
		}
		return enabled;
	}

	/**
	 * Stores the value with put but, unlike setNotificationEnabled, does not call
	 * DictBoxApp.savePreferences.
	 */
	public void setWordsPerDay(int wordsPerDay) {
		try {
			DictBoxApp.getPrefs().put("NUMBERNOTIFYWORDPERDAY", wordsPerDay);
		} catch (JSONException exception) {
			exception.printStackTrace();
		}
	}

	public void setNotificationEnabled(boolean enabled) {
		try {
			DictBoxApp.getPrefs().put("NOTIFICATION_ENABLED", enabled);
			DictBoxApp.savePreferences();
		} catch (JSONException exception) {
			exception.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.getDialog().getWindow().setTitle(this.getString(R.string.word_reminder));
		View rootView = inflater.inflate(R.layout.notification_dialog, container, false);
		SwitchCompat switchButton = (SwitchCompat) rootView.findViewById(R.id.switchButton);
		// The switch state is set before the listener is attached, so showing the saved value does
		// not write it back.
		switchButton.setChecked(this.isNotificationEnabled());
		switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				NotificationDialog.this.setNotificationEnabled(isChecked);
			}
		});
		this.countLabel = (TextView) rootView.findViewById(R.id.tv_NotifyWordValue);
		this.plusButton = (ImageButton) rootView.findViewById(R.id.btnPlus);
		this.minusButton = (ImageButton) rootView.findViewById(R.id.btnMinus);
		this.wordsPerDay = this.getWordsPerDay();
		this.countLabel.setText("" + this.wordsPerDay);
		this.minusButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Lower bound of 1: at 2 a tap saves and shows 1, and at 1 the tap does nothing.
				// The pre-decrement makes the saved value the new one.
				if (NotificationDialog.this.wordsPerDay > 1) {
					NotificationDialog.this.setWordsPerDay(--NotificationDialog.this.wordsPerDay);
					NotificationDialog.this.countLabel.setText("" + NotificationDialog.this.wordsPerDay);
				}

			}
		});
		this.plusButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Upper bound of AppConstants.MAX_WORDS_PER_DAY, which is reached but never passed
				// because the check runs before the increment.
				if (NotificationDialog.this.wordsPerDay < AppConstants.MAX_WORDS_PER_DAY) {
					NotificationDialog.this.setWordsPerDay(++NotificationDialog.this.wordsPerDay);
					NotificationDialog.this.countLabel.setText("" + NotificationDialog.this.wordsPerDay);
				}

			}
		});
		this.listView = (ListView) rootView.findViewById(R.id.listWords);
		this.listView.setOnItemClickListener(this);
		this.items = new ArrayList();
		// Fixed rows use internal keys as fileName ("Bookmarks", "History" and the preset paths),
		// and their counts are looked up by the same keys.
		int bookmarkCount = WordListManager.getInstance().getOrCreateList("Bookmarks").getCount();
		String bookmarkTitle = this.formatWordCount(this.getString(R.string.wordlist_bookmark), bookmarkCount);
		this.items.add(new TranslationItem(bookmarkTitle, "Bookmarks", 7));
		int historyCount = WordListManager.getInstance().getOrCreateList("History").getCount();
		String historyTitle = this.formatWordCount(this.getString(R.string.wordlist_history), historyCount);
		this.items.add(new TranslationItem(historyTitle, "History", 7));
		List customLists = this.getCustomWordLists();
		this.items.addAll(customLists);
		int toeflCount = WordListManager.getInstance().getOrCreateList("pre_lists/list_450_toefl").getCount();
		String toeflTitle = this.formatWordCount(this.getString(R.string.wordlist_pre_toefl), toeflCount);
		this.items.add(new TranslationItem(toeflTitle, "pre_lists/list_450_toefl", 7));
		int toeicCount = WordListManager.getInstance().getOrCreateList("pre_lists/list_600_toeic").getCount();
		String toeicTitle = this.formatWordCount(this.getString(R.string.wordlist_pre_toeic), toeicCount);
		this.items.add(new TranslationItem(toeicTitle, "pre_lists/list_600_toeic", 7));
		int ieltsCount = WordListManager.getInstance().getOrCreateList("pre_lists/list_1228_ielts").getCount();
		String ieltsTitle = this.formatWordCount(this.getString(R.string.wordlist_pre_ielts), ieltsCount);
		this.items.add(new TranslationItem(ieltsTitle, "pre_lists/list_1228_ielts", 7));
		int greCount = WordListManager.getInstance().getOrCreateList("pre_lists/list_4759_gre").getCount();
		String greTitle = this.formatWordCount(this.getString(R.string.wordlist_pre_gre), greCount);
		this.items.add(new TranslationItem(greTitle, "pre_lists/list_4759_gre", 7));
		BaseListAdapter adapter = new BookmarkAdapter(this.items);
		adapter.label = this.selectedKey;
		this.listView.setAdapter(adapter);
		return rootView;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		TranslationItem selectedItem = (TranslationItem) this.items.get(position);
		DictBoxApp.logSelectContent("reminderlist", selectedItem.fileName, "");
		if (this.listener != null) {
			this.listener.onWordListSelected((TranslationItem) this.items.get(position));
			BookmarkAdapter adapter = (BookmarkAdapter) this.listView.getAdapter();
			if (adapter != null) {
				adapter.refreshSelection();
				adapter.notifyDataSetChanged();
			}
		}
	}
}
