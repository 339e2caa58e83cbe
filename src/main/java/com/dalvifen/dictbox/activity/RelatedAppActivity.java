/*
 * Lists related apps and opens the Play Store page of the tapped one. The list comes from a JSON
 * string in the MOREAPP intent extra when one is present. Otherwise loadMoreApps starts
 * RelatedAppsTask, which downloads the list for the current language on a background thread and
 * fills the same ListView when it finishes. The task is kept in fetchTask so that onDestroy can
 * cancel it.
 */
package com.dalvifen.dictbox.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.model.MoreAppInfo;

import java.util.ArrayList;
import java.util.List;

import app.adapter.RelatedAppsAdapter;
import app.dict.AppUtils;
import app.dict.BannerAdActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import voice.translate.speak.translation.R;

public class RelatedAppActivity extends BannerAdActivity implements AdapterView.OnItemClickListener {
    ListView listView;
    String moreAppsJson;
    RelatedAppsTask fetchTask;

    /**
     * Packs the language code, package name and version name, in that order, as the task's params;
     * fetchApps reads them by these positions. The version falls back to 1.0 if the package lookup
     * fails.
     */
    private void loadMoreApps() {
        String[] params = new String[3];
        params[0] = DictBoxApp.getInstance().getLanguageCode();
        params[1] = getApplicationContext().getPackageName();

        String version = "1.0";
        try {
            PackageInfo pInfo = getApplicationContext().getPackageManager().getPackageInfo(params[1], 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        params[2] = version;

        fetchTask = new RelatedAppsTask();
        fetchTask.execute(params);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preference);
        this.moreAppsJson = getIntent().getStringExtra("MOREAPP");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        listView = (ListView) findViewById(R.id.listWords);
        listView.setOnItemClickListener(this);

        // A null or empty extra means the list is fetched from the server, and the early return
        // skips the local parse.
        if (moreAppsJson == null || moreAppsJson.equals("")) {
            loadMoreApps();
            return;
        }

        // Only title, bundleid and icon-url are read for the list. Malformed JSON is silently
        // ignored, which leaves the list without an adapter.
        try {
            JSONArray appList = new JSONArray(moreAppsJson);
            List<MoreAppInfo> apps = new ArrayList<MoreAppInfo>();
            for(int i = 0; i < appList.length(); i++) {
                JSONObject json = appList.getJSONObject(i);
                MoreAppInfo pInfo = new MoreAppInfo();
                pInfo.title = json.optString("title");
                pInfo.bundleId = json.optString("bundleid");
                pInfo.iconUrl = json.optString("icon-url");
                apps.add(pInfo);
            }
            RelatedAppsAdapter adapter = new RelatedAppsAdapter(apps);
            listView.setAdapter(adapter);
        }
        catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cancel(true) makes AsyncTask skip onPostExecute, so showApps does not touch the views of
        // a destroyed activity.
        if (fetchTask != null) {
            fetchTask.cancel(true);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MoreAppInfo pInfo = (MoreAppInfo) parent.getItemAtPosition(position);
        try {
            // Any failure here, such as no app handling market: URIs, is swallowed, and the tap
            // does nothing.
            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
            marketIntent.setData(Uri.parse("market://details?id=" + pInfo.bundleId));
            startActivity(marketIntent);
        } catch (Exception e) {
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

    /**
     * Runs fetchApps on a worker thread and showApps on the UI thread. The worker fills apps and
     * the UI step reads it, so one task instance serves one request.
     */
    private class RelatedAppsTask extends AsyncTask<String, Void, String> {

        protected List<MoreAppInfo> apps = new ArrayList<MoreAppInfo>();
        private String lang;
        private String packageName;
        private String versionName;
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            // Because the dialog is cancelable, back dismisses it, but with no cancel listener set
            // the task keeps running.
            progressDialog = ProgressDialog.show(RelatedAppActivity.this, "Loading..", "Please wait...");
            progressDialog.setCancelable(true);
            super.onPreExecute();
        }
        @Override
        protected String doInBackground(String... params) {
            return fetchApps(params);
        }
        @Override
        protected void onPostExecute(String result) {
            showApps(result);
        }

        /**
         * Returns the raw JSON, or null on any failure. The return value serves only as a success
         * signal, since showApps builds its adapter from apps. An empty response is returned as it
         * is, so showApps shows an empty list rather than an error. Only the language goes into
         * the URL.
         */
        protected String fetchApps(String... params) {
            lang = params[0];
            packageName = params[1];
            versionName = params[2];

            String url = AppUtils.buildUrl(String.format("/dictboxapp/more_apps.json?&lang=%s", lang));
            try {
                String json = AppUtils.fetchOrNull(url);
                if (json == null || json.equals("")) {
                    return json;
                }

                JSONArray appList = new JSONArray(json);
                for(int i = 0; i < appList.length(); i++) {
                    JSONObject jSONObject = appList.getJSONObject(i);
                    MoreAppInfo pInfo = new MoreAppInfo();
                    pInfo.title = jSONObject.optString("title");
                    pInfo.bundleId = jSONObject.optString("bundleid");
                    pInfo.iconUrl = jSONObject.optString("icon-url");
                    apps.add(pInfo);
                }

                return json;
            } catch (Exception e) {
                return null;
            }
        }
        protected void showApps(String json) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            // Null means the fetch or the parse failed. The isFinishing checks keep a closing
            // activity from getting a new adapter or an alert.
            if (json != null) {
                if (!isFinishing()) {
                    RelatedAppsAdapter appAdapter = new RelatedAppsAdapter(apps);
                    listView.setAdapter(appAdapter);
                }
            }
            else {
                if (!isFinishing()) {
                    AppUtils.showAlert(RelatedAppActivity.this, null, "Can't connect to server. Please check your network connection");
                }
            }
        }
    }
}
