package com.norvifen.mseelive.utils;

import java.io.File;

public class FileUtils {

    private FileUtils() {
    }

    /**
     * Deletes the file or directory and all it holds; a missing path counts as deleted.
     */
    public static boolean deleteDir(String path) {
        if (path == null) {
            return false;
        }
        return delete(new File(path));
    }

    /** Deletes what the directory holds but keeps the directory. */
    public static void deleteContents(File dir) {
        // A null dir, or one that can't be listed, deletes nothing.
        File[] children = dir == null ? null : dir.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
    }

    private static boolean delete(File file) {
        if (!file.exists()) {
            return true;
        }
        if (file.isDirectory()) {
            // A directory is emptied first because File.delete fails on one that is not empty.
            deleteContents(file);
        }
        return file.delete();
    }
}
