/*
 * Measures and deletes cache folders by recursing through the file tree. getCacheSize sums the
 * internal and external caches and formats the total.
 */
package app.share;

import android.content.Context;

import java.io.File;
import java.util.Locale;

/** The app's cache folders: their size and their removal. */
public class CacheUtil {
    /** Deletes a file, or a folder with everything in it; true when nothing of it is left. */
    public static boolean deleteDir(File dir) {
        if (dir == null) {
            return false;
        }
        // listFiles returns null for plain files and unlistable folders, so those are deleted
        // directly. A child that fails to delete shows up only as the parent's own delete failing.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDir(child);
            }
        }
        // A file that no longer exists counts as removed.
        return dir.delete() || !dir.exists();
    }

    /** The size of the internal and external cache, as text such as "12.50KB". */
    public static String getCacheSize(Context context) {
        long bytes = sizeOf(context.getCacheDir()) + sizeOf(context.getExternalCacheDir());
        String[] units = {"B", "KB", "MB", "GB"};
        double size = bytes;
        int unit = 0;
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        // Sizes under 1024 stay whole bytes. Larger ones divide by 1024 up to GB; for example,
        // 1536 bytes gives "1.50KB".
        return unit == 0 ? bytes + "B" : String.format(Locale.US, "%.2f%s", size, units[unit]);
    }

    private static long sizeOf(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        File[] children = file.listFiles();
        // A plain file, or a folder that cannot be listed, counts by its own length.
        if (children == null) {
            return file.length();
        }
        long total = 0;
        for (File child : children) {
            total += sizeOf(child);
        }
        return total;
    }
}
