/*
 * Shows the online dictionaries for one language, each with an on/off switch, and keeps the user's
 * choices in preferences under ONLINE_DICT_DATA_KEY. dictList holds the saved selection loaded in
 * onCreate. DictsTask fetches the server list, and DictsAdapter sets every row's switch from the
 * matching dictList entry. Toggling a switch updates or inserts that entry through mergeDict, and
 * onStop writes back only the entries that are switched on. Entries are matched by the encoded
 * form of their url.
 */
package com.dalvifen.dictbox.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.dalvifen.dictbox.DictBoxApp;

import java.util.ArrayList;
import java.util.List;

import app.dict.AppConstants;
import app.dict.AppUtils;
import app.dict.BannerAdActivity;
import app.dict.SearchResult2;
import codec.AssetEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

import voice.translate.speak.translation.R;

public class WebDictsOfLangActivity extends BannerAdActivity {

    ListView listView;
    DictsAdapter adapter;
    String langCode;
    String logTag = "WebDictsOfLangActivity";
    /**
     * Holds the server list currently on screen, separate from dictList, which is the saved
     * selection plus anything toggled here.
     */
    SearchResult2[] dicts;
    List<SearchResult2> dictList;

    /**
     * Returns an empty array whenever reading the saved key throws, so a first run starts with
     * nothing selected.
     */
    private JSONArray loadSavedDicts() {
        try {
            return DictBoxApp.getPrefs().getJSONArray(AppConstants.ONLINE_DICT_DATA_KEY);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new JSONArray();
    }

    /**
     * Linear search over dictList comparing AssetEncoder.encode of both urls; returns -1 when
     * there is no match. It is called for every row drawn, so its cost grows with the size of
     * dictList.
     */
    private int indexOfDict(String urlString) {
        for (int i = 0; i < dictList.size(); i++) {
            SearchResult2 itm = dictList.get(i);

            if (AssetEncoder.encode(itm.url).equals(AssetEncoder.encode(urlString))) {
                return i;
            }
        }

        return -1;
    }

    public void showDicts(SearchResult2[] dicts, boolean fromServer) {
        this.dicts = dicts;
        adapter = new DictsAdapter(
                this, R.layout.listview_item_online_dicts,
                dicts);
        listView.setAdapter(adapter);
    }

    /**
     * Rebuilds the saved array from scratch and keeps each entry's stored json only when isLoaded
     * is set, so switched-off entries drop out of preferences. A failed put is only printed.
     */
    public void saveDicts() {
        JSONArray dictsArr = new JSONArray();

        for (int i = 0; i < dictList.size(); i++) {
            SearchResult2 d = dictList.get(i);
            if (d.isLoaded) {
                dictsArr.put(d.json);
            }
        }

        try {
            DictBoxApp.getPrefs().put(AppConstants.ONLINE_DICT_DATA_KEY, dictsArr);
        } catch (Exception e) {
            e.printStackTrace();
        }

        DictBoxApp.getInstance().premium = true;
    }

    /**
     * An entry already in dictList only gets its isLoaded flag copied and keeps its saved json; a
     * new one goes to the front. Example: switching on a dictionary not yet saved inserts it at
     * index 0 with isLoaded true. Switching it back off finds it and sets the flag false, and
     * saveDicts then leaves it out.
     */
    public void mergeDict(SearchResult2 itm) {
        int i = indexOfDict(itm.url);

        if (i >= 0) {
            dictList.get(i).isLoaded = itm.isLoaded;
        }
        else {
            dictList.add(0, itm);
        }
    }

    /**
     * Draws each dictionary row. dictList, not the item's own flag, decides the switch state, so
     * that state survives row recycling and a fresh download.
     */
    private class DictsAdapter extends ArrayAdapter<SearchResult2> {

        int layout;
        SearchResult2[] dicts;
        Context context;

        public DictsAdapter(Context context, int textViewResourceId, SearchResult2[] objects) {
            super(context, textViewResourceId, objects);
            dicts = objects;
            layout = textViewResourceId;
            this.context=context;
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            View row=v;
            if(row==null)
            {
                LayoutInflater inflater= ((Activity)context).getLayoutInflater();
                row=inflater.inflate(layout, parent,false);
            }

            SearchResult2 itm = dicts[position];
            String val = itm.title;

            TextView txtView = (TextView) row.findViewById(R.id.textView);
            txtView.setText(val);
            txtView.setTag(itm);

            SwitchCompat chkOnOff = row.findViewById(R.id.switchButton);
            // The listener is cleared before setChecked so that a recycled row's old listener does
            // not fire and merge the previous item's state.
            chkOnOff.setOnCheckedChangeListener(null);

            // The saved state is copied into itm so that the row and its item agree before the
            // user toggles anything.
            int index = indexOfDict(itm.url);

            if (index >= 0) {
                SearchResult2 savedItem = dictList.get(index);

                if (savedItem.isLoaded) {
                    chkOnOff.setChecked(true);
                    itm.isLoaded = true;
                }
                else {
                    chkOnOff.setChecked(false);
                    itm.isLoaded = false;
                }
            }
            else {
                chkOnOff.setChecked(false);
                itm.isLoaded = false;
            }

            chkOnOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    itm.isLoaded = isChecked;
                    mergeDict(itm);
                }
            });
            return row;
        }
    }

    private class DictsTask extends AsyncTask<String, Void, String> {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(WebDictsOfLangActivity.this, "Loading..", "Please wait...");
            progressDialog.setCancelable(true);
            super.onPreExecute();
        }
        @Override
        protected String doInBackground(String... params) {
            return fetchDicts(params);
        }
        @Override
        protected void onPostExecute(String result) {
            parseDicts(result);
        }

        /**
         * params[0] is the language code, and getOnlineDictsUrl builds the request URL from it.
         * Any failure returns null.
         */
        protected String fetchDicts(String... params) {
            String url = DictBoxApp.getOnlineDictsUrl(params[0]);
            try {
                return AppUtils.fetchOrNull(url);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * A null response, malformed JSON, or an entry without title or url throws into the catch,
         * which clears the list and shows a network alert if the activity is still open. Each item
         * keeps its whole JSON object, which saveDicts stores once the item is switched on.
         */
        protected void parseDicts(String json) {
            super.onPostExecute(json);
            progressDialog.dismiss();

            try {
                JSONArray dicts = new JSONArray(json);

                SearchResult2[] itms = new SearchResult2[dicts.length()];
                for(int i = 0; i < dicts.length(); i++){
                    SearchResult2 itm = new SearchResult2();
                    JSONObject jSONObject = dicts.getJSONObject(i);
                    itm.title = jSONObject.getString("title");
                    itm.url = jSONObject.getString("url");
                    itm.json = jSONObject;
                    itms[i] = itm;
                }

                showDicts(itms, true);
            }
            catch (Exception ex) {
                ex.printStackTrace();
                showDicts(new SearchResult2[] {}, false);
                if (!isFinishing()) {
                    AppUtils.showAlert(WebDictsOfLangActivity.this, null, "Can't connect to server. Please check your network connection");
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent().getExtras() != null) {
            langCode = getIntent().getExtras().getString("mLangCode");
        }
        DictBoxApp.logEvent("web_dicts_dicts_of_lang_activity_create", 1.0);

        setContentView(R.layout.fragment_dicts_of_lang);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        listView = (ListView) findViewById(R.id.listViewDicts);

        // The task is started before dictList is set below. Its onPostExecute runs on the UI
        // thread only after onCreate returns, so DictsAdapter finds dictList initialized. Without
        // an mLangCode extra nothing is fetched, and the list stays empty.
        if (langCode != null) {
            AppUtils.executeParallel(new DictsTask(), new String[]{langCode});
        }
        // init dict list
        dictList = new ArrayList<SearchResult2>();

        JSONArray dicts = loadSavedDicts();

        for (int i = 0; i < dicts.length(); i++) {
            JSONObject jSONObject = (JSONObject) dicts.opt(i);
            SearchResult2 itm = new SearchResult2(jSONObject);
            dictList.add(itm);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Toggles are held only in memory until this point, and saving in onStop covers leaving by
        // back, by home, or by switching apps.
        saveDicts();
    }
}
