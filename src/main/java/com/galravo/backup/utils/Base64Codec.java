/*
 * Encodes bytes to Base64 text and decodes it back. The alphabet is a variant in which '!' and '-'
 * stand for values 62 and 63 and '_' pads, while decoding also accepts the standard '+', '/' and
 * '='. encode packs each run of three bytes into 24 bits and writes four alphabet characters to a
 * stream the caller supplies. decode reads four symbols at a time through decodeSymbol, rebuilds
 * the 24 bits and emits up to three bytes, stopping at the first pad. The static wrapLines flag is
 * shared by all callers and decides whether encode inserts CRLF breaks.
 */
package com.galravo.backup.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * This class is intended to hold pair of utility methods for Base64 encoding/decoding.
 * <p/>
 */
public class Base64Codec {

    /**
     * Holds 65 characters: indices 0 to 61 follow standard Base64 order, 62 and 63 are '!' and
     * '-', and 64 is '_'. Encoding masks every index with 0x3f, so index 64 is written only as
     * padding.
     */
    final static char[] ALPHABET = new String("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789!-_").toCharArray();
    /**
     * Resolves to '_', the last alphabet entry.
     */
    final static char PAD_CHAR = ALPHABET[ALPHABET.length - 1]; // padding char
    /**
     * Static and mutable, so a change affects every caller in the process; with the value true,
     * encode writes no line breaks.
     */
    static boolean wrapLines = true;

    static public void encode(byte[] dArray, ByteArrayOutputStream baos) throws IOException {
        encode(dArray, 0, dArray.length, baos);
    }

    /**
     * Appends to baos and returns nothing; off + len must lie within dArray. The output has 4 *
     * ceil(len / 3) characters plus any line breaks, e.g. 5 bytes give 8 characters.
     */
    static public void encode(byte[] dArray, int off, int len, ByteArrayOutputStream baos) throws IOException {
        if (dArray == null) {
            return;
        }
        int i = off;
        int enclen = 0;
        // Runs while at least three bytes remain. For example, 'M','a','n' (0x4D,0x61,0x6E) form
        // 0x4D616E, which splits into sixtets 19, 22, 5 and 46 and is written as "TWFu".
        while (i <= (off + len - 3)) {
            // Concatenate three octets into 24 bits, and output as sixtets
            int octets24 =
                    (((dArray[i] & 0xff) << 16) |
                            ((dArray[i + 1] & 0xff) << 8) | (dArray[i + 2] & 0xff));
            // 111111 000000 000000 000000 >>18
            baos.write(((int) ALPHABET[((octets24 >> 18) & 0x3f)]));
            // 000000 111111 000000 000000 >>12
            baos.write(((int) ALPHABET[((octets24 >> 12) & 0x3f)]));
            // 000000 000000 111111 000000 >>6
            baos.write(((int) ALPHABET[((octets24 >> 6) & 0x3f)]));
            // 000000 000000 000000 111111
            baos.write(((int) ALPHABET[(octets24 & 0x3f)]));

            i += 3;

            // line breaks are only written while wrapLines is unset
            if (wrapLines) continue;

            // enclen counts four-character groups since the last break: it climbs 0 to 75, and the
            // 76th group triggers CRLF, giving 304-character lines.
            if (enclen >= 75) {
                baos.write((int) '\r');
                baos.write((int) '\n');
                enclen = 0;
            } else {
                enclen++;
            }

        }

        // With two leftover bytes 0x4D,0x61 the low byte is zero, so 0x4D6100 yields "TWE"
        // followed by one pad. When len is a multiple of three, neither tail branch runs and no
        // padding is written.
        if (i == (off + len - 2)) {
            // 11 0000 in second octet
            int octets24 = (((dArray[i] & 0xff) << 16) | (dArray[i + 1] & 0xff) << 8);
            // 111111 000000 000000 >>18
            baos.write(((int) ALPHABET[((octets24 >> 18) & 0x3f)]));
            // 000000 111111 000000 >>12
            baos.write(((int) ALPHABET[((octets24 >> 12) & 0x3f)]));
            // 000000 000000 111111 >>6
            baos.write(((int) ALPHABET[((octets24 >> 6) & 0x3f)]));
            // padding
            baos.write((int) PAD_CHAR);
        } else if (i == (off + len - 1)) {
            // 1111 0000 in final octet
            int octets24 = ((dArray[i] & 0xff) << 16);
            // 111111 000000 >>18
            baos.write(((int) ALPHABET[((octets24 >> 18) & 0x3f)]));
            // 000000 111111 >>12
            baos.write(((int) ALPHABET[((octets24 >> 12) & 0x3f)]));
            //padding
            baos.write((int) PAD_CHAR);
            // With one leftover byte 0x4D, 0x4D0000 yields "TQ", and two pads keep the group four
            // characters long.
            baos.write((int) PAD_CHAR);
        }
    }

    /**
     * Maps a symbol to its 6-bit value, accepting both the standard and the variant characters. A
     * pad maps to 0, so it adds no bits to the group sum.
     */
    static int decodeSymbol(char symbol) {
        if ( 'A' <=symbol&&symbol<='Z') {  // 0 to 25
            return symbol - 'A' + 0;
        } else if ('a' <=symbol&&symbol<='z') { // 26 to 51
            return symbol - 'a' + 26;
        } else if ('0' <=symbol&&symbol<='9') { // 52 to 61
            return symbol - '0' + 26 + 26;
        } else if ( symbol == '+' || symbol=='!') { // 62
            return 62;
        } else if ( symbol == '/' || symbol=='-') { // 63
            return 63;
        } else if ( symbol == '=' || symbol=='_') { // padding
            return 0;
        } else {
            // Any other character throws, including whitespace that falls inside a four-symbol
            // group.
            throw new IllegalArgumentException("Illegal base64 symbol: '" + symbol + "' arrived");
        }
    }

    /**
     * A null array gives null instead of an empty result.
     */
    static public byte[] decode(char[] cArray) throws IOException {
        if (cArray == null) {
            return null;
        }
        return decode(cArray, 0, cArray.length);
    }

    /**
     * Each group's four symbols must be contiguous, with whitespace allowed only between groups. A
     * group cut short by the end of the array reads past off + len, which throws
     * ArrayIndexOutOfBoundsException at the array end.
     */
    static public byte[] decode(char[] cArray, int off, int len) throws IOException {
        if (cArray == null) {
            return null;
        }
        int i = off;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            while (i < off + len) {
                char c = 0;
                // Skips every char at or below ' ' (space, CR, LF, tab and other controls), so
                // wrapped encoder output decodes.
                for (; i < off + len; ++i) {
                    c = cArray[i];
                    if (c > ' ') {
                        break;
                    }
                }
                // Only whitespace remained, so decoding ends; empty or all-whitespace input
                // returns an empty array.
                if (i == off + len) {
                    break;
                }
                int sourceIdx = i;
                int a = (decodeSymbol(c)) << 18;
                int b = (decodeSymbol(cArray[sourceIdx + 1])) << 12;
                char thirdChar = cArray[sourceIdx + 2];
                int cc = (decodeSymbol(thirdChar)) << 6;
                char fourthChar = cArray[sourceIdx + 3];
                int dd = (decodeSymbol(fourthChar));
                // The four shifted fields do not overlap, so the sum equals a bitwise OR. For
                // example, "TWE_" gives 0x4D6100.
                int finalValue = a + b + cc + dd;
                i = i + 4;

                int temp1 = (finalValue >> 16) & 0xFF;
                baos.write(temp1);
                // A pad in third place means one byte was encoded, so decoding stops here and any
                // characters after the pad are ignored.
                if (thirdChar == PAD_CHAR || thirdChar == '=') {
                    break;
                }
                int temp2 = (finalValue >> 8) & 0xFF; // 1111 1111
                baos.write(temp2);
                // A pad in fourth place means two bytes were encoded. "TWE_" therefore decodes to
                // 0x4D,0x61.
                if (fourthChar == PAD_CHAR || fourthChar == '=') {
                    break;
                }
                int temp3 = finalValue & 0xFF;
                baos.write(temp3);
            }
            return baos.toByteArray();
        } finally {
            // Closing a ByteArrayOutputStream has no effect, and the array has already been taken.
            baos.close();
        }
    }
}
