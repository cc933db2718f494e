/*
 * Stores and reads the saved layouts in one private preferences file: the last edit's and the
 * draft's item lists as JSON strings, and the last edit's background drawable id. The draft's
 * picture is written as a PNG to the app's private files. Callers pass JSON they have already
 * built, while reading turns it back into DecorateItemData through Gson.
 */
package com.fenlenia.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.fenlenia.sprites.DecorateItemData;
import com.fenlenia.weddingdecoration.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * The saved layouts: the last edit and the draft as JSON arrays of DecorateItemData in the app's
 * preferences, and the draft's picture in the app's files.
 */
public class DecorationLayoutData {
    private static final String PREFS_NAME = "decoration_layouts";
    private static final String LAST_EDIT_LAYOUTS = "last_edit_layouts";
    private static final String LAST_EDIT_BG = "last_edit_bg";
    private static final String DRAFT_LAYOUTS = "draft_layouts";
    private static final String DRAFT_IMAGE = "draft.png";

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void saveLayoutsToLastEdit(Context context, String json) {
        // apply updates memory at once and writes to disk in the background, so a failed write is
        // not reported to the caller.
        getPrefs(context).edit().putString(LAST_EDIT_LAYOUTS, json).apply();
    }

    public static ArrayList<DecorateItemData> getLayoutsFromLastEdit(Context context) {
        // With nothing saved yet, "[]" makes Gson return an empty list instead of null.
        String json = getPrefs(context).getString(LAST_EDIT_LAYOUTS, "[]");
        // The anonymous TypeToken carries the element type, so Gson builds DecorateItemData
        // objects rather than maps.
        return new Gson().fromJson(json, new TypeToken<ArrayList<DecorateItemData>>() {}.getType());
    }

    public static int getBgDrawableIDFromLastEdit(Context context) {
        // With no saved background, the default scene background drawable is returned.
        return getPrefs(context).getInt(LAST_EDIT_BG, R.drawable.decoration_bg);
    }

    public static void saveLayoutsToDraft(Context context, String json) {
        getPrefs(context).edit().putString(DRAFT_LAYOUTS, json).apply();
    }

    public static void saveDraftImage(Context context, Bitmap bitmap) throws IOException {
        // MODE_PRIVATE truncates the file, so a new draft picture replaces the earlier one.
        OutputStream out = context.openFileOutput(DRAFT_IMAGE, Context.MODE_PRIVATE);
        try {
            // compress returns false when it cannot write, and that becomes an IOException, so
            // callers handle both kinds of failure the same way. The quality value does not matter
            // for lossless PNG, and the finally block closes the stream on either path.
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                throw new IOException("The draft picture could not be written");
            }
        } finally {
            out.close();
        }
    }
}
