/*
 * Robolectric tests for the app's online sources and their caches. They check which online
 * dictionaries DictManager lists and what their result templates hold. They check how the picture
 * and sound caches report their size and how clearing empties them. They also check that
 * ImageGridAdapter shows progress until an image from the local server has loaded.
 */
package app.dict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.LocalServer;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.adapter.ImageGridAdapter;

import voice.translate.speak.translation.R;

@RunWith(RobolectricTestRunner.class)
public class OnlineSourcesTest {

    @Test
    public void onlineSourcesAreListedWithTheirTemplates() {
        List<String> ids = new ArrayList<>();
        // getDicts returns a raw list, so each entry is cast to read its id.
        for (Object dict : DictManager.getInstance().getDicts()) {
            ids.add(((DictionaryEntry) dict).getId());
        }
        assertTrue(ids.containsAll(Arrays.asList("notedict", "wikipic", "wikipedia_en")));
        // urbandict is not among the listed dictionaries, yet its source class still builds a
        // template when used directly.
        assertFalse(ids.contains("urbandict"));

        DictionaryEntry wikipedia = DictManager.getInstance().findDict("wikipedia_en");
        assertEquals("Wikipedia (EN)", wikipedia.getTitle());
        assertTrue(wikipedia.isOnlineDictionary());
        assertTrue(wikipedia.getResultTemplate("cat").contains("id='wikipedia_en-def'"));
        assertTrue(DictManager.getInstance().findDict("wikipic").getResultTemplate("cat").contains("img-dict"));
        // An online dictionary returns null from lookup, because its content is loaded into the
        // template rather than returned here.
        assertEquals(null, wikipedia.lookup("cat"));
        assertTrue(new UrbanDictionarySource().getResultTemplate("cat").contains("id='urbandict-def'"));
    }

    @Test
    public void cacheSizesAreShownAndClearingEmptiesThem() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // 3000 bytes of pictures and 2000 bytes of sounds are shown as "3.0 kB" and "2.0 kB", so a
        // kilobyte counts as 1000 bytes here.
        FileUtils.writeByteArrayToFile(new File(ImageSearchSource.originPath("cat")), new byte[3000]);
        FileUtils.writeByteArrayToFile(new File(DictBoxApp.getFilesDirPath() + "/sounds/en/cat"), new byte[2000]);
        assertEquals("3.0 kB", ImageSearchSource.getPictureCacheSize(app));
        assertEquals("2.0 kB", SoundCache.getInstance().getCacheSize(app));

        ImageSearchSource.clearPictureCache();
        SoundCache.getInstance().clear();
        // An empty cache is shown as "0MB" rather than "0.0 kB".
        assertEquals("0MB", ImageSearchSource.getPictureCacheSize(app));
        assertEquals("0MB", SoundCache.getInstance().getCacheSize(app));
    }

    @Test
    public void imageGridShowsProgressUntilTheImageArrives() throws Exception {
        ImageGridAdapter adapter = new ImageGridAdapter(RuntimeEnvironment.getApplication(),
                Arrays.asList(LocalServer.server.url() + "/images/cat.png"));
        // With no view to reuse, getView inflates a new cell and starts loading the image from the
        // local server.
        View cell = adapter.getView(0, null, new FrameLayout(RuntimeEnvironment.getApplication()));
        View progress = cell.findViewById(R.id.progress);
        assertEquals(View.VISIBLE, progress.getVisibility());
        // The spinner is hidden only once the image has loaded, and the image view then holds a
        // drawable.
        LocalServer.waitFor(() -> progress.getVisibility() == View.GONE);
        assertNotNull(((ImageView) cell.findViewById(R.id.image)).getDrawable());
    }
}
