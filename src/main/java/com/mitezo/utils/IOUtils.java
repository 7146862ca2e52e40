package com.mitezo.utils;

import java.io.File;

/**
 * Files the app writes for itself.
 */
public class IOUtils {

    /**
     * Where a shrunken copy of a picture goes before upload: a file of the same name in the temp
     * folder's "compress" folder (on Android, java.io.tmpdir is the app's cache folder). The file
     * is not created; an older one of that name is overwritten by the writer.
     */
    public static File getTmpCompressFile(String name) {
        File dir = new File(System.getProperty("java.io.tmpdir"), "compress");
        dir.mkdirs();
        return new File(dir, name);
    }
}
