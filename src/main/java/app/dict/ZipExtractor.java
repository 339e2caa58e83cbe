/*
 * Unpacks each file of a zip archive into a target folder, reporting per-file progress through a
 * VoiceCallback and then calling ProgressHelper.finish(null). Entries whose resolved path leaves
 * the target folder are skipped. Directories are created only as parents of files. Any exception
 * stops extraction and is printed, and the finish call still follows.
 */
package app.dict;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.FilenameUtils;
import util.ProgressHelper;

public class ZipExtractor {

    public void extract(File file, File curDir, VoiceCallback listener) {
        try {
            ZipFile zip = new ZipFile(file);
            Enumeration zipFileEntries = zip.entries();
            int totalFiles = zip.size();

            // Without a listener, progress is only written to the verbose log.
            if (listener == null) {
                listener = new VoiceCallback() {
                    @Override
                    public void onUtterance(String key, double progress) {
                        Log.v("", "progress: " + progress);
                    }
                };
            }
            int curProgressFile = 0;
            while (zipFileEntries.hasMoreElements()) {
                // The counter also advances for directories and skipped entries, matching
                // totalFiles, which counts every entry.
                curProgressFile++;
                // grab a zip file entry
                ZipEntry entry = (ZipEntry) zipFileEntries.nextElement();
                long fileSize = entry.getSize();
                long compressedSize = entry.getCompressedSize();
                File destFile = new File(curDir.getPath() + "/" + entry.getName());
                // Canonical paths are compared, so a name such as "../x.txt" that resolves outside
                // curDir is skipped.
                if (!isInside(curDir, destFile)) {
                    Log.v("", "skipping entry outside target folder: " + entry.getName());
                    continue;
                }
                if (!entry.isDirectory()) {
                    Log.v("", "file: " + destFile);

                    File destinationParent = destFile.getParentFile();

                    // create the parent directory structure if needed
                    destinationParent.mkdirs();

                    InputStream is = zip.getInputStream(entry);
                    FileOutputStream fos = new FileOutputStream(destFile);

                    int BUFFER_SIZE = 1024;
                    byte[] buf = new byte[BUFFER_SIZE];
                    int n;
                    while ((n = is.read(buf)) >= 0) {
                        fos.write(buf, 0, n);
                    }

                    is.close();
                    fos.close();
                    // Integer division yields whole percentages; e.g. entry 3 of 8 reports 300 / 8
                    // = 37. An empty archive never gets here, so totalFiles is never zero at this
                    // point.
                    listener.onUtterance(FilenameUtils.getBaseName(entry.getName()), curProgressFile * 100/totalFiles);
                }
            }

            zip.close();
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Runs after a successful extraction and after a caught failure alike.
        ProgressHelper.finish(null);


    }

    private static boolean isInside(File baseDir, File target) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        // Appending the separator keeps a sibling such as "/data/dict2" from matching the base
        // "/data/dict", while the base path itself counts as inside.
        return targetPath.equals(basePath) || targetPath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
    }
}
