/*
 * Lists the copy targets History and Bookmark, leaving out whichever one equals sourceList, so
 * sourceList must be set before the view is created. For example, sourceList "dbsBookmark" shows
 * only the History row, and any other value shows both rows; selection and dismissal then follow
 * the base class.
 */
package app.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvifen.dictbox.model.TranslationItem;

import java.util.ArrayList;

import app.adapter.WordListAdapter;

import voice.translate.speak.translation.R;

public class CopyToWordListDialog extends BookmarkDialog {
	String tag2 = "CopyToWordListTranslatorDialog";
	public String sourceList = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.getDialog().getWindow().setTitle(this.getString(R.string.copy_to));
		TextView titleTextView = (TextView) this.getDialog().findViewById(android.R.id.title);
		if (titleTextView != null) {
			// Pixel padding on the platform title view, applied only when the window theme
			// provides one.
			titleTextView.setPadding(15, 15, 15, 15);
			titleTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		}

		View rootView = inflater.inflate(R.layout.activity_item_lists, container, false);
		ListView listView = (ListView) rootView.findViewById(R.id.listWords);
		listView.setOnItemClickListener(this);
		// Rebuilt on each view creation, so the base click handler always indexes the rows
		// currently shown.
		this.items = new ArrayList();
		if (!this.sourceList.equals("dbsHistory")) {
			this.items.add(new TranslationItem(this.getString(R.string.wordlist_history), "dbsHistory", 4));
		}

		if (!this.sourceList.equals("dbsBookmark")) {
			this.items.add(new TranslationItem(this.getString(R.string.wordlist_bookmark), "dbsBookmark", 1));
		}

		listView.setAdapter(new WordListAdapter(this.items));
		return rootView;
	}
}
