/*
 * Holds a list of phone numbers and a token; setters return this so calls can be chained, and
 * getters substitute empty values for null.
 */
package com.example.xcaller.entity;

import java.util.ArrayList;
import java.util.List;

public class PhoneNumber {

    private List<String> series; // 号码
    private String token;

    public List<String> getSeries() {
        // The empty list is new on each call and is not stored, so adding to it leaves series
        // null.
        return series == null ? new ArrayList<String>() : series;
    }

    public PhoneNumber setSeries(List<String> series) {
        this.series = series;
        return this;
    }

    public String getToken() {
        return token == null ? "" : token;
    }

    public PhoneNumber setToken(String token) {
        this.token = token;
        return this;
    }
}
