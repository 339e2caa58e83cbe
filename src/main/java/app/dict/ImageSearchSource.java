/*
 * Dictionary source that shows one picture per word. The pictures are kept on disk under the files
 * directory at pics/term/0/, as an origin file and a thumb file. createThumbnail derives thumb
 * from origin, and the cache-size and clear helpers work on the whole pics folder. The HTML
 * template holds an empty image plus a Change link that fires the changePictureImage event.
 */
package app.dict;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.format.Formatter;

import com.dalvifen.dictbox.DictBoxApp;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class ImageSearchSource extends OnlineDictionary {

    /**
     * Hands a fixed two-word list to setWordList.
     */
    public ImageSearchSource() {
        List list = new ArrayList();
        list.add("allah");
        list.add("fuck");
        setWordList(list);
    }

    public static void clearPictureCache() {
        String picsPath = DictBoxApp.getInstance().getFilesDirPath() + "/pics/";
        File file = new File(picsPath);
        try {
            FileUtils.deleteDirectory(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing unless the origin file exists. The image is stretched to 96 by 96 pixels
     * whatever its aspect ratio and JPEG-encoded at quality 80 into memory. It is then written
     * beside the origin, whose folder therefore already exists; any failure, such as an
     * undecodable image, is swallowed.
     */
    public static void createThumbnail(String term) {
        try {
            if (new File(originPath(term)).exists()) {
                FileInputStream fis = new FileInputStream(originPath(term));
                Bitmap bm = BitmapFactory.decodeStream(fis);
                fis.close();
                bm = Bitmap.createScaledBitmap(bm, 96, 96, false);
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
                byte[] bitmapdata = bos.toByteArray();
                BufferedOutputStream bos2 = new BufferedOutputStream(new FileOutputStream(new File(thumbPath(term))));
                bos2.write(bitmapdata);
                bos2.flush();
                bos2.close();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns a short readable size such as 1.2 MB; any failure while measuring gives 0MB.
     */
    public static String getPictureCacheSize(Context context) {
        String dirSizeStr = "0MB";
        try {
            String picsPath = DictBoxApp.getInstance().getFilesDirPath() + "/pics/";
            File file = new File(picsPath);
            long dirSize = FileUtils.sizeOfDirectory(file);
            dirSizeStr = Formatter.formatShortFileSize(context, dirSize);
            return dirSizeStr;
        } catch (Exception e) {
            return dirSizeStr;
        }
    }

    /**
     * The term is put into the path as is, so it must be usable as a folder name.
     */
    public static String originPath(String term) {
        return DictBoxApp.getInstance().getFilesDirPath() + String.format("/pics/%s/0/origin", term);
    }

    public static String thumbPath(String term) {
        return DictBoxApp.getInstance().getFilesDirPath() + String.format("/pics/%s/0/thumb", term);
    }

    @Override
    public String getResultTemplate(String query) {
        return "<div style='text-align:center' > <img id = 'img-dict' style='max-width:95%; max-height:300px'  class='db' /><br/><br/> <span style='font-size:11'>[Powered by </span><span style='font-size:14;font-weight:bold'>Google Images]</span> <br/> <a href='dbevent://changePictureImage'>Change</a></div>";
    }

    @Override
    public String getTitle() {
        // A custom title, when set, replaces the default.
        if (this.customTitle != null) {
            return this.customTitle;
        }
        return "Image Search";
    }

    @Override
    public String getId() {
        return "wikipic";
    }
}
