// Stand-in for ML Kit (com.google.mlkit), which no registry here serves. It keeps the set of
// downloaded models as files in the app's no-backup folder (nothing is fetched), and its tasks
// report on the main thread.
package com.google.mlkit.common.model;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.HashSet;
import java.util.Set;

public class RemoteModelManager {
    private static final RemoteModelManager instance = new RemoteModelManager();

    public static RemoteModelManager getInstance() {
        return instance;
    }

    /** The folder of downloaded models of the running app. */
    static File store() {
        try {
            Context app = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            File dir = new File(app.getNoBackupFilesDir(), "mlkit_models");
            dir.mkdirs();
            return dir;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static boolean isDownloaded(RemoteModel model) {
        return new File(store(), model.key).exists();
    }

    public Task<Void> download(RemoteModel model, DownloadConditions conditions) {
        try {
            new File(store(), model.key).createNewFile();
            return Tasks.forResult(null);
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    public Task<Void> deleteDownloadedModel(RemoteModel model) {
        new File(store(), model.key).delete();
        return Tasks.forResult(null);
    }

    public <T extends RemoteModel> Task<Set<T>> getDownloadedModels(Class<T> type) {
        Set<T> models = new HashSet<T>();
        try {
            Constructor<T> constructor = type.getDeclaredConstructor(String.class);
            constructor.setAccessible(true);
            for (String key : store().list()) {
                models.add(constructor.newInstance(key));
            }
        } catch (Exception e) {
            return Tasks.forException(e);
        }
        return Tasks.forResult(models);
    }
}
