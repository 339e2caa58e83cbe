/*
 * Shows a plain list of strings in a dialog, with an optional title and a caller-supplied click
 * listener. Callers set the public items and title fields and call setOnItemClickListener before
 * the dialog's view is created. TextListAdapter reads items and casts each entry to CharSequence.
 * Unlike the bookmark dialogs, a click never dismisses this dialog by itself, so the listener must
 * do that if it is needed.
 */
package app.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.dalvifen.dictbox.DictBoxApp;

import java.util.List;

import app.dict.AppUtils;

import voice.translate.speak.translation.R;

public class ListPopupDialog extends DialogFragment {
	public List items;
	AdapterView.OnItemClickListener itemClickListener;
	public String title;
	String tag = "ListPopup";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (this.title != null) {
			this.getDialog().getWindow().setTitle(this.title);
		} else {
			// It has to be requested before the dialog content is set, which is why it happens here
			// rather than in onResume.
			this.getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		}

		View rootView = inflater.inflate(R.layout.activity_item_lists, container, false);
		ListView listView = (ListView) rootView.findViewById(R.id.listWords);
		// Without a listener the rows do nothing when tapped.
		if (this.itemClickListener != null) {
			listView.setOnItemClickListener(this.itemClickListener);
		}

		listView.setAdapter(new TextListAdapter(this.items));
		return rootView;
	}

	@Override
	public void onResume() {
		Window window = this.getDialog().getWindow();
		float largeWidth = AppUtils.dpToPx(400.0F);
		// Same sizing as BookmarkDialog: 300 dp wide when AppUtils.screenType is 0, otherwise 400
		// dp.
		int dialogWidth = (int) (AppUtils.screenType == 0 ? AppUtils.dpToPx(300.0F) : largeWidth);
		window.setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.CENTER);
		super.onResume();
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		this.itemClickListener = listener;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}

	/**
	 * Inflates rows through the application context rather than the hosting activity.
	 */
	public class TextListAdapter extends BaseAdapter {
		List items;
		LayoutInflater inflater;

		public TextListAdapter(List data) {
			this.items = data;
			this.inflater = LayoutInflater
					.from(DictBoxApp.getInstance().getApplicationContext());
		}

		@Override
		public int getCount() {
			// A null items list shows an empty dialog instead of failing.
			return this.items == null ? 0 : this.items.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = this.inflater.inflate(R.layout.listview_item_copy_wordlist, parent, false);
			}

			((TextView) convertView.findViewById(R.id.tv_word)).setText((CharSequence) this.items.get(position));
			return convertView;
		}

		@Override
		public Object getItem(int position) {
			return this.items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Positions double as ids, so ids stay stable only while the list is unchanged.
			return position;
		}
	}
}
