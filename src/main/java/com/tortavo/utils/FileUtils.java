/*
 * Checks that a file exists, treating null as not existing.
 */
package com.tortavo.utils;

import java.io.File;

public class FileUtils {

    /**
     * 文件是否存在
     */
    public static boolean isFileExists(File file) {
        return file != null && file.exists();
    }
}
