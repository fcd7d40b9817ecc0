// Stands in for the app's missing string decoder: it decodes nothing (see README, "Stand-ins").
package app.crypto;

import java.nio.charset.Charset;

public final class XorDecoder {
    private XorDecoder() {
    }

    /** Returns the bytes as UTF-8 text as they are; the key is not used. */
    public static String decode(byte[] data, String key) {
        return new String(data, Charset.forName("UTF-8"));
    }
}
