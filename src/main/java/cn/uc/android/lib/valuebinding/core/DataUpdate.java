/*
 * Immutable change record: type picks the operation, data holds the item, the key or the list, and
 * index matters only for the insert-at-index types.
 */
package cn.uc.android.lib.valuebinding.core;

/**
 * A change to a bound list: 0 insert one at the top, 1 prepend a list, 2 append one, 3 append a
 * list, 4 update one by key, 5 delete one by key, 6 insert one at index, 7 insert a list at index.
 */
public class DataUpdate {
    public final int type;
    public final Object data;
    public final int index;

    private DataUpdate(int type, Object data, int index) {
        this.type = type;
        this.data = data;
        this.index = index;
    }

    /**
     * Without an index, index is 0, so an insert-at-index update built here targets the first
     * position.
     */
    public static DataUpdate create(int type, Object data) {
        return new DataUpdate(type, data, 0);
    }

    public static DataUpdate of(int type, Object data) {
        return create(type, data);
    }

    public static DataUpdate of(int type, Object data, int index) {
        return new DataUpdate(type, data, index);
    }
}
