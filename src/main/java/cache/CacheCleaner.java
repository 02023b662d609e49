package cache;

import java.io.File;

/**
 * Empties a directory: every file and sub-directory below it is deleted, the directory itself
 * stays.
 */
public final class CacheCleaner {

    public static void clear(File dir) {
        if (dir == null) {
            return;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                clear(file);
            }
            file.delete();
        }
    }
}
