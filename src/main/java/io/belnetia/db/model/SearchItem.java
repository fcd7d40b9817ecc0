package io.belnetia.db.model;

public class SearchItem {
    public String name;
    public String path;
    public int count;
    public boolean enabled;

    public SearchItem(String name, String path, int count, boolean enabled) {
        this.name = name;
        this.path = path;
        this.count = count;
        this.enabled = enabled;
    }

    public SearchItem(String name, String path, int count) {
        this(name, path, count, false);
    }
}
