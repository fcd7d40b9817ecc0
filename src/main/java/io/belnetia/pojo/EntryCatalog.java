package io.belnetia.pojo;

import android.content.Context;

import com.google.gson.Gson;

import io.belnetia.pojo.item.ColorItem;
import io.belnetia.util.AppUtils;
import io.belnetia.util.PrefsHelper;

import java.util.ArrayList;
import java.util.List;

import static app.crypto.XorDecoder.decode;

public class EntryCatalog {

    public static int[] ids = {};

    public static final String[] defaultItems = new String[] {
            decode(new byte[] {}, ""), decode(new byte[] {}, ""), decode(new byte[] {}, ""), decode(new byte[] {}, ""),
            decode(new byte[] {}, ""), decode(new byte[] {}, ""), decode(new byte[] {}, ""), decode(new byte[] {}, ""),
            decode(new byte[] {}, ""), decode(new byte[] {}, ""), decode(new byte[] {}, ""), decode(new byte[] {}, ""),
            decode(new byte[] {}, ""), decode(new byte[] {}, ""), decode(new byte[] {}, ""), decode(new byte[] {}, ""),
            decode(new byte[] {}, ""), decode(new byte[] {}, ""), decode(new byte[] {}, ""), decode(new byte[] {}, ""),
            decode(new byte[] {}, ""), decode(new byte[] {}, ""), decode(new byte[] {}, ""), decode(new byte[] {}, ""),
            decode(new byte[] {}, ""), decode(new byte[] {}, ""), decode(new byte[] {}, ""), decode(new byte[] {}, ""),
            decode(new byte[] {}, ""), decode(new byte[] {}, ""), decode(new byte[] {}, ""), decode(new byte[] {}, ""),
            decode(new byte[] {}, ""), decode(new byte[] {}, ""), decode(new byte[] {}, ""), decode(new byte[] {}, ""),
            decode(new byte[] {}, ""), decode(new byte[] {}, ""), decode(new byte[] {}, ""), decode(new byte[] {}, ""),
            decode(new byte[] {}, ""), decode(new byte[] {}, ""), decode(new byte[] {}, ""), decode(new byte[] {}, ""),
            decode(new byte[] {}, ""), decode(new byte[] {}, ""), decode(new byte[] {}, ""), decode(new byte[] {}, ""),
            decode(new byte[] {}, ""), decode(new byte[] {}, ""), decode(new byte[] {}, ""), decode(new byte[] {}, ""),
            decode(new byte[] {}, ""), decode(new byte[] {}, ""), decode(new byte[] {}, ""), decode(new byte[] {}, ""),
            decode(new byte[] {}, ""), decode(new byte[] {}, ""), decode(new byte[] {}, ""), decode(new byte[] {}, ""),
            decode(new byte[] {}, ""), decode(new byte[] {}, ""), decode(new byte[] {}, ""), decode(new byte[] {}, ""),
            decode(new byte[] {}, ""), decode(new byte[] {}, ""), decode(new byte[] {}, ""), decode(new byte[] {}, ""),
            decode(new byte[] {}, ""), decode(new byte[] {}, ""), decode(new byte[] {}, ""), decode(new byte[] {}, ""),
            decode(new byte[] {}, ""), decode(new byte[] {}, ""), decode(new byte[] {}, ""), decode(new byte[] {}, ""),
            decode(new byte[] {}, ""), decode(new byte[] {}, ""), decode(new byte[] {}, ""), decode(new byte[] {}, ""),
            decode(new byte[] {}, ""), decode(new byte[] {}, ""), decode(new byte[] {}, ""), decode(new byte[] {}, ""),
            decode(new byte[] {}, ""), decode(new byte[] {}, ""), decode(new byte[] {}, ""), decode(new byte[] {}, ""),
            decode(new byte[] {}, ""), decode(new byte[] {}, ""), decode(new byte[] {}, ""), decode(new byte[] {}, ""),
            decode(new byte[] {}, ""), decode(new byte[] {}, ""), decode(new byte[] {}, ""), decode(new byte[] {}, "") };

    public static String[] localizedItems = new String[] {
            decode(new byte[] {}, ""), decode(new byte[] {}, ""), decode(new byte[] {}, ""), decode(new byte[] {}, ""),
            decode(new byte[] {}, ""), decode(new byte[] {}, ""), decode(new byte[] {}, ""), decode(new byte[] {}, ""),
            decode(new byte[] {}, ""), decode(new byte[] {}, ""), decode(new byte[] {}, ""), decode(new byte[] {}, ""),
            decode(new byte[] {}, ""), decode(new byte[] {}, ""), decode(new byte[] {}, ""), decode(new byte[] {}, ""),
            decode(new byte[] {}, ""), decode(new byte[] {}, ""), decode(new byte[] {}, ""), decode(new byte[] {}, ""),
            decode(new byte[] {}, ""), decode(new byte[] {}, ""), decode(new byte[] {}, ""), decode(new byte[] {}, ""),
            decode(new byte[] {}, ""), decode(new byte[] {}, ""), decode(new byte[] {}, ""), decode(new byte[] {}, ""),
            decode(new byte[] {}, ""), decode(new byte[] {}, ""), decode(new byte[] {}, ""), decode(new byte[] {}, ""),
            decode(new byte[] {}, ""), decode(new byte[] {}, ""), decode(new byte[] {}, ""), decode(new byte[] {}, ""),
            decode(new byte[] {}, ""), decode(new byte[] {}, ""), decode(new byte[] {}, ""), decode(new byte[] {}, ""),
            decode(new byte[] {}, ""), decode(new byte[] {}, ""), decode(new byte[] {}, ""), decode(new byte[] {}, ""),
            decode(new byte[] {}, ""), decode(new byte[] {}, ""), decode(new byte[] {}, ""), decode(new byte[] {}, ""),
            decode(new byte[] {}, ""), decode(new byte[] {}, ""), decode(new byte[] {}, ""), decode(new byte[] {}, ""),
            decode(new byte[] {}, ""), decode(new byte[] {}, ""), decode(new byte[] {}, ""), decode(new byte[] {}, ""),
            decode(new byte[] {}, ""), decode(new byte[] {}, ""), decode(new byte[] {}, ""), decode(new byte[] {}, ""),
            decode(new byte[] {}, ""), decode(new byte[] {}, ""), decode(new byte[] {}, ""), decode(new byte[] {}, ""),
            decode(new byte[] {}, ""), decode(new byte[] {}, ""), decode(new byte[] {}, ""), decode(new byte[] {}, ""),
            decode(new byte[] {}, ""), decode(new byte[] {}, ""), decode(new byte[] {}, ""), decode(new byte[] {}, ""),
            decode(new byte[] {}, ""), decode(new byte[] {}, ""), decode(new byte[] {}, ""), decode(new byte[] {}, ""),
            decode(new byte[] {}, ""), decode(new byte[] {}, ""), decode(new byte[] {}, ""), decode(new byte[] {}, ""),
            decode(new byte[] {}, ""), decode(new byte[] {}, ""), decode(new byte[] {}, ""), decode(new byte[] {}, ""),
            decode(new byte[] {}, ""), decode(new byte[] {}, ""), decode(new byte[] {}, ""), decode(new byte[] {}, ""),
            decode(new byte[] {}, ""), decode(new byte[] {}, ""), decode(new byte[] {}, ""), decode(new byte[] {}, ""),
            decode(new byte[] {}, ""), decode(new byte[] {}, ""), decode(new byte[] {}, ""), decode(new byte[] {}, ""),
            decode(new byte[] {}, ""), decode(new byte[] {}, ""), decode(new byte[] {}, ""), decode(new byte[] {}, "") };

    public static List<String> filterItems(String[] items, String filter, int limit) {

        List<String> filtered = new ArrayList<>();

        if (decode(new byte[] {26}, "").equals(filter)) {

            // Pick a few random entries
            do {
                String randEntry = items[(int) (Math.random() * (items.length - 1))];
                if (!filtered.contains(randEntry)) {
                    filtered.add(randEntry);
                }
            } while (filtered.size() < limit);

        } else {
            // Search for the filtered entries
            for (String tmpEntry : items) {
                String toSearch = tmpEntry.split(decode(new byte[] {}, ""))[1];
                if (toSearch.contains(filter)) {
                    filtered.add(tmpEntry);
                    // Limit the number of items to show
                    if (filtered.size() >= limit) {
                        break;
                    }
                }
            }
        }
        return filtered;
    }

    public static String[] selectItemSet(Context context) {
        if (decode(new byte[] {}, "").equalsIgnoreCase(AppUtils.getLocaleCountry(context))) {
            return localizedItems;
        }
        return defaultItems;
    }

    public static List<ColorItem> loadEntries(Context context) {

        List<ColorItem> list = new ArrayList<>();
        String[] items = selectItemSet(context);
        for (int j = 0; j < items.length; j++) {
            String title;
            if (items[j].contains(decode(new byte[] {}, ""))) {
                title = decode(new byte[] {}, "");
            } else {
                int start = items[j].indexOf(decode(new byte[] {}, ""));
                int end = items[j].indexOf(decode(new byte[] {}, ""));
                title = items[j].substring(start + 2, end);
            }
            // Make the first character upper case
            char[] array = title.toCharArray();
            if (!Character.isDigit(array[0])) {
                array[0] -= 32;
            }
            title = String.valueOf(array);
            list.add(new ColorItem(title, items[j], ids[(int) (Math.random() * ids.length)]));
        }
        Gson converter = new Gson();
        String s = converter.toJson(list);
        PrefsHelper.putString(context, decode(new byte[] {}, ""), s);

        return list;
    }
}
