/*
 * Builds the lists of entries the menus show and keeps the user's saved colors. Each menu builder
 * returns a new list that starts with a NameItem header followed by LinkItems, each pairing a
 * label, a decoded string, an icon and an integer group (1, 2 or 3 depending on the menu). The
 * movie, music and adult menus choose between two link sets through isLocalRegion, which compares
 * the device's locale country with a decoded constant. loadRemoteMenu fills a menu from Firebase
 * Remote Config JSON instead. Saved colors are stored in preferences as a JSON list;
 * getSavedColors migrates an older entry format, and saveColor and saveColors write the list back.
 */
package io.belnetia.menu;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import app.crypto.XorDecoder;
import io.fusiond.R;
import io.belnetia.util.AppUtils;
import io.belnetia.util.PrefsHelper;
import io.belnetia.pojo.ThemeEntry;
import io.belnetia.pojo.item.AppItem;
import io.belnetia.pojo.item.ColorItem;
import io.belnetia.pojo.item.ImageTitleItem;
import io.belnetia.pojo.item.LinkItem;
import io.belnetia.pojo.item.NameItem;
import io.belnetia.pojo.item.NamedItem;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class MenuProvider {

    /**
     * Reads one Remote Config string as a JSON object, takes a title string and an AppItem array
     * from it, keeps only items not already installed, and puts a header with the title in front.
     * For example, three items with two of them installed give a list of two: the header and the
     * one remaining item.
     */
    public static List<NamedItem> loadRemoteMenu(Context context) {
        try {
            final String json = com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance().getString(XorDecoder.decode(new byte[]{}, ""));
            final Gson gson = new Gson();
            final JsonParser parser = new JsonParser();
            final JsonObject root = parser.parse(json).getAsJsonObject();
            final String menuTitle = root.get(XorDecoder.decode(new byte[]{}, "")).getAsString();
            final Type listType = new AppItemListToken().getType();
            final List<AppItem> items = gson.fromJson(root.getAsJsonArray(XorDecoder.decode(new byte[]{}, "")), listType);
            if (!items.isEmpty()) {
                // The extra slot leaves room for the header that is inserted at index 0 later.
                final List<NamedItem> res = new ArrayList<>(items.size() + 1);
                for (AppItem item : items) {
                    // An item with an empty package name is always kept; only items naming an
                    // installed package are dropped.
                    if (!TextUtils.isEmpty(item.getPackageName()) && AppUtils.isPackageInstalled(context, item.getPackageName())) {
                        continue;
                    }
                    res.add(item);
                }
                // The header is added only when at least one item survives, so a menu is never
                // returned as a bare title.
                if (!res.isEmpty()) {
                    res.add(0, new NameItem(menuTitle));
                    return res;
                }
            }
        } catch (Exception e) {
            // Malformed JSON, a missing key or any other exception in the steps above is printed
            // and swallowed, and the caller gets the empty list below.
            e.printStackTrace();
        }
        return new ArrayList<>(0);
    }
    /**
     * Returns three onboarding entries in a fixed order, each pairing a decoded title with its
     * drawable.
     */
    public static List<NamedItem> getWelcomeItems(Context context) {
        final List<NamedItem> res = new ArrayList<>();
        res.add(new ImageTitleItem(XorDecoder.decode(new byte[]{}, ""), R.drawable.welcome_1));
        res.add(new ImageTitleItem(XorDecoder.decode(new byte[]{}, ""), R.drawable.welcome_2));
        res.add(new ImageTitleItem(XorDecoder.decode(new byte[]{}, ""), R.drawable.welcome_3));
        return res;
    }

    /**
     * Returns a header from R.string.movie followed by three links for the local region or four
     * otherwise, all in group 2, so the list holds 4 or 5 entries.
     */
    public static List<NamedItem> getMovieMenu(Context context) {
        final List<NamedItem> res = new ArrayList<>();
        final Resources resources = context.getResources();
        res.add(new NameItem(resources.getString(R.string.movie)));
        if (isLocalRegion(context)) {
            res.add(new LinkItem(resources.getString(R.string.all_movie), XorDecoder.decode(new byte[]{}, ""), R.drawable.ic_all_film, 2));
            res.add(new LinkItem(resources.getString(R.string.nanime), XorDecoder.decode(new byte[]{}, ""), R.drawable.ic_anime, 2));
            res.add(new LinkItem(resources.getString(R.string.hollywood), XorDecoder.decode(new byte[]{}, ""), R.drawable.ic_film, 2));
        } else {
            res.add(new LinkItem(resources.getString(R.string.all_movie), XorDecoder.decode(new byte[]{}, ""), R.drawable.ic_all_movies, 2));
            res.add(new LinkItem(resources.getString(R.string.bollywood), XorDecoder.decode(new byte[]{}, ""), R.drawable.ic_bollywood, 2));
            res.add(new LinkItem(resources.getString(R.string.south_indian), XorDecoder.decode(new byte[]{}, ""), R.drawable.ic_south_indian, 2));
            res.add(new LinkItem(resources.getString(R.string.hollywood), XorDecoder.decode(new byte[]{}, ""), R.drawable.ic_hollywood, 2));
        }
        return res;
    }

    /**
     * The "all songs" link is added before the region check, so it appears in both variants; local
     * gets two more links and other regions three, all in group 3, giving 4 or 5 entries.
     */
    public static List<NamedItem> getMusicMenu(Context context) {
        final List<NamedItem> res = new ArrayList<>();
        final Resources resources = context.getResources();
        res.add(new NameItem(resources.getString(R.string.music)));
        res.add(new LinkItem(resources.getString(R.string.all_song), XorDecoder.decode(new byte[]{}, ""), R.drawable.ic_all_music, 3));
        if (isLocalRegion(context)) {
            res.add(new LinkItem(resources.getString(R.string.hindi_song), XorDecoder.decode(new byte[]{}, ""), R.drawable.ic_lagu, 3));
            res.add(new LinkItem(resources.getString(R.string.t_series), XorDecoder.decode(new byte[]{}, ""), R.drawable.ic_song, 3));
        } else {
            res.add(new LinkItem(resources.getString(R.string.movie_song), XorDecoder.decode(new byte[]{}, ""), R.drawable.ic_movie_songs, 3));
            res.add(new LinkItem(resources.getString(R.string.hindi_song), XorDecoder.decode(new byte[]{}, ""), R.drawable.ic_hindi_songs, 3));
            res.add(new LinkItem(resources.getString(R.string.t_series), XorDecoder.decode(new byte[]{}, ""), R.drawable.ic_t_series, 3));
        }
        return res;
    }

    /**
     * Merges colors from the older ThemeEntry format with those in the current format, with
     * migrated entries placed first. When older data was found, the merged list is written back
     * under the current key and the older key is removed, so the migration runs at most once.
     */
    public static List<ColorItem> getSavedColors(Context context) {
        final List<ColorItem> res = new ArrayList<>();
        boolean needSave = false;
        // entries kept in the older format are converted, removed and saved again below
        final String oldKey = XorDecoder.decode(new byte[]{}, "");
        String savedJson = PrefsHelper.getString(context, oldKey);
        if (!TextUtils.isEmpty(savedJson)) {
            final Type oldType = new ColorConfigListToken().getType();
            List<ThemeEntry> oldItems = new Gson().fromJson(savedJson, oldType);
            if (oldItems != null) {
                for (ThemeEntry item : oldItems) {
                    // An older entry is migrated only if its name, url and color are all
                    // non-empty; the rest are dropped without notice.
                    if (!TextUtils.isEmpty(item.name) && !TextUtils.isEmpty(item.url) && !TextUtils.isEmpty(item.color)) {
                        // Color.parseColor throws IllegalArgumentException for an unrecognised
                        // color string, and nothing here catches it, so the call fails instead of
                        // skipping the entry.
                        res.add(new ColorItem(item.name, item.url, Color.parseColor(item.color)));
                    }
                }
                // needSave and the removal happen only when the older JSON parsed to a non-null
                // list; an empty parsed list still clears the older key.
                needSave = true;
                PrefsHelper.remove(context, oldKey);
            }
        }
        final String key = XorDecoder.decode(new byte[]{}, "");
        savedJson = PrefsHelper.getString(context, key);
        if (!TextUtils.isEmpty(savedJson)) {
            final Type type = new ColorItemListToken().getType();
            final List<ColorItem> items = new Gson().fromJson(savedJson, type);
            // Current-format entries are appended after the migrated ones, which sets the order of
            // the merged list.
            res.addAll(items);
        }
        if (needSave) {
            // Writes the merged list under the current key so the next call finds everything in
            // one place.
            saveColors(context, res);
        }
        return res;
    }

    /**
     * Returns a decoded header, four links shared by both regions, then four local or six other
     * links, all in group 1, giving 9 or 11 entries.
     */
    public static List<NamedItem> getAdultMenu(Context context) {
        final List<NamedItem> res = new ArrayList<>();
        res.add(new NameItem(XorDecoder.decode(new byte[]{}, "")));
        res.add(new LinkItem(XorDecoder.decode(new byte[]{}, ""), XorDecoder.decode(new byte[]{}, ""), R.drawable.xnxx_ic, 1));
        res.add(new LinkItem(XorDecoder.decode(new byte[]{}, ""), XorDecoder.decode(new byte[]{}, ""), R.drawable.xvideo_ic, 1));
        res.add(new LinkItem(XorDecoder.decode(new byte[]{}, ""), XorDecoder.decode(new byte[]{}, ""), R.drawable.pornhub_ic, 1));
        res.add(new LinkItem(XorDecoder.decode(new byte[]{}, ""), XorDecoder.decode(new byte[]{}, ""), R.drawable.legalporno_ic, 1));
        if (isLocalRegion(context)) {
            res.add(new LinkItem(XorDecoder.decode(new byte[]{}, ""), XorDecoder.decode(new byte[]{}, ""), R.drawable.ic_bok, 1));
            res.add(new LinkItem(XorDecoder.decode(new byte[]{}, ""), XorDecoder.decode(new byte[]{}, ""), R.drawable.ic_si, 1));
            res.add(new LinkItem(XorDecoder.decode(new byte[]{}, ""), XorDecoder.decode(new byte[]{}, ""), R.drawable.ic_bor, 1));
            res.add(new LinkItem(XorDecoder.decode(new byte[]{}, ""), XorDecoder.decode(new byte[]{}, ""), R.drawable.ic_ice, 1));
        } else {
            res.add(new LinkItem(XorDecoder.decode(new byte[]{}, ""), XorDecoder.decode(new byte[]{}, ""), R.drawable.youjizz, 1));
            res.add(new LinkItem(XorDecoder.decode(new byte[]{}, ""), XorDecoder.decode(new byte[]{}, ""), R.drawable.ic_spankbang, 1));
            res.add(new LinkItem(XorDecoder.decode(new byte[]{}, ""), XorDecoder.decode(new byte[]{}, ""), R.drawable.ic_tube8, 1));
            res.add(new LinkItem(XorDecoder.decode(new byte[]{}, ""), XorDecoder.decode(new byte[]{}, ""), R.drawable.ic_xhamster, 1));
            res.add(new LinkItem(XorDecoder.decode(new byte[]{}, ""), XorDecoder.decode(new byte[]{}, ""), R.drawable.ic_redtube, 1));
            res.add(new LinkItem(XorDecoder.decode(new byte[]{}, ""), XorDecoder.decode(new byte[]{}, ""), R.drawable.ic_yourporn, 1));
        }
        return res;
    }

    /**
     * Returns a decoded header and four links in group 2; unlike the other menus it does not
     * depend on the region.
     */
    public static List<NamedItem> getVideoMenu(Context context) {
        final List<NamedItem> res = new ArrayList<>();
        res.add(new NameItem(XorDecoder.decode(new byte[]{}, "")));
        res.add(new LinkItem(XorDecoder.decode(new byte[]{}, "")
                , XorDecoder.decode(new byte[]{}, ""), R.drawable.youtube_ic, 2));
        res.add(new LinkItem(XorDecoder.decode(new byte[]{}, ""), XorDecoder.decode(new byte[]{}, ""), R.drawable.dailymotion_ic, 2));
        res.add(new LinkItem(XorDecoder.decode(new byte[]{}, ""), XorDecoder.decode(new byte[]{}, ""), R.drawable.ic_facebook, 2));
        res.add(new LinkItem(XorDecoder.decode(new byte[]{}, ""), XorDecoder.decode(new byte[]{}, ""), R.drawable.instagram, 2));
        return res;
    }

    private static boolean isLocalRegion(Context context) {
        // Calling equalsIgnoreCase on the constant means a null country from getLocaleCountry
        // yields false instead of throwing, and letter case is ignored.
        return XorDecoder.decode(new byte[]{}, "").equalsIgnoreCase(AppUtils.getLocaleCountry(context));
    }

    /**
     * Reads the whole list through getSavedColors, which may itself migrate and write, appends the
     * item, then writes the full list back. No duplicate check is made, so saving the same color
     * twice stores it twice.
     */
    public static void saveColor(Context context, ColorItem item) {
        List<ColorItem> items = getSavedColors(context);
        items.add(item);
        String json = new Gson().toJson(items);
        PrefsHelper.putString(context, XorDecoder.decode(new byte[]{}, ""), json);
    }

    public static void saveColors(Context context, List<ColorItem> items) {
        // Replaces the stored list wholesale with the given items; an empty list is written as
        // "[]".
        final String json = new Gson().toJson(items);
        PrefsHelper.putString(context, XorDecoder.decode(new byte[]{}, ""), json);
    }
}
