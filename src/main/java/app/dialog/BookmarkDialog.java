/*
 * Base class for dialogs that let the user pick a word list. Subclasses fill items with
 * TranslationItem rows and register this class as the ListView click listener. A tap logs the row
 * title, hands the item to the BookmarkListener and dismisses the dialog, and dismissal in turn
 * reports tag through onDialogDismissed. selectedKey, currentList and changed are shared state for
 * subclasses, and onResume sizes the window for every subclass.
 */
package app.dialog;

import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;

import androidx.fragment.app.DialogFragment;

import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.model.TranslationItem;

import java.util.List;

import app.dict.AppUtils;

import org.json.JSONArray;

public abstract class BookmarkDialog extends DialogFragment implements AdapterView.OnItemClickListener {
	protected BookmarkDialog.BookmarkListener listener;
	protected List items;
	String tag = "BookmarkDialog";
	protected String selectedKey = "";
	protected boolean changed = false;
	protected String currentList = "";

	/**
	 * Reads the custom list descriptors stored under "wordlist-info"; any failure yields an empty
	 * array, so callers can loop over the result without null checks.
	 */
	public JSONArray getWordListInfo() {
		JSONArray wordListInfo;
		try {
			wordListInfo = DictBoxApp.getPrefs().getJSONArray("wordlist-info");
		} catch (Exception exception) {
			exception.printStackTrace();
			wordListInfo = new JSONArray();
		}
		return wordListInfo;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		if (this.listener != null) {
			this.listener.onDialogDismissed(this.tag);
		}
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		TranslationItem selectedItem = (TranslationItem) this.items.get(position);
		DictBoxApp.logSelectContent("bookmarklist", selectedItem.title, "");
		if (this.listener != null) {
			this.listener.onWordListSelected((TranslationItem) this.items.get(position));
		}
		this.dismiss();
	}

	@Override
	public void onResume() {
		// Reapplied on every resume: the width is 300 dp when AppUtils.screenType is 0 and 400 dp
		// for any other value, and the height wraps the content.
		Window window = this.getDialog().getWindow();
		float largeWidth = AppUtils.dpToPx(400.0F);
		int dialogWidth = (int) (AppUtils.screenType == 0 ? AppUtils.dpToPx(300.0F) : largeWidth);
		window.setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.CENTER);
		super.onResume();
	}

	public void setListener(BookmarkDialog.BookmarkListener listener) {
		this.listener = listener;
	}

	public interface BookmarkListener {
		void onWordListSelected(TranslationItem item);

		void onDialogDismissed(String listType);
	}
}
