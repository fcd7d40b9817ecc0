/*
 * Captures the generic type ArrayList<ColorItem> so Gson can deserialize saved color lists.
 */
package io.belnetia.menu;

import io.belnetia.pojo.item.ColorItem;

import java.util.ArrayList;

final class ColorItemListToken extends com.google.gson.reflect.TypeToken<ArrayList<ColorItem>> {
}
