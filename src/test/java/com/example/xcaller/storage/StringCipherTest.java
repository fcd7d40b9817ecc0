/*
 * Checks StringCipher output for a fixed key against expected lowercase hex, that decrypt undoes
 * encrypt for accented text, and that null plaintext gives null.
 */
package com.example.xcaller.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class StringCipherTest {
    @Test
    public void isStandardRc4AndKeepsNonAsciiText() {
        assertEquals("bbf316e8d940af0ad3", StringCipher.encrypt("Plaintext", "Key"));
        assertEquals("José Müller", StringCipher.decrypt(StringCipher.encrypt("José Müller", "Key"), "Key"));
        assertNull(StringCipher.encrypt(null, "Key"));
    }
}
