/*
 * Models the reply to a multi-number lookup: a provider name, stats and trace lists whose element
 * type is unspecified, and a list of key/value entries whose values reuse the single-number result
 * record. Nothing here fills in or checks the fields, so every getter can return null until a
 * setter or a mapper sets it.
 */
package com.example.xcaller.entity;

import java.util.List;

/**
 * 批量电话号码的查询
 */

public class PhoneNumberBulkSearchResult {

    private String provider;
    private StatsBean stats;
    private List<DataBean> data;
    private List<?> trace;

    public List<DataBean> getData() {
        return data;
    }

    public String getProvider() {
        return provider;
    }

    public StatsBean getStats() {
        return stats;
    }

    public List<?> getTrace() {
        return trace;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public void setStats(StatsBean stats) {
        this.stats = stats;
    }

    public void setTrace(List<?> trace) {
        this.trace = trace;
    }

    @Override
    public String toString() {
        // Null fields print as null, and provider is quoted, so an unset provider reads
        // provider='null'.
        return "PhoneNumberBulkSearchResult{" +
                "provider='" + provider + '\'' +
                ", stats=" + stats +
                ", data=" + data +
                ", trace=" + trace +
                '}';
    }

    /**
     * There is no toString here, so stats shows up as its default class name and hash code in the
     * result's toString.
     */
    public static class StatsBean {

        private List<?> sourceStats;

        public List<?> getSourceStats() {
            return sourceStats;
        }

        public void setSourceStats(List<?> sourceStats) {
            this.sourceStats = sourceStats;
        }
    }

    /**
     * Pairs a key with the full single-lookup record, so each entry of a bulk reply carries one
     * PhoneNumberSearchResult.DataBean.
     */
    public static class DataBean {

        private String key;
        private PhoneNumberSearchResult.DataBean value;

        public String getKey() {
            return key;
        }

        public PhoneNumberSearchResult.DataBean getValue() {
            return value;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public void setValue(PhoneNumberSearchResult.DataBean value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return "DataBean{" +
                    "key='" + key + '\'' +
                    ", value=" + value +
                    '}';
        }
    }
}
