/*
 * Shows the languages that have offline dictionaries and reports the one the user taps to the host
 * activity. onCreateView sets the title, takes the activity as its LanguageSelectListener and
 * starts LoadLanguagesTask only once per instance. The task fetches a JSON array, turns it into
 * RowItems and binds them through showLanguages. A tap passes the language id to the listener,
 * which stores it, then pops the back stack so the previous screen reads the new code.
 */
package com.dalvifen.dictbox;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.adapter.RowArrayAdapter;
import app.dict.AppUtils;
import app.dict.RowItem;

import org.json.JSONArray;
import org.json.JSONObject;

import voice.translate.speak.translation.R;

public class LanguagesFragment extends Fragment 
{
	
	private ListView listView;
	ProgressDialog progressDialog;
	LoadLanguagesTask loadTask; 
	
	private RowArrayAdapter adapter;
	private LanguageSelectListener listener;
	

	/**
	 * Returns early when detached, because the adapter needs the activity as its context.
	 */
	public void showLanguages(RowItem[] itms)
	{
		if (this.getActivity() == null) return;
		
		adapter = new RowArrayAdapter(getActivity(), R.layout.listview_item_simplerow, itms);
		listView.setAdapter(adapter);
	}

	public class LoadLanguagesTask extends AsyncTask{

		@Override
		protected Object doInBackground(Object[] params) {
			return loadInBackground((Void[]) params);
		}

		@Override
		protected void onPostExecute(Object  json) {
			parseLanguages((String)json);
		}
		
		/**
		 * Any exception gives null, which parseLanguages then fails to parse and reports as a
		 * connection failure.
		 */
		protected String loadInBackground(Void... params) 
		{

			String url = DictBoxApp.getLangsWithOfflineDictsUrl();
			
			try 
			{
				return AppUtils.fetchOrNull(url);
			} 
			catch (Exception e) 
			{
				
				e.printStackTrace();
				return null;
			}
		}
		
		/**
		 * Each item needs id, english-name and native-name; the row shows the English name and
		 * keys on the id. One bad item replaces the whole list with an empty one and an alert.
		 */
		protected void parseLanguages(String result) 
		{
			super.onPostExecute(result);
			progressDialog.dismiss();
			
	
			
			try {

				JSONArray jArr = new JSONArray(result);
				
				RowItem[] itms = new RowItem[jArr.length()];
				for(int i = 0; i < jArr.length(); i++){

					JSONObject jObj = jArr.getJSONObject(i);
					RowItem itm = new RowItem();
					itm.id = jObj.getString("id");
					itm.englishName = jObj.getString("english-name");
					itm.nativeName = jObj.getString("native-name");
					itm.title = itm.englishName;
					itm.key = itm.id;
					itms[i] = itm;

				}
				
				showLanguages(itms);

			} catch (Exception e) {

				e.printStackTrace();
				showLanguages(new RowItem[0]);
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
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{

		getActivity().setTitle(getString(R.string.activity_dict_langs));
		
		setListener((LanguageSelectListener)getActivity());
		
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.fragment_dicts, container, false);
		
		listView = (ListView)rootView.findViewById(R.id.listViewDicts);

        DictsManagerActivity activity = (DictsManagerActivity)getActivity();
        activity.menuRes = R.menu.empty_menu;
        activity.supportInvalidateOptionsMenu();

		// Keeping the task on the instance means a recreated view reuses the adapter instead of
		// fetching again.
		if (loadTask == null)
		{
			loadTask = new LoadLanguagesTask();
			loadTask.execute(new Void[0]);
		}
		else
		{
			// A recreated view shows the languages already loaded.
			listView.setAdapter(adapter);
		}
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{

				RowItem itm = (RowItem)parent.getItemAtPosition(position);
		        Log.v("", "itm: " + itm.id);	
		        if (listener != null)
		        {
		        	listener.onLanguageSelected(itm.id);

                    // Pops the back stack so the previous screen returns and picks up the code
                    // just stored.
                    FragmentManager fm = getFragmentManager();
                    fm.popBackStack();
		        } 
		        
			}
			   
		});    		
		return rootView;
	}

	/**
	 * Cancels a pending load and closes its dialog so nothing is shown after the fragment is gone.
	 */
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		if (loadTask != null)
			loadTask.cancel(true);
		
		if (progressDialog!=null && progressDialog.isShowing())
			progressDialog.dismiss();
	}

	public static interface LanguageSelectListener
	{
		public void onLanguageSelected(String languageId);
	}

	public void setListener(LanguageSelectListener listener) {
		this.listener = listener;
	}
	
}
