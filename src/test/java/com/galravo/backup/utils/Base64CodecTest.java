package com.galravo.backup.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The protocol's `file` parameter: the app's own Base64 alphabet ('!', '-', pad '_'). */
@RunWith(RobolectricTestRunner.class)
public class Base64CodecTest {

    @Test
    public void encodesWithTheAppAlphabetAndDecodesBack() throws Exception {
        byte[] data = {(byte) 0xFB, (byte) 0xFF, 'A', 'B', 'C'};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Base64Codec.encode(data, out);
        assertEquals("!-9BQkM_", out.toString("US-ASCII"));
        assertArrayEquals(data, Base64Codec.decode(out.toString("US-ASCII").toCharArray()));
    }
}
