/*
 * Immutable name and URL pair; equality stays Object identity, so two items with equal fields are
 * still different list entries.
 */
package io.belnetia.source.model;

/**
 * A search engine: its name and the search URL that the query is put into.
 */
public class SourceItem {
    private final String name;
    private final String url;

    public SourceItem(String name, String url) {
        this.name = name;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
