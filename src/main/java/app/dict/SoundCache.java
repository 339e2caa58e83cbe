/*
 * Process-wide holder of a SoundPool for playing sounds, plus helpers that measure and delete the
 * sounds folder under the files directory. getInstance creates the single instance on its first
 * call.
 */
package app.dict;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.text.format.Formatter;

import com.dalvifen.dictbox.DictBoxApp;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class SoundCache {
    SoundPool soundPool;
    private static SoundCache instance = null;
    
    private SoundCache() {
        // Allows at most one stream at a time. Sample quality 0 is the default.
        this.soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
    }

    public static SoundCache getInstance() {
        if (instance == null) {
            instance = new SoundCache();
        }

        return instance;
    }


    /**
     * Deletes the sounds folder and everything in it; a failure is only printed, and the SoundPool
     * is left alone.
     */
    public void clear() {
        String soundsPath = DictBoxApp.getInstance().getFilesDirPath() + "/sounds/";
        File file = new File(soundsPath);
        try {
            FileUtils.deleteDirectory(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Formats the folder size for display, giving 0MB if measuring fails.
     */
    public String getCacheSize(Context context) {
        String size = "0MB";
        try {
            String soundsPath = DictBoxApp.getInstance().getFilesDirPath() + "/sounds/";
            size = Formatter.formatShortFileSize(context, FileUtils.sizeOfDirectory(new File(soundsPath)));
            return size;
        } catch (Exception e) {
            return size;
        }
    }
}
