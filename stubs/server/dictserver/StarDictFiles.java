// Part of the stand-in app server: writes small StarDict sets (.ifo, .idx, .dict) for the
// dictionaries it offers, loose in a folder or packed in a zip as the app downloads them.
package dictserver;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class StarDictFiles {
    /** File name extension -> contents of the set for id, with HTML definitions. */
    public static Map<String, byte[]> build(String id, String title, Map<String, String> definitions, String fromLang, String toLang)
            throws IOException {
        ByteArrayOutputStream idx = new ByteArrayOutputStream();
        ByteArrayOutputStream dict = new ByteArrayOutputStream();
        DataOutputStream idxOut = new DataOutputStream(idx);
        for (Map.Entry<String, String> entry : new TreeMap<>(definitions).entrySet()) {
            byte[] data = entry.getValue().getBytes(StandardCharsets.UTF_8);
            idxOut.write(entry.getKey().getBytes(StandardCharsets.UTF_8));
            idxOut.write(0);
            idxOut.writeInt(dict.size());
            idxOut.writeInt(data.length);
            dict.write(data);
        }
        String ifo = "StarDict's dict ifo file\nversion=2.4.2\nbookname=" + title + "\nwordcount=" + definitions.size()
                + "\nidxfilesize=" + idx.size() + "\nsametypesequence=h\nfromlang=" + fromLang + "\ntolang=" + toLang + "\n";
        Map<String, byte[]> files = new TreeMap<>();
        files.put(".ifo", ifo.getBytes(StandardCharsets.UTF_8));
        files.put(".idx", idx.toByteArray());
        files.put(".dict", dict.toByteArray());
        return files;
    }

    public static void write(File dir, String id, String title, Map<String, String> definitions, String fromLang, String toLang)
            throws IOException {
        dir.mkdirs();
        for (Map.Entry<String, byte[]> file : build(id, title, definitions, fromLang, toLang).entrySet()) {
            Files.write(new File(dir, id + file.getKey()).toPath(), file.getValue());
        }
    }

    /** A zip with the set in a folder named after its id. */
    public static byte[] zip(String id, String title, Map<String, String> definitions, String fromLang, String toLang)
            throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, byte[]> file : build(id, title, definitions, fromLang, toLang).entrySet()) {
                zip.putNextEntry(new ZipEntry(id + "/" + id + file.getKey()));
                zip.write(file.getValue());
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }
}
