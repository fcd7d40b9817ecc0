/*
 * Captures the generic type ArrayList<AppItem> so that Gson can deserialize such lists.
 */
package io.belnetia.menu;

import io.belnetia.pojo.item.AppItem;

import java.util.ArrayList;

final class AppItemListToken extends com.google.gson.reflect.TypeToken<ArrayList<AppItem>> {
}
