package io.belnetia.pojo;

import app.crypto.XorDecoder;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public class TrackEvent implements Serializable {

    public final String name;
    public final String category;
    public final long timestamp;
    public final List<String> params;

    public TrackEvent(String name, String category, long timestamp, String... params) {
        this.name = name;
        this.category = category;
        this.timestamp = timestamp;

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
