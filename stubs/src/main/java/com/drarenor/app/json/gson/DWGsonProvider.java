/*
 * Stand-in for the maker's application framework class of the same name, which can't be had here.
 * It keeps only what the library calls, getGson(), and hands the work on to Gson.
 */
package com.drarenor.app.json.gson;

import com.google.gson.Gson;

public final class DWGsonProvider {

    private static final Gson GSON = new Gson();

    DWGsonProvider() {
    }

    public static Gson getGson() {
        return GSON;
    }
}
