/*
 * Rewrites each named AAR in a directory through one Jetifier processor built from the default
 * config. The first argument is the directory and the second is a comma-separated list of file
 * names.
 */
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collections;

/** Build step: rewrites the named AARs (built on the old support library) to AndroidX, in place. */
public class Jetify {
    public static void main(String[] args) throws Exception {
        File dir = new File(args[0]);
        Processor processor = Processor.Companion.createProcessor3(
                ConfigParser.INSTANCE.loadDefaultConfig(), false, false, true, false, true, null);
        for (String name : args[1].split(",")) {
            File aar = new File(dir, name);
            File out = new File(dir, name + ".jetified");
            processor.transform2(Collections.singleton(new FileMapping(aar, out)), true, false);
            // Output is written to a .jetified file beside the input and then moved over it, so an
            // exception from transform2 leaves the original untouched.
            Files.move(out.toPath(), aar.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
