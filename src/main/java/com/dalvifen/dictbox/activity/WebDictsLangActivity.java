/*
 * Downloads the list of languages that have online dictionaries and shows them by English name;
 * tapping one opens WebDictsOfLangActivity for that language. onCreate builds the request URL and
 * starts LanguagesTask. The task's background step returns the raw response, and its UI-thread
 * step parses that into RowItem rows for showLanguages. A failed fetch or parse shows an empty
 * list plus a network alert.
 */
package com.dalvifen.dictbox.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dalvifen.dictbox.DictBoxApp;

import app.adapter.RowArrayAdapter;
import app.dict.AppUtils;
import app.dict.BannerAdActivity;
import app.dict.RowItem;

import org.json.JSONArray;
import org.json.JSONObject;

import voice.translate.speak.translation.R;

public class WebDictsLangActivity extends BannerAdActivity {

    ListView listView;
    RowArrayAdapter adapter;
    String langsUrl;

    /**
     * Replaces the adapter on every call, so passing an empty array also clears the list.
     */
    public void showLanguages(RowItem[] rowItems) {
        adapter = new RowArrayAdapter(
                this, R.layout.listview_item_simplerow,
                rowItems);
        listView.setAdapter(adapter);
    }

    private class LanguagesTask extends AsyncTask<Void, Void, String> {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(WebDictsLangActivity.this, "Loading..", "Please wait...");
            progressDialog.setCancelable(true);
            super.onPreExecute();
        }
        @Override
        protected String doInBackground(Void... params) {
            return fetchLanguages(params);
        }
        @Override
        protected void onPostExecute(String result) {
            parseLanguages(result);
        }

        /**
         * Reads the URL from langsUrl, which onCreate must set before it starts the task. Returns
         * null when the fetch fails or throws.
         */
        protected String fetchLanguages(Void... params) {
            try {
                String url = langsUrl;
                return AppUtils.fetchOrNull(url);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Runs on the UI thread. A null response, malformed JSON, or any entry missing id,
         * english-name or native-name throws into the catch, so one bad entry empties the whole
         * list.
         */
        protected void parseLanguages(String json) {
            super.onPostExecute(json);
            progressDialog.dismiss();

            try {
                JSONArray langs = new JSONArray(json);

                RowItem[] rowItems = new RowItem[langs.length()];
                for(int i=0;i<langs.length();i++){
                    JSONObject lang = (JSONObject) langs.get(i);
                    RowItem item = new RowItem();
                    item.id = lang.getString("id");
                    item.englishName = lang.getString("english-name");
                    item.nativeName = lang.getString("native-name");
                    // Rows display the English name and use the language id as both id and key.
                    item.title = item.englishName;
                    item.key = item.id;
                    rowItems[i] = item;
                }

                showLanguages(rowItems);
            }
            catch (Exception ex) {
                ex.printStackTrace();
                showLanguages(new RowItem[] {});
                if (!isFinishing()) {
                    AppUtils.showAlert(WebDictsLangActivity.this, null, "Can't connect to server. Please check your network connection");
                }
            }
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_dicts);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        listView = (ListView) findViewById(R.id.listViewDicts);
        DictBoxApp.logEvent("web_dicts_langs_have_dicts", 1.0);
        // Set before the task starts, because fetchLanguages reads it from the worker thread.
        langsUrl = AppUtils.buildUrl("/dictboxapp/langs_have_dicts.json?");
        AppUtils.executeParallel(new LanguagesTask(), new Void[0]);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Open the dictionaries of the selected language
                RowItem selectedItem = (RowItem) parent.getItemAtPosition(position);
                Log.v("", "itm: " + selectedItem.id);

                Intent i = new Intent(WebDictsLangActivity.this, WebDictsOfLangActivity.class);
                Bundle myData = new Bundle();
                // mLangCode is the extra key WebDictsOfLangActivity reads to choose which
                // language's dictionaries to fetch.
                myData.putString("mLangCode", selectedItem.id);
                i.putExtras(myData);
                startActivity(i);
            }
        });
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
}
