/*
 * Reads and writes small app values in one private SharedPreferences file named after this class:
 * a user name, whether the app was rated, and three counters. Public methods wrap private typed
 * getters and setters. A counter is raised by reading the current value and writing it back plus
 * one. Each write opens a fresh editor through getEditor, and most writes use apply, which saves
 * in the background.
 */
package com.music.player.hexati.freemusic.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Utils class to store app data in SharedPreferences.
 */

public class SharedPreferencesUtils {

    /**
     * Serves as the preferences file name and as the prefix of most keys, so the user name key is
     * the class name followed by ".preferences_key.user_name".
     */
    private static final String SHARED_PREFERENCES_KEY =
            SharedPreferencesUtils.class.getName() + ".preferences_key";
    private static final String USER_NAME_KEY = SHARED_PREFERENCES_KEY + ".user_name";
    private static final String APP_RATED = SHARED_PREFERENCES_KEY + ".apprated";

    private static final String RESUME_COUNTER = SHARED_PREFERENCES_KEY + ".resumecounter";
    /**
     * Used as the whole key, without the class-name prefix, as is PLAYER_COUNTER.
     */
    private static final String BOTTOM_BAR_COUNTER = ".bottombarcounter";

    private static String PLAYER_COUNTER = ".playercounter";

    private static String getDefaultKey() {
        return SHARED_PREFERENCES_KEY;
    }

    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
    }

    private static SharedPreferences.Editor getEditor(Context context) {
        return getSharedPreferences(context).edit();
    }

    private static void saveBoolean(Context context, String key, boolean value) {
        // Uses commit, which writes synchronously, while the other savers use apply.
        getEditor(context).putBoolean(key, value).commit();
    }

    private static boolean getBoolean(Context context, String key, boolean defValue) {
        return getSharedPreferences(context).getBoolean(key, defValue);
    }

    private static void saveString(Context context, String key, String value) {
        getEditor(context).putString(key, value).apply();
    }


    private static void remove(Context context, String key) {
        getEditor(context.getApplicationContext()).remove(key).apply();
    }

    private static void saveFloat(Context context, String key, float value) {
        getEditor(context).putFloat(key, value).apply();
    }

    private static float getFloat(Context context, String key, float defValue) {
        return getSharedPreferences(context).getFloat(key, defValue);
    }

    private static String getString(Context context, String key, String defValue) {
        return getSharedPreferences(context).getString(key, defValue);
    }

    private static String getString(Context context, String key) {
        return getString(context, key, "");
    }

    private static void saveInt(Context context, String key, int value) {
        getEditor(context).putInt(key, value).apply();
    }

    private static int getInt(Context context, String key, int defValue) {
        return getSharedPreferences(context).getInt(key, defValue);
    }

    private static int getInt(Context context, String key) {
        return getInt(context, key, 0);
    }

    private static void saveLong(Context context, String key, long value) {
        getEditor(context).putLong(key, value).apply();
    }

    private static long getLong(Context context, String key) {
        return getSharedPreferences(context).getLong(key, 0L);
    }

    /**
     * Stored through the application context under the user name key; getUserName reads it back
     * and gives an empty string when it is absent.
     */
    public static void saveUserName(Context context, String userId) {
        saveString(context.getApplicationContext(), USER_NAME_KEY, userId);
    }

    public static String getUserName(Context context) {
        return getString(context, USER_NAME_KEY, "");
    }

    public static Boolean isAppRated(Context context) {
        return getBoolean(context, APP_RATED, false);
    }

    /**
     * Goes through saveBoolean and so uses commit, which means the flag is already on disk when
     * this returns.
     */
    public static void saveAppRated(Context context, Boolean rated) {
        saveBoolean(context.getApplicationContext(), APP_RATED, rated);
    }

    public static int getResumeCounter(Context context){

        return getInt(context, RESUME_COUNTER, 0);
    }

    /**
     * Reads the stored count, which is 0 when absent, and writes it back plus one: 4 becomes 5,
     * and the first call stores 1.
     */
    public static void increseResumeCounter(Context context){

        int incrememnted = getResumeCounter(context) + 1;

        saveInt(context.getApplicationContext(), RESUME_COUNTER, incrememnted);

    }

    public static int getBottomBarCounter(Context context){

        return getInt(context, BOTTOM_BAR_COUNTER, 0);
    }

    public static void increseBottomBarCounter(Context context){

        int incrememnted = getBottomBarCounter(context) + 1;

        saveInt(context.getApplicationContext(), BOTTOM_BAR_COUNTER, incrememnted);

    }

    public static int getPlayerCounter(Context context){

        return getInt(context, PLAYER_COUNTER, 0);
    }

    public static void incresePlayerCounter(Context context){

        int incrememnted = getPlayerCounter(context) + 1;

        saveInt(context.getApplicationContext(), PLAYER_COUNTER, incrememnted);

    }

}
