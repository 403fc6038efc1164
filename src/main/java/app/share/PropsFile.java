/*
 * Loads and saves java.util.Properties files. I/O errors are printed, never thrown, so callers
 * always get a Properties object back and never see an exception.
 */
package app.share;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/** A small key/value file in java.util.Properties form. */
public class PropsFile {
    /** The file's values; empty when it is missing or unreadable. */
    public static Properties load(File file) {
        Properties props = new Properties();
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                props.load(in);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return props;
    }

    public static void store(File file, Properties props) {
        File dir = file.getParentFile();
        // Missing parent folders are created first. If that fails, opening the stream fails and
        // the error is only printed.
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            props.store(out, null);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
