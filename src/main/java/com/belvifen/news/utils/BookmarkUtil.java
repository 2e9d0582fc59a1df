/*
 * Stores the bookmark list as one JSON array string under a single key in the default shared
 * preferences. Writing turns each BookmarkColumn's title, URL and creation date into a JSON object
 * in list order. Reading parses the string back and rebuilds each BookmarkColumn with false as its
 * fourth constructor argument. Adding reads the whole list, appends to it and rewrites the full
 * string, so the stored value is always replaced as a whole and never patched in place.
 */
package com.belvifen.news.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.belvifen.news.settings.BookmarkColumn;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookmarkUtil {
    private static final String PREF_KEY_BOOKMARK = "bookmark";

    private static final String JSON_KEY_TITLE = "title";
    private static final String JSON_KEY_URL = "url";
    private static final String JSON_KEY_CREATE_DATE = "createDate";

    /**
     * Returns true once the write is queued; apply() updates memory at once and writes to disk in
     * the background, so a failed disk write is not reported here.
     */
    public static boolean saveToPreferences(Context context, JSONArray jsonBookmarks) {
        if (context != null && jsonBookmarks != null) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();

            editor.putString(PREF_KEY_BOOKMARK, jsonBookmarks.toString());
            editor.apply();

            return true;
        } else {
            return false;
        }
    }

    /**
     * A missing key falls back to "[]", so a first run gives an empty array rather than null; null
     * comes back only for a null context or a stored string that fails to parse.
     */
    public static JSONArray loadFromPreferences(Context context) {
        if (context == null) return null;

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

        String jsonBookmarksStr = pref.getString(PREF_KEY_BOOKMARK, "[]");

        JSONArray jsonBookmarks = null;
        try {
            jsonBookmarks = new JSONArray(jsonBookmarksStr);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonBookmarks;
    }

    /**
     * Element i of the list becomes index i of the array. Any exception, such as a JSONException
     * from put, is logged and reported as false.
     */
    public static boolean saveBookmarkListToPreferences(Context context, List<BookmarkColumn> bookmarks) {
        if (bookmarks == null) return false;

        try {
            int size = bookmarks.size();

            JSONArray jsonBookmarks = new JSONArray();

            for (int i = 0; i < size; i++) {
                BookmarkColumn bookmark = bookmarks.get(i);

                JSONObject jsonBookmark = new JSONObject();
                // JSONObject.put with a null value removes the key, so a bookmark with a null
                // title is saved without a title field.
                jsonBookmark.put(JSON_KEY_TITLE, bookmark.sTitle);
                jsonBookmark.put(JSON_KEY_URL, bookmark.sUrl);
                jsonBookmark.put(JSON_KEY_CREATE_DATE, bookmark.sCreateDate);

                jsonBookmarks.put(jsonBookmark);
            }

            saveToPreferences(context, jsonBookmarks);

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static ArrayList<BookmarkColumn> getBookmarkListFromPreferences(Context context) {
        try {
            JSONArray jsonArray = loadFromPreferences(context);

            if (jsonArray == null) {
                return null;
            }

            ArrayList<BookmarkColumn> bookmarks = new ArrayList<>();

            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);

                // optString gives "" for a missing key, so the null title from the save above
                // reads back as an empty string.
                bookmarks.add(new BookmarkColumn(jsonObject.optString(JSON_KEY_TITLE), jsonObject.optString(JSON_KEY_URL), jsonObject.optString(JSON_KEY_CREATE_DATE), false));
            }

            return bookmarks;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Appends at the end without comparing to existing entries, so adding the same bookmark twice
     * stores two copies; returns false when the list cannot be loaded.
     */
    public static boolean addBookmark(Context context, BookmarkColumn newBookmark) {
        if (newBookmark == null) return false;

        ArrayList<BookmarkColumn> bookmarks = getBookmarkListFromPreferences(context);

        if (bookmarks == null) {
            return false;
        } else {
            bookmarks.add(newBookmark);
            return saveBookmarkListToPreferences(context, bookmarks);
        }
    }
}
