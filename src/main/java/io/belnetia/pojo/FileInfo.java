/*
 * Holds a download's URL, file name, size and optional string parameters, whose count must be
 * even.
 */
package io.belnetia.pojo;

import app.crypto.XorDecoder;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public class FileInfo implements Serializable {

    public final String url;
    public final String fileName;
    public final long size;
    public final List<String> params;

    public FileInfo(String url, String fileName, long size, String... params) {
        this.url = url;
        this.fileName = fileName;
        this.size = size;

        // Null or empty varargs leave params null rather than an empty list; an odd count, such as
        // three strings, throws.
        if (params != null && params.length > 0) {
            if (params.length % 2 != 0) {
                throw new IllegalArgumentException(XorDecoder.decode(new byte[]{}, ""));
            }
            this.params = Arrays.asList(params);
        } else {
            this.params = null;
        }
    }
}
