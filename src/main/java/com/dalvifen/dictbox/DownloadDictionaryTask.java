/*
 * Runs one dictionary download as an AsyncTask: the zip at url is streamed to a temporary file in
 * the cache dir, then extracted into the default extra-dictionaries folder. Progress goes to every
 * DownloadListener registered on DictBoxApp, which also keeps this task in its downloads list from
 * start until onPostExecute removes it. On success with loadDicts set, the folder is reloaded into
 * DictManager before listeners hear the result.
 */
package com.dalvifen.dictbox;

import android.os.AsyncTask;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import app.dict.DictManager;
import app.dict.ZipExtractor;

/**
 * Downloads a dictionary zip, unpacks it into the extra-dictionaries folder and, when asked, loads
 * the new dictionaries. Listeners hear about progress and the end on the UI thread.
 */
public class DownloadDictionaryTask extends AsyncTask<Object, Integer, Boolean> {

    public interface DownloadListener {
        void onProgress(DownloadDictionaryTask task, int progress);

        void onDownloadDone(DownloadDictionaryTask task, boolean succeed);
    }

    /**
     * DictBoxApp.findDownload matches running tasks on this exact string, so one URL has at most
     * one task in that list.
     */
    public String url;
    /**
     * Below 1 while downloading, 1 while installing.
     */
    public int state = 0;
    /**
     * Percent from 0 to 100, last value sent through publishProgress.
     */
    public int progress = 0;
    boolean loadDicts;

    public DownloadDictionaryTask(String url, boolean loadDicts) {
        this.url = url;
        this.loadDicts = loadDicts;
    }

    /**
     * True when every dictionary the zip holds (its .ifo files) is now in the folder.
     */
    @Override
    protected Boolean doInBackground(Object... params) {
        File dir = new File(DictManager.getDefaultExtraDictsDir());
        File zip = null;
        try {
            // The temporary zip is removed in the finally block whatever the outcome.
            zip = File.createTempFile("download", ".zip", DictBoxApp.getInstance().getCacheDir());
            Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
            if (!response.isSuccessful()) {
                return false;
            }
            // contentLength is -1 when the server sends no length; then no percentages are
            // published while downloading.
            long total = response.body().contentLength();
            InputStream in = response.body().byteStream();
            OutputStream out = new FileOutputStream(zip);
            byte[] buffer = new byte[8192];
            long done = 0;
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
                done += n;
                if (total > 0) {
                    // The product is taken in long before dividing: 4,096,000 bytes done of
                    // 8,192,000 gives 409,600,000 / 8,192,000 = 50.
                    publishProgress((int) (done * 100 / total));
                }
            }
            out.close();
            in.close();

            // The switch to installing is marked before publishing 100, so listeners reading state
            // then see 1.
            state = 1;
            publishProgress(100);
            // Entry names are gathered from the zip before extraction so each can be checked in
            // the target folder afterwards.
            ArrayList<String> ifoFiles = new ArrayList<String>();
            ZipFile zipFile = new ZipFile(zip);
            for (Enumeration<? extends ZipEntry> e = zipFile.entries(); e.hasMoreElements(); ) {
                String name = e.nextElement().getName();
                if (name.endsWith(".ifo")) {
                    ifoFiles.add(name);
                }
            }
            zipFile.close();
            new ZipExtractor().extract(zip, dir, null);
            for (String name : ifoFiles) {
                if (!new File(dir, name).exists()) {
                    return false;
                }
            }
            // A zip with no .ifo entry counts as a failure even if it extracted.
            return ifoFiles.size() > 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (zip != null) {
                zip.delete();
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        progress = values[0];
        // Iterates a copy so a listener may add or remove itself during the callback.
        for (DownloadListener listener : new ArrayList<DownloadListener>(DictBoxApp.getInstance().downloadListeners)) {
            listener.onProgress(this, progress);
        }
    }

    @Override
    protected void onPostExecute(Boolean succeed) {
        // succeed is never null here, since every path of doInBackground returns true or false.
        if (succeed && loadDicts) {
            DictManager.getInstance().loadDictsFromDir(DictManager.getDefaultExtraDictsDir(), true);
        }
        // Removed before notifying, so within onDownloadDone findDownload no longer finds it and a
        // new startDownload for the same URL would start a fresh task.
        DictBoxApp.getInstance().downloads.remove(this);
        for (DownloadListener listener : new ArrayList<DownloadListener>(DictBoxApp.getInstance().downloadListeners)) {
            listener.onDownloadDone(this, succeed);
        }
    }
}
