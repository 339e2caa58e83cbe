package com.dalvifen.dictbox.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.cloud.DropboxSession;
import com.dalvifen.dictbox.model.DropboxHelper;
import com.dropbox.core.android.Auth;
import com.dropbox.core.v2.files.Metadata;

import org.apache.commons.io.IOUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.dict.AppUtils;
import app.dict.BannerAdActivity;
import app.dict.WordList;
import app.dict.WordListManager;
import voice.translate.speak.translation.R;

/**
 * Lists the word lists exported to Dropbox and imports the one picked as a new list, or with
 * RESTORE_WORDLIST into the list of the same name.
 */
public class DropboxListActivity extends BannerAdActivity implements AdapterView.OnItemClickListener {
    List<String> files = new ArrayList<String>();
    ArrayAdapter<String> adapter;
    boolean restore;
    private boolean signInStarted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_lists);
        restore = getIntent().getBooleanExtra("RESTORE_WORDLIST", false);
        adapter = new ArrayAdapter<String>(this, R.layout.listview_item_copy_wordlist, R.id.tv_word, files);
        ListView listView = (ListView) findViewById(R.id.listWords);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        connect();
    }

    /**
     * Shows the files once the storage can be reached. Dropbox asks for sign-in first and closes
     * the screen when it is given up.
     */
    protected void connect() {
        String token = Auth.getOAuth2Token();
        if (token != null) {
            DictBoxApp.putPref("DROPBOX_TOKEN_V2", token);
            DictBoxApp.savePreferences();
            DropboxHelper.init(token);
        }
        if (DropboxSession.getInstance().isLinked()) {
            showFiles();
        } else if (!signInStarted) {
            signInStarted = true;
            Auth.startOAuth2Authentication(this, DropboxSession.getInstance().getAppKey());
        } else {
            finish();
        }
    }

    protected void showFiles() {
        AppUtils.executeParallel(new AsyncTask<Object, Void, List<String>>() {
            @Override
            protected List<String> doInBackground(Object... params) {
                try {
                    return listFiles();
                } catch (Exception e) {
                    e.printStackTrace();
                    return new ArrayList<String>();
                }
            }

            @Override
            protected void onPostExecute(List<String> names) {
                adapter.clear();
                adapter.addAll(names);
            }
        });
    }

    /**
     * Runs off the UI thread.
     */
    protected List<String> listFiles() throws Exception {
        List<String> names = new ArrayList<String>();
        for (Metadata entry : DropboxHelper.getClient().files().listFolder("/exports").getEntries()) {
            names.add(entry.getName());
        }
        return names;
    }

    /**
     * Runs off the UI thread.
     */
    protected InputStream openFile(int position) throws Exception {
        return DropboxHelper.getClient().files().download("/exports/" + files.get(position)).getInputStream();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        AppUtils.executeParallel(new AsyncTask<Object, Void, String>() {
            @Override
            protected String doInBackground(Object... params) {
                try {
                    return importList(files.get(position), IOUtils.toString(openFile(position), "UTF-8"));
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String listName) {
                if (listName == null) {
                    Toast.makeText(DropboxListActivity.this, R.string.msg_import_fail, Toast.LENGTH_LONG).show();
                    return;
                }
                Toast.makeText(DropboxListActivity.this, getString(R.string.msg_import_done, listName),
                        Toast.LENGTH_LONG).show();
                finish();
            }
        });
    }

    /**
     * An export is named "<title> - <time>.txt" and holds one word a line, a tab and its notes
     * after it. An import takes the first free name from the title, "Travel", "Travel (2)", ...
     */
    String importList(String fileName, String text) {
        int end = fileName.lastIndexOf(" - ");
        String title = end > 0 ? fileName.substring(0, end) : fileName.replace(".txt", "");
        String name = title;
        for (int i = 2; !restore && WordListManager.getInstance().findList(name) != null; i++) {
            name = title + " (" + i + ")";
        }
        WordList list = WordListManager.getInstance().getOrCreateList(name);
        for (String line : text.split("\n")) {
            String[] parts = line.split("\t", 2);
            Map info = new HashMap();
            if (parts.length > 1) {
                info.put("notes", parts[1]);
            }
            list.recordWord(parts[0], null, false, false, info, new HashMap());
        }
        list.save(true);
        DictBoxApp.getInstance().wordListsChanged = true;
        return name;
    }
}
