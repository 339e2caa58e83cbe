/*
 * Lists HD dictionaries for one language, taken from the HDLANG extra or "en", and lets the user
 * download them. onCreate starts HDListTask, whose parsed list goes to showPacks; showPacks sets
 * the adapter and then registers the screen as a download listener with the app. A row shows a
 * disabled progress or installing label while the app runs a download for its URL. Otherwise the
 * row reads as installed when DictManager already contains one of its dictionary ids. Unlike the
 * pack screen, a finished download only redraws the list, and the screen stays open.
 */
package com.dalvifen.dictbox.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.DownloadDictionaryTask;

import java.util.ArrayList;
import java.util.Iterator;

import app.dict.AppUtils;
import app.dict.BannerAdActivity;
import app.dict.DictManager;
import app.dict.WordListEntry;

import org.json.JSONArray;
import org.json.JSONObject;

import voice.translate.speak.translation.R;

public class DownloadHDDictsActivity extends BannerAdActivity implements
		DownloadDictionaryTask.DownloadListener {
	HDAdapter adapter;
	ListView listView;
	/**
	 * Stays null until the list loads. onProgress walks it to find the row to redraw.
	 */
	WordListEntry[] packs;
	String lang = "en";
	boolean hasDictionaries;

	public class HDAdapter extends ArrayAdapter<Object> {

		int layoutId;
		Context context;
		protected LayoutInflater inflater;
		WordListEntry[] packs;

		public HDAdapter(Context context, int resource, WordListEntry[] packs) {
			super(context, resource, packs);
			// This class maintains a reference to all of the data being
			// displayed
			// in order to detect the selected item.
			this.packs = packs;
			this.layoutId = resource;
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view;

			if (convertView == null) {
				view = inflater.inflate(this.layoutId, parent, false);

			} else {
				view = convertView;
			}
			final WordListEntry p = packs[position];
			String itemName = p.key;
			final TextView tv = (TextView) view.findViewById(R.id.textView);
			tv.setText(itemName);
			tv.setTag(p);
			DownloadDictionaryTask download = DictBoxApp.getInstance()
					.findDownload(p.title);

			// The label and enabled state are reset first, because convertView may still carry a
			// previous row's values.
			Button btn = (Button) view.findViewById(R.id.buttonDownload);
			btn.setText(getString(R.string.text_download));
			btn.setEnabled(true);
			if (download == null) {
				// Shown as installed once any dictionary of the pack is present
				Iterator<String> iter = p.words.iterator();
				while (iter.hasNext()) {
					String dictId = iter.next();
					if (DictManager.getInstance().containsDict(dictId)) {
						btn.setText(getString(R.string.text_instaled));
						btn.setEnabled(false);
						break;
					}
				}
			} else {
				// A state below 1 shows the percentage, such as "42%"; any other state shows the
				// installing text. Both cases leave the button disabled.
				if (download.state < 1) {
					btn.setText(download.progress + "%");
				} else {
					btn.setText(getString(R.string.text_installing));
				}
				btn.setEnabled(false);
			}
			btn.setTag(position);
			btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Button b = (Button) v;
					// Clicking an installed row only swaps in the redownload text. The next click
					// no longer matches that label, so it disables the button and starts the
					// download.
					if (b.getText().equals(getString(R.string.text_instaled))) {
						b.setText(getString(R.string.text_redownload));
					} else {
						v.setEnabled(false);
						int pos = (Integer) v.getTag();
						WordListEntry pack = packs[pos];

						Log.v("", "di: " + pack.title);
						startDownload(pack);
						b.setText(getString(R.string.text_starting));
					}

				}
			});

			return view;
		}
	}

	public void showPacks(WordListEntry[] packs, boolean save) {
		this.packs = packs;
		adapter = new HDAdapter(DownloadHDDictsActivity.this,
				R.layout.listview_item_dict_download, packs);
		listView.setAdapter(adapter);
		if (!isDestroyed()) {
			DictBoxApp.getInstance().addListener(this);
		}

	}

	private class HDListTask extends AsyncTask<String, Integer, String> {
		ProgressDialog dialog;
		WordListEntry[] packs;
		String lang;

		/**
		 * Runs on the background thread. Unlike the pack list, the response is a top-level JSON
		 * array, and each item gives title, download-url and an optional dict-ids array. It
		 * returns "success", "fail" for a null or empty response, or null when parsing throws.
		 */
		protected String fetchPacks(String... args) {
			String lang = args[0];
			this.lang = lang;
			String server = String.format(
					"/dictboxapp/offline_dicts.json?&lang=%s&hdonly=true", lang);
			String url = AppUtils.buildUrl(server);

			try {
				String responseStr = AppUtils.fetchOrNull(url);
				Log.d("text", "get Package :" + responseStr);
				if (responseStr != null && responseStr.equals("") == false) {
					JSONArray entries = new JSONArray(responseStr);
					packs = new WordListEntry[entries.length()];
					for (int i = 0; i < entries.length(); i++) {
						WordListEntry packEntry = new WordListEntry();
						JSONObject obj = entries.getJSONObject(i);
						packEntry.key = obj.getString("title");
						packEntry.title = obj.getString("download-url");
						// Defaulting to an empty list means getView's iterator never meets a null
						// when dict-ids is absent.
						packEntry.words = new ArrayList<String>();
						if (obj.has("dict-ids")) {
							JSONArray dict_ids = obj.getJSONArray("dict-ids");
							packEntry.words = AppUtils.jsonToList(dict_ids);
						}
						packs[i] = packEntry;
					}
					return "success";
				} else {
					return "fail";
				}

			} catch (Exception e) {
				return null;
			}

		}

		/**
		 * Runs on the UI thread. Any result but "success" offers a retry unless the screen is
		 * finishing. setCancelable(false) comes last, so only Try Again closes the dialog, and
		 * that starts a new task.
		 */
		protected void onPacksLoaded(String result) {
			dialog.dismiss();
			if (result != null && result.equals("success")) {
				showPacks(packs, true);
			} else {
				if (!isFinishing()) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							DownloadHDDictsActivity.this);
					builder.setTitle("Error");
					builder.setMessage("Can't connect to server. It requires internet connection to download dictionaries.");
					builder.setCancelable(true);
					builder.setPositiveButton("Try Again",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									loadPacks();
								}
							});
					builder.setCancelable(false);

					AlertDialog dialog = builder.create();
					dialog.show();
				}
			}
		}

		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(DownloadHDDictsActivity.this,
					"Loading...", "Please wait...");
			dialog.setCancelable(true);
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... words) {
			return fetchPacks(words);
		}

		@Override
		protected void onPostExecute(String result) {

			onPacksLoaded(result);

		}

	}

	private void loadPacks() {
		// A new task is built on each call, because an AsyncTask instance runs only once.
		AppUtils.executeParallel(new HDListTask(), new String[] { lang });
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		setContentView(R.layout.fragment_dicts_of_lang);
		listView = (ListView) findViewById(R.id.listViewDicts);
		hasDictionaries = false;

		// getExtras() is null when the intent has none. The resulting exception is caught, and
		// lang falls back to "en".
		try {
			lang = getIntent().getExtras().getString("HDLANG");
		} catch (Exception e) {
			lang = "en";
		}
		loadPacks();
	}

	@Override
	protected void onDestroy() {
		// Unregisters so the app stops calling back into a destroyed screen.
		DictBoxApp.getInstance().removeListener(this);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Passes straight through, so unlike the pack screen, back is never blocked here.
		return super.onKeyDown(keyCode, event);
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

	@Override
	public void onProgress(DownloadDictionaryTask downloadTask, int progress) {

		// Redraws only the row whose download URL equals the task's URL; other rows are untouched.
		for (WordListEntry e : packs) {
			if (e.title.equals(downloadTask.url)) {
				AppUtils.refreshListItem(listView, e);
				break;
			}
		}

	}

	@Override
	public void onDownloadDone(DownloadDictionaryTask downloadTask,
			boolean hasDictionaries) {
		this.hasDictionaries = hasDictionaries;
		// Rows are only rebound here; each row works out its installed state again through
		// containsDict.
		adapter.notifyDataSetChanged();

	}

	public void startDownload(WordListEntry di) {
		// The pack's title field is its download URL. This screen passes true, where the pack
		// screen passes false.
		DictBoxApp.getInstance().startDownload(di.title, true);
	}

}
