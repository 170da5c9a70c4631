/*
 * Reads and writes app settings in one private SharedPreferences file. The generic typed getters
 * and setters open the file on each call, and every setter commits synchronously with a fresh
 * editor. The named helpers map the first-run flag, membership, top image and price onto fixed
 * keys. Keys never written read as null, false or 0.
 */
package bz.nadia.earthquake.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * getEditor hands back an editor without saving it, which this lint check would flag; callers of
 * getEditor must commit or apply it themselves.
 */
@SuppressLint("CommitPrefEdits")
public class PreferenceUtils {

    private static final String EARTHQUAKE_DATA = "earthquake_data";
    private static final String KEY_FIRST_RUN = "first_run";
    private static final String KEY_MEMBER = "member";
    private static final String KEY_TOP_IMAGE = "top_image";
    private static final String KEY_PRICE = "price";

    // -------------------------------------- common --------------------------------

    public static SharedPreferences getSharedPreferences(Context context){
        return context.getSharedPreferences(EARTHQUAKE_DATA, Context.MODE_PRIVATE);
    }

    public static SharedPreferences.Editor getEditor(Context context){
        return getSharedPreferences(context).edit();
    }

    public static void setString(Context context, String key, String value){
        // commit writes to disk before returning, so a value is stored as soon as the setter ends,
        // at the cost of blocking the calling thread.
        getEditor(context).putString(key, value).commit();
    }

    public static String getString(Context context, String key) {
        return getSharedPreferences(context).getString(key, null);
    }

    public static void setBoolean(Context context, String key, boolean value){
        getEditor(context).putBoolean(key, value).commit();
    }

    public static boolean getBoolean(Context context, String key) {
        return getSharedPreferences(context).getBoolean(key, false);
    }

    public static void setInt(Context context, String key, int value){
        getEditor(context).putInt(key, value).commit();
    }

    public static int getInt(Context context, String key){
        return getSharedPreferences(context).getInt(key, 0);
    }

    // -------------------------------------- common --------------------------------

    public static boolean isFirstRun(Context context){
        // The stored flag is false until setKeyFirstRun stores true, so this reports true on a
        // fresh install and false ever after.
        return !getBoolean(context, KEY_FIRST_RUN);
    }

    public static void setKeyFirstRun(Context context){
        setBoolean(context, KEY_FIRST_RUN, true);
    }

    public static boolean isMember(Context context){
        return getBoolean(context, KEY_MEMBER);
    }

    public static void setMember(Context context, boolean isMember){
        setBoolean(context,KEY_MEMBER, isMember);
    }

    public static String getTopImage(Context context){
        return getString(context, KEY_TOP_IMAGE);
    }

    public static void setTopImage(Context context, String image){
        setString(context, KEY_TOP_IMAGE, image);
    }

    public static int getPrice(Context context){
        // Returns 0 when no price was ever stored, which looks the same as a stored price of 0.
        return getInt(context, KEY_PRICE);
    }

    public static void setPrice(Context context, int price){
        setInt(context, KEY_PRICE, price);
    }
}
