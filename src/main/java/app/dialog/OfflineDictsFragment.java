/*
 * Shows ML Kit translation language models as downloadable offline dictionaries. onCreateView
 * starts LoadDictsTask, which builds and sorts DictItem rows off the main thread and hands them as
 * an array to showDictionaries, which installs a DictAdapter. Each row's label comes from
 * WordbookManager's isPending and isModelDownloaded. Downloads go through
 * WordbookManager.downloadModel, and deletions go through ML Kit's RemoteModelManager followed by
 * WordbookManager.removeModel. The progressDialog field holds whichever dialog was shown last, for
 * loading or for deleting, so onDestroy can dismiss it.
 */
package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.google.mlkit.common.model.RemoteModelManager;
import com.google.mlkit.nl.translate.TranslateLanguage;
import com.google.mlkit.nl.translate.TranslateRemoteModel;

import app.dict.AppUtils;
import app.dict.WordbookManager;

import voice.translate.speak.translation.R;

/**
 * Lists every language from TranslateLanguage, sorted by display name. Each row can be downloaded, or
 * uninstalled after confirmation. Rows redraw on WordbookManager changes while the fragment is
 * started.
 */
public class OfflineDictsFragment extends Fragment implements WordbookManager.WordSyncListener {
	/**
	 * The array last passed to showDictionaries; the adapter indexes this same array by position.
	 */
	DictItem[] dicts;
	ListView dictListView;
	ProgressDialog progressDialog;
	DictAdapter adapter;
	/**
	 * Kept so onDestroy can cancel a load that is still running. A cancelled AsyncTask does not
	 * run onPostExecute, so no adapter is set on a destroyed view.
	 */
	LoadDictsTask loadTask;

	/**
	 * Shows a non-cancelable dialog, stored locally for the callbacks and in the field for
	 * onDestroy, then asks ML Kit's RemoteModelManager to delete the model for this language key.
	 * On success WordbookManager drops the model and the rows redraw before the dialog closes. On
	 * failure the dialog just closes and no row changes.
	 */
	final void deleteDictionary(String dictKey) {
		final ProgressDialog progressDialog = this.progressDialog = ProgressDialog.show(this.getActivity(), this.getString(R.string.text_deleting), this.getString(R.string.text_please_wait));
		progressDialog.setCancelable(false);
		TranslateRemoteModel model = new TranslateRemoteModel.Builder(dictKey).build();
		RemoteModelManager.getInstance().deleteDownloadedModel(model)
				.addOnSuccessListener(new OnSuccessListener() {
					public void onDeleteSuccess(Void result) {
						WordbookManager.getInstance().removeModel(dictKey);
						OfflineDictsFragment.this.adapter.notifyDataSetChanged();
						progressDialog.dismiss();
					}

					@Override
					public void onSuccess(Object result) {
						this.onDeleteSuccess((Void) result);
					}
				})
				.addOnFailureListener(new OnFailureListener() {
					@Override
					public void onFailure(Exception exception) {
						progressDialog.dismiss();
					}
				});
	}

	public void showDictionaries(DictItem[] dicts, boolean append) {
		// Skipped once the fragment is detached, because the adapter needs the activity as its
		// context and as the inflater source in getView. Each call replaces the adapter instead of
		// adding rows to it.
		if (this.getActivity() != null) {
			this.dicts = dicts;
			adapter = new DictAdapter(this.getActivity(), R.layout.listview_item_dict_offline_download, dicts);
			dictListView.setAdapter(adapter);
		}
	}

	/**
	 * The context must be an Activity, since getView casts it to get a layout inflater.
	 */
	public class DictAdapter extends ArrayAdapter {
		DictItem[] items;
		Context context;
		int layoutResId;

		public DictAdapter(Context context, int resource, DictItem[] items) {
			super(context, resource, items);
			this.items = items;
			this.layoutResId = resource;
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater layoutInflater = ((Activity) this.context).getLayoutInflater();
				convertView = layoutInflater.inflate(this.layoutResId, parent, false);
			}

			DictItem dictItem = this.items[position];
			String displayName = dictItem.displayName;
			TextView textView = (TextView) convertView.findViewById(R.id.textView);
			textView.setText(displayName);
			textView.setTag(dictItem);
			ProgressBar downloadProgressBar = (ProgressBar) convertView.findViewById(R.id.circle_view);
			ImageView downloadImageView = (ImageView) convertView.findViewById(R.id.imgDownload);
			Button downloadButton = (Button) convertView.findViewById(R.id.buttonDownload);
			// Rows are recycled, so every widget is first reset to the plain download state.
			// Without this, a reused view would keep another language's installing or installed
			// look.
			downloadButton.setText(OfflineDictsFragment.this.getString(R.string.text_download));
			downloadImageView.setImageResource(R.drawable.ic_action_download_dict);
			downloadProgressBar.setVisibility(View.GONE);
			downloadButton.setEnabled(true);
			downloadImageView.setEnabled(true);
			// Pending takes precedence over downloaded. While a download runs, the row shows
			// installing with both controls disabled, so none of the click branches can fire.
			if (WordbookManager.getInstance().isPending(dictItem.key)) {
				downloadButton.setText(OfflineDictsFragment.this.getString(R.string.text_installing));
				downloadProgressBar.setVisibility(View.VISIBLE);
				downloadImageView.setImageResource(R.drawable.ic_action_download_stop);
				downloadButton.setEnabled(false);
				downloadImageView.setEnabled(false);
			} else if (WordbookManager.getInstance().isModelDownloaded(dictItem.key)) {
				downloadButton.setText(OfflineDictsFragment.this.getString(R.string.text_instaled));
				downloadImageView.setImageResource(R.drawable.ic_action_download_done);
			}

			// The position tag lets the download branch fetch the row's item from the array again.
			downloadButton.setTag(position);
			downloadImageView.setTag(position);
			downloadImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					ImageView imageView = (ImageView) view;
					// The button label is the row state. Installed arms an uninstall by swapping
					// the label and icon, uninstall asks for confirmation, and any other label
					// starts a download. The armed state lasts only until the next redraw, which
					// resets labels from WordbookManager. These checks depend on the label strings
					// all being different.
					if (downloadButton.getText().equals(OfflineDictsFragment.this.getString(R.string.text_instaled))) {
						downloadButton.setText(OfflineDictsFragment.this.getString(R.string.text_uninstall));
						imageView.setImageResource(R.drawable.ic_action_trash);
					} else if (downloadButton.getText().equals(OfflineDictsFragment.this.getString(R.string.text_uninstall))) {
						DialogInterface.OnClickListener confirmDialogListener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
									// Returns the label to "installed" and redraws.
									case DialogInterface.BUTTON_NEGATIVE:
										downloadButton.setText(OfflineDictsFragment.this.getString(R.string.text_instaled));
										OfflineDictsFragment.this.adapter.notifyDataSetChanged();
										break;
									case DialogInterface.BUTTON_POSITIVE:
										OfflineDictsFragment.this.deleteDictionary(dictItem.key);
								}

							}
						};
						// Not cancelable, so the prompt closes only through Yes or No; only Yes
						// deletes.
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(OfflineDictsFragment.this.getActivity());
						alertDialogBuilder.setMessage("Are you sure to uninstall '" + dictItem.displayName + "'?").setPositiveButton(OfflineDictsFragment.this.getString(R.string.yes), confirmDialogListener).setNegativeButton(OfflineDictsFragment.this.getString(R.string.no), confirmDialogListener).setCancelable(false).show();
					} else {
						// Checked before disabling, so without a network the row stays clickable
						// and nothing starts.
						if (!AppUtils.isNetworkAvailable()) {
							Toast.makeText(OfflineDictsFragment.this.getActivity(), "Download data requires an internet connection", Toast.LENGTH_SHORT).show();
							return;
						}

						// Disabling the tapped image keeps a quick second tap from starting the
						// same download again before the row redraws.
						view.setEnabled(false);
						int position = (Integer) view.getTag();
						DictItem dictItem = items[position];
						OfflineDictsFragment.this.startDownload(dictItem);
						// Shown until the next redraw. From then on isPending drives the
						// "installing" state.
						downloadButton.setText(OfflineDictsFragment.this.getString(R.string.text_starting));
						imageView.setImageResource(R.drawable.ic_action_download_stop);
						downloadProgressBar.setVisibility(View.VISIBLE);
					}

				}
			});
			return convertView;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_dicts_of_lang, container, false);
		this.dictListView = (ListView) rootView.findViewById(R.id.listViewDicts);
		// A fresh task is started for each view creation; the list fills only when that task
		// finishes.
		this.loadTask = new LoadDictsTask();
		this.loadTask.execute(new String[0]);
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (this.loadTask != null) {
			this.loadTask.cancel(true);
		}

		// Closes a loading or deleting dialog that is still showing, so it does not outlive the
		// fragment.
		if (this.progressDialog != null && this.progressDialog.isShowing()) {
			this.progressDialog.dismiss();
		}

	}

	@Override
	public void onStart() {
		super.onStart();
		WordbookManager.getInstance().addListener(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		WordbookManager.getInstance().removeListener(this);
	}

	/**
	 * Left empty; rows here refresh only through onModelsChanged.
	 */
	@Override
	public void onModelDownloaded(String language) {
	}

	@Override
	public void onDownloadFailed(String language) {
	}

	/**
	 * Hands the language key to WordbookManager; this fragment tracks no progress itself.
	 */
	public void startDownload(DictItem dictItem) {
		WordbookManager.getInstance().downloadModel(dictItem.key);
	}

	@Override
	public void onModelsChanged() {
		// Redraws rows so their labels follow WordbookManager's download and install state. Before
		// the list has loaded there are no rows yet.
		if (this.adapter != null) {
			this.adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	// Saves no instance state.
	@Override
	public void onSaveInstanceState(Bundle outState) {
	}

	public class LoadDictsTask extends AsyncTask {
		List dictItems;

		/**
		 * Ignores params. It makes one DictItem per ML Kit language code, with its locale display
		 * name and order -1, then sorts them by display name through DictItem.compareTo. It
		 * returns null, and the rows reach populateDicts through the dictItems field.
		 */
		protected String loadDictItems(String... params) {
			this.dictItems = new ArrayList();
			List<String> dictKeys = TranslateLanguage.getAllLanguages();
			for (String dictKey : dictKeys) {
				String displayName = AppUtils.getLocaleDisplayName(dictKey);
				DictItem dictItem = OfflineDictsFragment.this.new DictItem(dictKey, displayName, -1);
				this.dictItems.add(dictItem);
			}

			Collections.sort(this.dictItems);
			return null;
		}

		/**
		 * Runs on the main thread once loading ends. It closes the loading dialog opened in
		 * onPreExecute and copies the list into the array form that DictAdapter takes.
		 */
		protected void populateDicts(String result) {
			super.onPostExecute(result);
			OfflineDictsFragment.this.progressDialog.dismiss();
			DictItem[] dictItemArray = new DictItem[this.dictItems.size()];
			for (int index = 0; index < this.dictItems.size(); ++index) {
				dictItemArray[index] = (DictItem) this.dictItems.get(index);
			}

			OfflineDictsFragment.this.showDictionaries(dictItemArray, true);
		}

		@Override
		protected void onPreExecute() {
			OfflineDictsFragment.this.progressDialog = ProgressDialog.show(OfflineDictsFragment.this.getActivity(), OfflineDictsFragment.this.getString(R.string.text_loading), OfflineDictsFragment.this.getString(R.string.text_please_wait));
			// Cancelable, so the user may close the loading dialog. No cancel listener is set, so
			// the load keeps running and the list still appears.
			OfflineDictsFragment.this.progressDialog.setCancelable(true);
			super.onPreExecute();
		}

		@Override
		protected Object doInBackground(Object[] params) {
			// onCreateView executes with a String[], which arrives as the raw varargs array, so
			// the cast back to String[] holds.
			return this.loadDictItems((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			this.populateDicts((String) result);
		}
	}

	/**
	 * Sorted only by displayName; order is stored but plays no part in comparison. compareTo casts
	 * its argument, so comparing with anything other than a DictItem throws ClassCastException.
	 */
	class DictItem implements Comparable {
		public String key;
		public Integer order;
		public String displayName;

		public DictItem(String dictKey, String displayName, Integer order) {
			this.key = dictKey;
			this.displayName = displayName;
			this.order = order;
		}

		public int compareByName(DictItem other) {
			return this.displayName.compareTo(other.displayName);
		}

		@Override
		public int compareTo(Object other) {
			return this.compareByName((DictItem) other);
		}
	}
}
