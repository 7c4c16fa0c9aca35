/*
 * Keeps a cache folder bounded. clearOldFiles deletes top-level entries older than 30 minutes, and
 * trimToSize deletes the oldest entries until the folder fits a byte limit. getDirectorySize
 * supplies the recursive total that trimToSize compares against the limit.
 */
package ir.tapsell.sdk.cache;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class FileCleaner {

    public static void clearOldFiles(File directory) {
        long now = Calendar.getInstance().getTimeInMillis();
        File[] files = directory.listFiles();
        if (files == null)
            return;
        for (int i = 0; i < files.length; i++) {
            // The cutoff is now minus 1,800,000 ms, so a file modified 31 minutes ago is deleted
            // and one modified 29 minutes ago stays.
            if (files[i].lastModified() < (now - 30 * 60 * 1000)) {
                files[i].delete();
            }
        }
    }


    public static void trimToSize(File folder, long max) {
        long sizeInBytes = getDirectorySize(folder);
        // Example: 12 MiB in the folder with a 10 MiB limit gives toFree of 2 MiB; at or under the
        // limit nothing is deleted.
        long toFree = sizeInBytes - max;

        if (toFree > 0) {
            File[] files = folder.listFiles();
            if (files == null)
                return;

            // Times are read once into a map so the comparator sees fixed values even if a file
            // changes during the sort.
            final Map<File, Long> m = new HashMap<>();
            for (int i = 0; i < files.length; i++) {
                m.put(files[i], files[i].lastModified());
            }
            // Oldest files first
            Arrays.sort(files, new Comparator<File>() {
                public int compare(File o1, File o2) {
                    if (m.containsKey(o1) && m.containsKey(o2)) {
                        long n = m.get(o2) - m.get(o1);
                        return n == 0 ? 0 : n > 0 ? -1 : 1;
                    }
                    return 0;
                }
            });

            m.clear();

            long removedFromCache = 0;
            // Stops before the last, newest entry, so that entry is kept even if the folder is
            // still over the limit.
            for (int i = 0; i < files.length - 1; i++) {
                File file = files[i];
                long fileSize = file.length();
                // Only entries actually deleted count toward toFree.
                if (file.delete()) {
                    removedFromCache += fileSize;
                }
                if (removedFromCache >= toFree) {
                    break;
                }
            }
        }
    }

    /**
     * Sums file lengths and recurses into subdirectories; a missing or unreadable folder counts as
     * 0.
     */
    public static long getDirectorySize(File folder) {
        long length = 0;
        File[] files = folder.listFiles();
        if (files != null) {
            int count = files.length;

            for (int i = 0; i < count; i++) {
                if (files[i].isFile()) {
                    length += files[i].length();
                } else {
                    length += getDirectorySize(files[i]);
                }
            }
        }
        return length;
    }
}
