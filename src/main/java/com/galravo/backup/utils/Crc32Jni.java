/*
 * Computes CRC-32 checksums over a byte range, a stream or a file by passing bytes to a native
 * routine that folds them into a running value. Each public method seeds that value with all bits
 * set and inverts it at the end, the usual CRC-32 conditioning. The static block loads the native
 * library when the class is first used, so a load failure surfaces at that point.
 */
package com.galravo.backup.utils;

import java.io.FileInputStream;
import java.io.IOException;

public class Crc32Jni {
    static {
        System.loadLibrary("crc32");
    }

    public static int crc32Range(final byte[] b, final int offset, final int len) {
        int crc = ~0;
        crc = calculate(crc, b, offset, len);
        return ~crc;
    }
    /**
     * Reads in 512 KiB chunks until read returns 0 or -1; the stream stays open for the caller to
     * close.
     */
    public static int crc32Stream(final FileInputStream in) throws IOException {
        int crc = ~0;
        final byte[] buf = new byte[1 << 19];//512KB 512k
        int bytesRead = in.read(buf, 0, buf.length);
        while (bytesRead > 0) {
            crc = calculate(crc, buf, 0, bytesRead);
            bytesRead = in.read(buf, 0, buf.length);
        }
        return ~crc;
    }

    public static int crc32File(String path) throws IOException {
        final FileInputStream fis = new FileInputStream(path);
        try {
            return crc32Stream(fis);
        } finally {
            try {
                fis.close();
            } catch (Exception ignore){
            }
        }
    }

    /*
     * Calculate only the first maxSizeBytes (unless file is smaller, obviously)
     */
    public static int crc32FileLimit(String path, long maxSizeBytes) throws IOException {
        // A limit of zero or less checksums the whole file.
        if (maxSizeBytes <= 0) {
            return crc32File(path);
        }
        final FileInputStream fis = new FileInputStream(path);
        try {
            int crc = ~0;
            final byte[] buf = new byte[(int)Math.min(1 << 19, maxSizeBytes)];//512KB 512k
            int bytesRead;
            do {
                // Each read asks for no more than the bytes still allowed: with a 600,000-byte
                // limit, the first read takes up to 524,288 and the second up to 75,712. End of
                // file stops the loop early.
                bytesRead = fis.read(buf, 0, (int)Math.min(buf.length, maxSizeBytes));
                if (bytesRead < 1) {
                    break;
                }
                crc = calculate(crc, buf, 0, bytesRead);
                maxSizeBytes -= bytesRead;
            } while (maxSizeBytes > 0);
            return ~crc;
        } finally {
            try {
                fis.close();
            } catch (Exception ignore){
            }
        }
    }

    /**
     * A native method that is implemented by the 'crc32' native library,
     * which is packaged with this application.
     */
    private static native int calculate(int crc, final byte[] b, int offset, int len);

}
