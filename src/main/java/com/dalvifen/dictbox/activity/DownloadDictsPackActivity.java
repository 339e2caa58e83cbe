/*
 * Lists dictionary packs fetched from the server for the device's language and lets the user
 * download one. onCreate starts PackListTask, which parses the list in the background and hands it
 * to showPacks. Only after that is the screen registered with the app as a download listener. Each
 * row's button reflects the app's running download for that pack's URL, and onProgress and
 * onDownloadDone refresh the rows as downloads advance. The back key is swallowed until a download
 * reports dictionaries; the dictionaries are then reloaded and the screen closes.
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
import android.widget.Toast;

import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.DownloadDictionaryTask;

import app.dict.AppUtils;
import app.dict.BannerAdActivity;
import app.dict.DictManager;
import app.dict.WordListEntry;

import org.json.JSONArray;
import org.json.JSONObject;

import voice.translate.speak.translation.R;

public class DownloadDictsPackActivity extends BannerAdActivity implements
		DownloadDictionaryTask.DownloadListener {
	PackAdapter adapter;
	ListView listView;
	/**
	 * Parsed packs, where key is the shown title and title is the download URL. It stays null
	 * until the list loads, and onProgress walks it.
	 */
	WordListEntry[] packs;
	/**
	 * Set only by onDownloadDone; while it is false, onKeyDown consumes the back key with a toast.
	 */
	boolean hasDictionaries;

	public class PackAdapter extends ArrayAdapter<Object> {

		int layoutId;
		Context context;
		protected LayoutInflater inflater;
		WordListEntry[] packs;

		public PackAdapter(Context context, int resource, WordListEntry[] packs) {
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
			// Matched by URL, because p.title holds the pack's download URL. A running download
			// turns the button into a disabled label: a state below 1 shows the percentage, such
			// as "42%", and any other state shows the installing text.
			DownloadDictionaryTask download = DictBoxApp.getInstance()
					.findDownload(p.title);

			Button btn = (Button) view.findViewById(R.id.buttonDownload);
			btn.setText(getString(R.string.text_download));
			btn.setEnabled(true);
			if (download != null) {
				if (download.state < 1) {
					btn.setText(download.progress + "%");
				} else {
					btn.setText(getString(R.string.text_installing));
				}
				btn.setEnabled(false);
			} else {
				// With no download running, every row reads as installed once any download has
				// reported dictionaries, since hasDictionaries is one flag for the whole screen.
				if (hasDictionaries) {
					btn.setText(getString(R.string.text_instaled));
					btn.setEnabled(false);
				}
			}
			// The position tag lets the click listener find its pack. Because convertView is
			// reused, the tag, text and enabled state are reset on every bind.
			btn.setTag(position);
			btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Button b = (Button) v;
					// A first click on an installed row only swaps in the redownload text. Since
					// the label no longer matches, a second click starts the download.
					if (b.getText().equals(getString(R.string.text_instaled))) {
						b.setText(getString(R.string.text_redownload));
					} else {
						// Disabled at once so further taps do nothing until the adapter rebinds
						// the row from the app's download state.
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
		adapter = new PackAdapter(DownloadDictsPackActivity.this,
				R.layout.listview_item_dict_download, packs);
		listView.setAdapter(adapter);
		// Registering waits until packs and the adapter exist, because onProgress and
		// onDownloadDone use both. A screen destroyed meanwhile is not registered.
		if (!isDestroyed()) {
			DictBoxApp.getInstance().addListener(this);
		}

	}

	private class PackListTask extends AsyncTask<String, Integer, String> {
		ProgressDialog dialog;
		WordListEntry[] packs;
		String lang;

		/**
		 * Runs on the background thread. It expects a JSON object whose "packs" field holds an
		 * array of objects with title and url. It returns "success" with packs filled, "fail" when
		 * that field is missing or empty, and null when fetching or parsing throws.
		 */
		protected String fetchPacks(String... args) {
			String lang = args[0];
			this.lang = lang;
			String server = String
					.format("/dictboxapp/dict_packs.json?&lang=%s", lang);
			String url = AppUtils.buildUrl(server);

			try {
				String responseStr = AppUtils.fetchOrNull(url);
				JSONObject response = new JSONObject(responseStr);
				String entriesJson = response.optString("packs");
				Log.d("text", "get Package :" + responseStr);
				if (entriesJson != null && entriesJson.equals("") == false) {
					JSONArray entries = new JSONArray(entriesJson);
					packs = new WordListEntry[entries.length()];
					for (int i = 0; i < entries.length(); i++) {
						WordListEntry packEntry = new WordListEntry();
						JSONObject obj = entries.getJSONObject(i);
						packEntry.key = obj.getString("title");
						packEntry.title = obj.getString("url");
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
		 * Runs on the UI thread. Any result but "success" shows a retry dialog unless the screen
		 * is finishing. The later setCancelable(false) overrides the earlier true, so only Try
		 * Again closes it, and that starts a fresh PackListTask.
		 */
		protected void onPacksLoaded(String result) {
			dialog.dismiss();
			if (result != null && result.equals("success")) {
				showPacks(packs, true);
			} else {
				if (!isFinishing()) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							DownloadDictsPackActivity.this);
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
			dialog = ProgressDialog.show(DownloadDictsPackActivity.this,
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

	/**
	 * Each call builds a new task, because an AsyncTask instance can run only once.
	 */
	private void loadPacks() {
		String deviceLanguageCode = DictBoxApp.getInstance()
				.getLanguageCode();
		AppUtils.executeParallel(new PackListTask(),
				new String[] { deviceLanguageCode });
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		setContentView(R.layout.fragment_dicts_of_lang);
		listView = (ListView) findViewById(R.id.listViewDicts);
		hasDictionaries = false;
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
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			if (!hasDictionaries) {
				Toast.makeText(this,
						"No dictionaries available. Download the package first.",
						Toast.LENGTH_LONG).show();
				return true;
			}
		}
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

		// Only the row whose pack URL equals the task's URL is redrawn. A URL absent from the list
		// changes nothing.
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
		// Rebinds every row so the buttons pick up the new hasDictionaries value before the screen
		// either closes or shows the error.
		adapter.notifyDataSetChanged();
		if (hasDictionaries) {
			// On success the dictionary order is reset and the default extra-dictionaries folder
			// is reloaded before finish() closes the screen.
			DictManager.getInstance().resetDictOrders();
			String dir = DictManager.getDefaultExtraDictsDir();

			DictManager.getInstance().loadDictsFromDir(dir, true);
			finish();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Error");
			builder.setMessage("Downloading failed. Check your internet connection.");
			builder.setCancelable(true);
			builder.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {

						}
					});

			AlertDialog dialog = builder.create();
			dialog.show();
		}

	}

	/**
	 * The pack's title field carries the download URL. This screen passes false, where the HD
	 * screen passes true.
	 */
	public void startDownload(WordListEntry di) {
		DictBoxApp.getInstance().startDownload(di.title, false);
	}

}
