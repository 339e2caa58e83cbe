/*
 * Lists the dictionaries offered for one language and lets the user download, uninstall or watch
 * the progress of each. onCreateView reads the language code from the hosting
 * DictsManagerActivity. An empty code sends the user to the language list once; otherwise
 * LoadDictsTask fetches a JSON array and turns it into WordListEntry rows for showDicts. showDicts
 * binds DictsAdapter and registers the fragment for download callbacks. In each row, the button
 * and the icon step through a state machine keyed on the button caption (download, installed,
 * uninstall with confirmation). The onProgress and onDownloadDone callbacks redraw rows from the
 * running task and DictManager's state.
 */
package com.dalvifen.dictbox;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.Locale;

import app.dict.AppUtils;
import app.dict.DictManager;
import app.dict.WordListEntry;

import org.json.JSONArray;
import org.json.JSONObject;

import rjsv.circularview.CircleView;

import voice.translate.speak.translation.R;

public class DictsOfLangFragment extends Fragment implements DownloadDictionaryTask.DownloadListener
{
	
	ListView listView;
	ProgressDialog progressDialog;
	LoadDictsTask loadTask; 
	DictsAdapter adapter;
	/**
	 * Language whose dictionaries are listed; empty means none has been chosen yet, which makes
	 * onCreateView navigate away instead of loading.
	 */
	String langCode = "";
	/**
	 * Rows last bound; onProgress searches them by download URL to find the row to redraw.
	 */
	WordListEntry[] dicts;
	public static interface NavigationListener
	{
		public void onNavigationRequested();
	}
    public NavigationListener listener;
    
	/**
	 * Passed to the dictionaries URL builder, and saved and restored with the language code.
	 */
	boolean hdOnly;
    
	public DictsOfLangFragment() {
	}

	/**
	 * Limits the jump to the language list to once per instance; if the view is created again with
	 * the code still empty, the fragment pops the back stack or finishes the activity instead of
	 * navigating again.
	 */
	boolean navigated = false;
	/**
	 * Called from parseDicts on the UI thread with the parsed rows, or with an empty array on
	 * failure; succeed is not read. Returns early when detached, because the adapter needs the
	 * activity as its context. Registering the listener only here means download callbacks start
	 * once a list exists.
	 */
	public void showDicts(WordListEntry[] entries, boolean succeed)
	{
		if (this.getActivity() == null) return;
		
		this.dicts = entries;
		adapter = new DictsAdapter(getActivity(), R.layout.listview_item_dict_download, entries);
		listView.setAdapter(adapter);
		DictBoxApp.getInstance().addListener(this);
	}

	/**
	 * Binds each WordListEntry to a row with a title, a button, an icon and a circular progress
	 * view; the button caption doubles as the row's state for both click listeners.
	 */
	public class DictsAdapter extends ArrayAdapter
	{
		WordListEntry[] dicts;
		int layoutRes;
		Context context;
		public DictsAdapter(Context context, int resource, WordListEntry[] objects) 
		{
			super(context, resource, objects);
			dicts = objects;
			layoutRes = resource;
			this.context = context;
		}
	    
		 
		
		/**
		 * Resets every widget to the download state first, because recycled views keep the
		 * previous row's look. If a task is running for the entry's URL, the row shows progress or
		 * installing and disables both controls. Otherwise the row shows installed when any one of
		 * the entry's dictionary ids is known to DictManager.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			View view;

			if (convertView == null) {
				LayoutInflater inflater = ((Activity)this.context).getLayoutInflater();
		
				view = inflater.inflate(this.layoutRes, parent, false);
			}
			else
			{
				view = convertView;
			}

			WordListEntry entry = dicts[position];

			String li = entry.title;

			TextView tv = (TextView)view.findViewById(R.id.textView);
	        
	        tv.setText(li);
	        
	        tv.setTag(entry);

	    	// Null means nothing is downloading or installing for this row's URL.
	    	DownloadDictionaryTask task = DictBoxApp.getInstance().findDownload(entry.downloadUrl);
	        	
	    	CircleView  circleView = (CircleView) view.findViewById(R.id.circle_view);
	    	ImageView imgDl = (ImageView)view.findViewById(R.id.imgDownload);
	    	Button button = (Button)view.findViewById(R.id.buttonDownload);
	    	
	    	String caption = getString(R.string.text_download); 
	    	int icon = R.drawable.ic_action_download_dict;
	    	
	    	button.setText(caption);
	    	imgDl.setImageResource(icon);
			circleView.setProgressValue(0);
			circleView.setVisibility(View.GONE);
			button.setEnabled(true);
			imgDl.setEnabled(true);
	        if (task == null)
	        {
	        	// check if installed
	        	
	        	for(String dictName: entry.words)
	        	{
	        		if (DictManager.getInstance().containsDict(dictName))
	        		{

	        			caption = getString(R.string.text_instaled);
	        			icon = R.drawable.ic_action_download_done;
	        			
	        			button.setText(caption);
	        			imgDl.setImageResource(icon);
	        			break;
	        		}
	        	}
	        }
	        else
	        {
	        	// download or installation in progress
	        	circleView.setVisibility(View.VISIBLE);
	        	icon = R.drawable.ic_action_download_stop;
	        	imgDl.setImageResource(icon);

	
	        	// A state below 1 is shown as download progress, e.g. progress 42 gives the
	        	// caption "42%" and fills the circle to 42; any other state shows the installing
	        	// caption with a full circle.
	        	if (task.state < 1)
	        	{
	        		caption = task.progress + "%";
    	        	button.setText(caption);

		        	circleView.setProgressValue(task.progress);
	        	}
	        	else
	        	{
	        		caption = getString(R.string.text_installing);
    	        	button.setText(caption);

		        	circleView.setProgressValue(100);
	        	}
	        	button.setEnabled(false);
				imgDl.setEnabled(false);
	        }

	        // The position tag lets the click listeners find the entry in dicts again.
	        button.setTag(position);
	        button.setOnClickListener(new InstallButtonListener(this, button, imgDl, entry));
	        
	        imgDl.setTag(position);
	        imgDl.setOnClickListener(new ProgressButtonListener(this, button, entry, circleView));
	     
	 
	        return view;
		}

		/**
		 * Acts on the current caption: installed switches the row to an uninstall prompt with a
		 * trash icon, uninstall asks for confirmation, and any other caption starts the download.
		 * Captions are compared with the localized strings, so they must match exactly what
		 * getView set.
		 */
		class InstallButtonListener implements View.OnClickListener
		{
			final ImageView icon;
			final DictsAdapter dictsAdapter;
			final Button button;
			final WordListEntry entry;
			InstallButtonListener(DictsAdapter dictsAdapter, Button button, ImageView icon, WordListEntry entry) {
				this.dictsAdapter = dictsAdapter;
				this.button = button;
				this.icon = icon;
				this.entry = entry;
			}
			@Override
			public void onClick(View v) 
			{
				
				if (button.getText().equals(getString(R.string.text_instaled)))
    			{
					String caption = getString(R.string.text_uninstall);
		        	int icon = R.drawable.ic_action_trash;
		        	button.setText(caption);
		        	this.icon.setImageResource(icon);
			     }
    			else if (button.getText().equals(getString(R.string.text_uninstall)))
    			{
    				DialogInterface.OnClickListener deleteDialogListener = new DeleteDialogListener(this);
	    	        AlertDialog.Builder deleteDialogBuilder = new AlertDialog.Builder(getActivity())
					.setMessage(getString(R.string.msg_confirm_delete_items) + entry.title + "'?")
					.setPositiveButton(getString(R.string.yes), deleteDialogListener)
					.setNegativeButton(getString(R.string.no), deleteDialogListener)
					.setCancelable(false);
	    	        
	    	        deleteDialogBuilder.show();
			     }
    			else
    			{
    				// Logs the first dictionary id, or "unknown" when the entry lists none.
    				DictBoxApp.logSelectContent("downloaddict", entry.words.size() > 0 ? entry.words.get(0) : "unknown", "");
    				
    				
    				// Disabling the tapped view stops a second tap before the next redraw, in
    				// which getView disables the controls for the running task.
    				View B = (View)v; 
	    			B.setEnabled(false);
	    			
	    			int pos = (Integer)B.getTag();
    				WordListEntry di = this.dictsAdapter.dicts[pos];
    				
	        		Log.v("", "di: " + di.downloadUrl);
	        		startDownload(di);
	        		
	        		String caption = getString(R.string.text_starting);
	        	
	        		button.setText(caption);
	        		DictBoxApp.getInstance().showFullAdDefault(true);

    			}

			}
			/**
			 * Yes removes the dictionaries and shows the download caption; No puts back the
			 * installed caption. Both then rebind the list.
			 */
			class DeleteDialogListener implements DialogInterface.OnClickListener
			{
				final InstallButtonListener installListener;

				DeleteDialogListener(InstallButtonListener installListener) {
					this.installListener = installListener;
				}
	    	        @Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which){
						case DialogInterface.BUTTON_POSITIVE:
							
							
							// Every dictionary id of the entry is deleted, since any one of them
							// shows the row as installed.
		        	        for (String di : installListener.entry.words)
		        	        {
		        	        	DictManager.getInstance().deleteDict(di);
		        	        }
	        	        	String caption = getString(R.string.text_download);
	        	        	this.installListener.button.setText(caption);

	        	        	// Rebinding reruns getView, which rechecks DictManager, so the row
	        	        	// shows whatever was really removed.
	        	        	adapter.notifyDataSetChanged();
						  	break;
						case DialogInterface.BUTTON_NEGATIVE:
				        	String installedCaption = getString(R.string.text_instaled);
	        	        	this.installListener.button.setText(installedCaption);

				        	adapter.notifyDataSetChanged();
							break;
						}
				    }

			}
		}

		
		/**
		 * Same caption-driven steps as InstallButtonListener, started from the icon. A new
		 * download also switches the icon to stop and shows the circle at once, before the first
		 * progress callback arrives.
		 */
		class ProgressButtonListener implements View.OnClickListener
		{
			final Button button;
			final CircleView circleView;
			final DictsAdapter dictsAdapter;
			final WordListEntry entry;
			ProgressButtonListener(DictsAdapter dictsAdapter, Button button, WordListEntry entry, CircleView circle) {
				this.dictsAdapter = dictsAdapter;
				this.button = button;
				this.entry = entry;
				this.circleView = circle;
			}
			
			@Override
			public void onClick(View v) 
			{
				ImageView sender = (ImageView)v;

	        	if (this.button.getText().equals(getString(R.string.text_instaled)))
    			{
					String caption = getString(R.string.text_uninstall);
		        	int icon = R.drawable.ic_action_trash;
		        	this.button.setText(caption);
		        	sender.setImageResource(icon);
			     }
    			else if (this.button.getText().equals(getString(R.string.text_uninstall)))
    			{
    				DialogInterface.OnClickListener deleteDialogListener = new DeleteWithProgressDialogListener(this);
	    	        AlertDialog.Builder deleteDialogBuilder = new AlertDialog.Builder(getActivity())
					.setMessage("Are you sure to uninstall '" + entry.title + "'?")
					.setPositiveButton(getString(R.string.yes), deleteDialogListener)
					.setNegativeButton(getString(R.string.no), deleteDialogListener)
					.setCancelable(false);
	    	        
	    	        deleteDialogBuilder.show();
			     }
    			else
    			{

    				DictBoxApp.logSelectContent("downloaddict", entry.words.size() > 0 ? entry.words.get(0) : "unknown", "");
    				
    				View B = (View)v; 
	    			B.setEnabled(false);
	    			
	    			int pos = (Integer)B.getTag();
    				WordListEntry di = this.dictsAdapter.dicts[pos];
    				
	        		Log.v("", "di: " + di.downloadUrl);
	        		startDownload(di);
	        		
	        		String caption = getString(R.string.text_starting);
	        		
	        		button.setText(caption);

                    int icon = R.drawable.ic_action_download_stop;
                    sender.setImageResource(icon);
	        		this.circleView.setVisibility(View.VISIBLE);
                    DictBoxApp.getInstance().showFullAdDefault(true);
                    DictBoxApp.logEvent("download_dict", 1.0);

    			}
	        	
			}
			/**
			 * Confirms or cancels an uninstall started from the icon, with the same outcomes as
			 * DeleteDialogListener.
			 */
			class DeleteWithProgressDialogListener implements DialogInterface.OnClickListener {
				final ProgressButtonListener progressListener;

				DeleteWithProgressDialogListener(ProgressButtonListener progressListener) {
					this.progressListener = progressListener;
				}
	    	        @Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which){
						case DialogInterface.BUTTON_POSITIVE:
							
		        	        for (String di : progressListener.entry.words)
		        	        {
		        	        	DictManager.getInstance().deleteDict(di);
		        	        }
	        	        	String caption = getString(R.string.text_download);
	        	        	progressListener.button.setText(caption);
	        	        	adapter.notifyDataSetChanged();
						  	break;
						case DialogInterface.BUTTON_NEGATIVE:
				        	String installedCaption = getString(R.string.text_instaled);
				        	progressListener.button.setText(installedCaption);
				        	adapter.notifyDataSetChanged();
							break;
						}
				    }

			}			
		}
		
	}
	 
	
	/**
	 * Rebinds the whole list whatever the outcome, so the finished row shows installed or
	 * download, depending on DictManager and on the task lookup.
	 */
	@Override
	public void onDownloadDone(DownloadDictionaryTask task, boolean succeed) {
		adapter.notifyDataSetChanged();
		
	}	
	
	/**
	 * Redraws only the first row whose download URL equals the task's URL; other rows are left
	 * alone.
	 */
	@Override
    public void onProgress(DownloadDictionaryTask task, int progress)
   {

    	Log.v("", "url: " + task.url);
    	Log.v("", "progress: " + progress);


		for(WordListEntry entry: dicts)
		{
			if (entry.downloadUrl.equals(task.url))
			{
				AppUtils.refreshListItem(listView, entry);
				break;
			}
		}
    }


	/**
	 * Restores the values written by onSaveInstanceState; this runs after onCreateView has already
	 * read the code from the activity.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.v("", "DictsOfLangs" + langCode);
		if (savedInstanceState!=null)
		{
			langCode = savedInstanceState.getString("mLangCode");
			hdOnly = savedInstanceState.getBoolean("hdonly");
		}
		
		
		super.onActivityCreated(savedInstanceState);
	}
	
	/**
	 * Sets the activity title to the English name of the language, e.g. "de" gives "German". The
	 * default locale is swapped only around the lookup and then put back. Any exception is
	 * swallowed, and the title is left unchanged.
	 */
	private void applyLocaleTitle()
	{
		try
		{
			Locale prev = 	Locale.getDefault();

			
			Locale cl = new Locale(langCode);
		Locale.setDefault(cl);
		String langLabel = cl.getDisplayName(Locale.US);
		
		
   	    getActivity().setTitle(langLabel);
       	Locale.setDefault(prev);
       	
		}
		catch(Exception ex)
		{
		}
	}
	/**
	 * The cast requires the host to be DictsManagerActivity; the fragment switches the host's menu
	 * to its own and forces the menu to be rebuilt.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{

        DictBoxApp.logEvent("dicts_of_lang_fragment_create", 1.0);

        DictsManagerActivity activity = (DictsManagerActivity)getActivity();
        activity.menuRes = R.menu.dicts_of_lang_menu;
        activity.supportInvalidateOptionsMenu();
        
		langCode = activity.getLangCode();
		
		if (langCode == null) langCode = "";
		
		applyLocaleTitle();
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.fragment_dicts_of_lang, container, false);
		listView = (ListView)rootView.findViewById(R.id.listViewDicts);

		// No language chosen: the first time, ask the listener to show the language list; after
		// that, leave this screen.
		if (langCode.equals(""))
		{
			if (listener != null && !navigated)
			{
				listener.onNavigationRequested();
				navigated = true;
			}
			else
			{
				// Pops back to the previous screen if there is one, otherwise closes the activity.
				FragmentManager fm = this.getFragmentManager();
		        
		        int bsc = fm.getBackStackEntryCount();
		        
		        if (bsc > 0)
		        {
		        	fm.popBackStack();
		        }
		        else
		        {
		        	this.getActivity().finish();

		        }
			}
		}
		else
		{
			// The language code is the task's only parameter.
			loadTask = new LoadDictsTask();
			loadTask.execute(new String[]{langCode});
		}
				
		
		
		return rootView;
	}
	
	/**
	 * onPreExecute shows a cancelable progress dialog on the UI thread, doInBackground fetches the
	 * list, and onPostExecute hands the text to parseDicts, which dismisses the dialog.
	 */
	public class LoadDictsTask extends AsyncTask{

        @Override
        protected Object doInBackground(Object[] params) {
            return loadInBackground((String[]) params);
        }

        @Override
        protected void onPostExecute(Object  json) {
            parseDicts((String)json);
        }

        /**
         * params[0] is the language code. Any exception gives null, which new JSONArray then
         * rejects, so parseDicts reports it as a connection failure.
         */
        protected String loadInBackground(String[] params)
        {

            String url = DictBoxApp.getOfflineDictsUrl(params[0], hdOnly);
            Log.d("text","offline dicts: " + url);
            try
            {
                String resule = AppUtils.fetchOrNull(url);
                return resule;
            }
            catch (Exception e)
            {

                e.printStackTrace();
                return null;
            }
        }

        /**
         * Each item needs id, title and download-url. When dict-ids is present it replaces the
         * single id, e.g. id "a" with dict-ids ["a","b"] gives words [a, b]. A missing key or bad
         * JSON anywhere drops the whole list: an empty list is shown, plus an alert if still
         * attached.
         */
        protected void parseDicts(String result)
        {
            super.onPostExecute(result);
                progressDialog.dismiss();



            try {

                JSONArray jArr = new JSONArray(result);

                WordListEntry[] entries = new WordListEntry[jArr.length()];
                for(int i = 0; i < jArr.length(); i++){

                    WordListEntry entry = new WordListEntry();
                    JSONObject jitem = jArr.getJSONObject(i);
                    entry.words = new ArrayList<String>();
                    entry.words.add(jitem.getString("id"));
                    entry.title = jitem.getString("title");
                    entry.downloadUrl = jitem.getString("download-url");

                    if (jitem.has("dict-ids"))
                    {
                        JSONArray words = jitem.getJSONArray("dict-ids");
                        entry.words = AppUtils.jsonToList(words);
                    }

                    entries[i] = entry;
                }

                showDicts(entries, true);
            } catch (Exception e) {

                e.printStackTrace();
                showDicts(new WordListEntry[0], false);
                if (getActivity() != null)
                    AppUtils.showAlert(getActivity(), null, getString(R.string.msg_connect_fail));
            }
        }

        @Override
        protected void onPreExecute() {

            progressDialog = ProgressDialog.show(getActivity(), getString(R.string.text_loading),
                    getString(R.string.text_please_wait));


            progressDialog.setCancelable(true);

            super.onPreExecute();
        }

    }

	/**
	 * Stops download callbacks, cancels a pending load and closes its dialog, so nothing touches
	 * this fragment after it is gone.
	 */
	@Override
	public void onDestroy() {
	    super.onDestroy();
	    DictBoxApp.getInstance().removeListener(this);
	    Log.d("text","fragment destroy");
	    
	    if (loadTask != null)
	    	loadTask.cancel(true);
	    
	    if (progressDialog!=null && progressDialog.isShowing())
	        progressDialog.dismiss();
	    }

	/**
	 * Keeps the code and flag for onActivityCreated after recreation.
	 */
	@Override
	    public void onSaveInstanceState(Bundle outState) {
			outState.putString("mLangCode", langCode);
		    outState.putBoolean("hdonly", hdOnly);
			Log.v("", "onSaveInstanceState" + langCode);
		}

	public void startDownload(WordListEntry di) 
	{
		
		DictBoxApp.getInstance().startDownload(di.downloadUrl, true);
	}




	/**
	 * The listener is set by the activity when it creates the fragment; it is not part of the
	 * saved state.
	 */
	public void setListener(NavigationListener listener) {
		this.listener = listener;
	}
	
}
