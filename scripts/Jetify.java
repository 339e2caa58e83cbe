import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collections;

/**
 * Rewrites a library's android.support references to androidx in place (the library is built
 * against the old support library).
 */
public class Jetify {
    public static void main(String[] args) throws Exception {
        File library = new File(args[0]);
        File jetified = new File(args[0] + ".jetified.aar");
        Processor processor = Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(),
                false, false, true, false, false, null);
        processor.transform(Collections.singleton(new FileMapping(library, jetified)), false);
        // Nothing is written when there is nothing left to rewrite.
        if (jetified.exists()) {
            Files.move(jetified.toPath(), library.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
