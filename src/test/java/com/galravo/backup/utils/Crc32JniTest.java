package com.galravo.backup.utils;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;
import java.util.zip.CRC32;

import org.junit.Test;

/**
 * File CRCs as uploads compute them (native crc32 library) against java.util.zip.CRC32.
 */
public class Crc32JniTest {

    private static int crc(byte[] b, int off, int len) {
        CRC32 c = new CRC32();
        c.update(b, off, len);
        return (int) c.getValue();
    }

    @Test
    public void fileAndRangeCrcsMatchZip() throws Exception {
        // more than one 512 KB read buffer, so the value chains across native calls
        byte[] data = new byte[(1 << 19) * 2 + 12345];
        new Random(7).nextBytes(data);
        File f = File.createTempFile("crc", ".bin");
        f.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(data);
        }
        assertEquals(crc(data, 0, data.length), Crc32Jni.crc32File(f.getPath()));
        assertEquals(crc(data, 1000, 70000), Crc32Jni.crc32Range(data, 1000, 70000));
        assertEquals(crc(data, 0, 0), Crc32Jni.crc32Range(data, 5, 0));
        // the first 5 MB limit that uploads use, here cut inside the second buffer
        assertEquals(crc(data, 0, 600000), Crc32Jni.crc32FileLimit(f.getPath(), 600000));
    }
}
