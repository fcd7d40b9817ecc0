/*
 * Decrypts hex-encoded RC4 ciphertext with a password. decrypt turns the hex into bytes.
 * createKeySchedule runs RC4 key scheduling over the password bytes. applyKeystream XORs each data
 * byte with the generated keystream, and the result becomes a String in the platform default
 * charset.
 */
package io.belnetia.util;

import app.crypto.XorDecoder;

import java.io.UnsupportedEncodingException;

public class RC4Cipher {

    public static final String charsetName = XorDecoder.decode(new byte[]{}, "");

    /**
     * A null argument returns null before any work is done.
     */
    public static String decrypt(String hex, String pass) {
        if (hex == null || pass == null) return null;
        return new String(applyKeystream(hexToBytes(hex), pass));
    }

    private static byte[] createKeySchedule(String pass) {
        byte[] key = pass.getBytes();
        byte[] schedule = new byte[256];

        short i;
        int j;
        byte tmp;

        for (i = 0; i < 256; i++){
            schedule[i] = (byte) i;
        }

        // An empty password yields a null schedule.
        if (key == null || key.length == 0) {
            return null;
        }

        for (i = 0, j = 0; i < 256; i++) {
            // j accumulates the key byte at i modulo the key length plus schedule[i]. Masking with
            // 0xff keeps every value unsigned 0 to 255. Example: a 3-byte key is read as bytes
            // 0,1,2,0,1,...
            j = ((j & 0xff) + (key[i % key.length] & 0xff) + (schedule[i] & 0xff)) & 0xff;
            // swap schedule[i] <=> schedule[j]
            tmp = schedule[i];
            schedule[i] = schedule[j];
            schedule[j] = tmp;
        }

        return schedule;
    }

    private static byte[] hexToBytes(String hex) {
        // An odd-length string drops its last character. Example: "abc" gives one byte.
        int len = hex.length() / 2;
        byte[] result = new byte[len];

        byte[] hexChars = null;
        try {
            hexChars = hex.getBytes(XorDecoder.decode(new byte[]{}, ""));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        for (int i = 0; i < len; i++){
            result[i] = hexPairToByte(hexChars[i * 2], hexChars[i * 2 + 1]);
        }
        return result;
    }

    private static byte hexPairToByte(byte c1, byte c2) {
        char c[] = new char[2];
        // The first parsed digit is shifted into the high nibble and XORed with the second. The
        // nibbles do not overlap, so for digit values 3 and 15 this gives 0x30 ^ 0x0F = 0x3F.
        c[0] = (char) (Byte.decode(XorDecoder.decode(new byte[]{}, "") + new String(new byte[]{c1})) << 4);
        c[1] = (char) Byte.decode(XorDecoder.decode(new byte[]{}, "") + new String(new byte[]{c2})).byteValue();
        return (byte) (c[0] ^ c[1]);
    }

    private static byte[] applyKeystream(byte[] data, String pass) {
        byte[] schedule = createKeySchedule(pass);
        byte[] result = new byte[data.length];

        int i = 0;
        int j = 0;
        int keyIndex = 0;

        byte tmp;

        // A fresh schedule is built on every call, so each decryption starts the keystream from
        // its beginning. Each step moves i by one, adds schedule[i] to j, swaps the two entries
        // and uses their sum as the keystream index.
        for (int pos = 0; pos < data.length; pos++) {
            i = (i + 1) & 0xff;
            j = ((j & 0xff) + (schedule[i] & 0xff)) & 0xff;

            // swap schedule[i] <=> schedule[j]
            tmp = schedule[i];
            schedule[i] = schedule[j];
            schedule[j] = tmp;

            keyIndex = ((schedule[i] & 0xff) + (schedule[j] & 0xff)) & 0xff;
            result[pos] = (byte) (schedule[keyIndex] ^ data[pos]);

        }
        return result;
    }
}
