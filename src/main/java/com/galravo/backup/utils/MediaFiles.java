/*
 * Maps the text after a path's last dot, upper-cased, to a type number and mime type. For example,
 * "a.JpG" and "a.jpeg" both give 31 with "image/jpeg".
 */
package com.galravo.backup.utils;

import java.util.HashMap;
import java.util.Locale;

/**
 * Media file types by file name extension, with the platform's numbering (JPEG is 31).
 */
public class MediaFiles {

    public static class FileType {
        public final int fileType;
        public final String mimeType;

        FileType(int fileType, String mimeType) {
            this.fileType = fileType;
            this.mimeType = mimeType;
        }
    }

    private static final HashMap<String, FileType> types = new HashMap<String, FileType>();

    static {
        types.put("JPG", new FileType(31, "image/jpeg"));
        types.put("JPEG", new FileType(31, "image/jpeg"));
        types.put("GIF", new FileType(32, "image/gif"));
        types.put("PNG", new FileType(33, "image/png"));
        types.put("BMP", new FileType(34, "image/x-ms-bmp"));
    }

    /**
     * The type for the path's extension, or null when it has none or an unknown one.
     */
    public static FileType getFileType(String path) {
        // A null path or one with no dot gives null. A dot in a folder name also counts:
        // "dir.v2/file" looks up "V2/FILE" and finds nothing.
        int dot = path == null ? -1 : path.lastIndexOf('.');
        if (dot < 0) {
            return null;
        }
        // Locale.ROOT makes the upper-casing the same whatever the device language is.
        return types.get(path.substring(dot + 1).toUpperCase(Locale.ROOT));
    }
}
