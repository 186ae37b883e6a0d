package solutions.lunalabs.projectcosts.util;

import android.content.Context;

/**
 * Static access to the "<package>_preferences" file. This is the file
 * PreferenceManager.getDefaultSharedPreferences uses, so values written here are the ones the
 * settings screen reads.
 */
public class Handy {
    public static final String PROJECTS = "projects";
    public static final String EXPENSES = "expenses";
    public static final String PAYMENTS = "payments";
    public static final String REWARD_COUNT = "rewardCount";
    public static final String AD_ENABLED = "adEnabled";

    /**
     * Get general shared value (as String).
     */
    public static String getPreference(Context context, String key) {
        // Returns null when the key is absent.
        return context.getSharedPreferences(context.getPackageName() + "_preferences",
                Context.MODE_MULTI_PROCESS).getString(key, null);
    }

    /**
     * Get general shared value (as Long).
     */
    public static long getLongPreference(Context context, String key) {
        // Returns 0 when the key is absent, so a stored 0 cannot be told apart from a missing
        // value.
        return context.getSharedPreferences(context.getPackageName() + "_preferences",
                Context.MODE_MULTI_PROCESS).getLong(key, 0L);
    }

    public static boolean getBooleanPreference(Context context, String key) {
        // Defaults to false, whereas the settings screen binds a missing boolean as true.
        return getBooleanPreference(context, key, false);
    }

    /**
     * Get general shared boolean value.
     */
    public static boolean getBooleanPreference(Context context, String key, boolean defaultVal) {
        // SharedPreferences throws ClassCastException when the key holds a value of another type.
        return context.getSharedPreferences(context.getPackageName() + "_preferences",
                Context.MODE_MULTI_PROCESS).getBoolean(key, defaultVal);
    }

    /**
     * Set general shared value (as String).
     */
    public static void setPreference(Context context, String key, String value) {
        // apply updates memory at once and writes to disk in the background. Reads in this process
        // see the new value immediately.
        context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_MULTI_PROCESS).edit().putString(key, value).apply();
    }

    /**
     * Set general shared value (as String). Method will block so be carefull when using it. Unavoidable
     * when other jobs after are dependent on preference been written.
     */
    public static void setPreferenceNow(Context context, String key, String value) {
        // commit blocks the calling thread until the disk write ends, so avoid calling it on the
        // main thread.
        context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_MULTI_PROCESS).edit().putString(key, value).commit();
    }

    /**
     * Set general shared value (as Long).
     */
    public static void setPreference(Context context, String key, long value) {
        // Asynchronous disk write, like the String variant.
        context.getSharedPreferences(context.getPackageName() + "_preferences",
                Context.MODE_MULTI_PROCESS).edit().putLong(key, value).apply();
    }

    /**
     * Set general shared value (as Long). Method will block so be carefull when using it. Unavoidable
     * when other jobs after are dependent on preference been written.
     */
    public static void setPreferenceNow(Context context, String key, long value) {
        // Blocking write; see the String variant.
        context.getSharedPreferences(context.getPackageName() + "_preferences",
                Context.MODE_MULTI_PROCESS).edit().putLong(key, value).commit();
    }

    /**
     * Set general shared value (as boolean).
     */
    public static void setPreference(Context context, String key, boolean value) {
        // Asynchronous disk write.
        context.getSharedPreferences(context.getPackageName() + "_preferences",
                Context.MODE_MULTI_PROCESS).edit().putBoolean(key, value).apply();
    }

    /**
     * Set general shared value (as boolean). Method will block so be carefull when using it. Unavoidable
     * when other jobs after are dependent on preference been written.
     */
    public static void setPreferenceNow(Context context, String key, boolean value) {
        // Blocking write; see the String variant.
        context.getSharedPreferences(context.getPackageName() + "_preferences",
                Context.MODE_MULTI_PROCESS).edit().putBoolean(key, value).commit();
    }

}
