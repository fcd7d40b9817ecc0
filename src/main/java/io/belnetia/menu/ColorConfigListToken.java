/*
 * Captures the generic type ArrayList<ThemeEntry> so Gson can deserialize stored lists.
 */
package io.belnetia.menu;

import io.belnetia.pojo.ThemeEntry;

import java.util.ArrayList;

final class ColorConfigListToken extends com.google.gson.reflect.TypeToken<ArrayList<ThemeEntry>> {
}
