package app.dict;

import android.content.Context;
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
        // Allows at most one stream at a time. Stream type 3 is AudioManager.STREAM_MUSIC, and
        // sample quality 0 is the default.
        this.soundPool = new SoundPool(1, 3, 0);
    }

    public static SoundCache getInstance() {
        if (instance == null) {
            instance = new SoundCache();
        }

        return instance;
    }


    /**
     * Deletes the sounds folder under the files dir; an IOException is only printed.
     */
    public void clear() {
        String picsPath = DictBoxApp.getInstance().getFilesDirPath() + "/sounds/";
        File file = new File(picsPath);
        try {
            FileUtils.deleteDirectory(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Falls back to "0MB" when measuring the folder throws.
     */
    public String getCacheSize(Context context) {
        String size = "0MB";
        try {
            String picsPath = DictBoxApp.getInstance().getFilesDirPath() + "/sounds/";
            size = Formatter.formatShortFileSize(context, FileUtils.sizeOfDirectory(new File(picsPath)));
            return size;
        } catch (Exception e) {
            return size;
        }
    }
}
