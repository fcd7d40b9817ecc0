package com.example.xcaller.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class StringCipherTest {
    @Test
    public void encryptsToHexAndDecryptsBack() {
        String hex = StringCipher.encrypt("+8613800138000", "key");
        assertEquals(28, hex.length());
        assertNotEquals("+8613800138000", hex);
        assertEquals("+8613800138000", StringCipher.decrypt(hex, "key"));
        assertNull(StringCipher.encrypt(null, "key"));
    }

    @Test
    public void isStandardRc4AndKeepsNonAsciiText() {
        assertEquals("bbf316e8d940af0ad3", StringCipher.encrypt("Plaintext", "Key"));
        assertEquals("José Müller", StringCipher.decrypt(StringCipher.encrypt("José Müller", "Key"), "Key"));
    }
}
