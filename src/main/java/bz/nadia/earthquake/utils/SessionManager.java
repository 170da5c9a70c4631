/*
 * Keeps badge date strings for the news, feature and notice sections, plus the name of the active
 * bottom menu, in a private preferences file. There are two keys per section, a plain one and a
 * "New" one, each with its own setter and getter. The constructor opens the file and creates a
 * single editor that every setter reuses, staging one value and committing it synchronously. The
 * date getters return a zero-filled date string when nothing was stored, and the menu getter
 * returns "0".
 */
package bz.nadia.earthquake.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionManager {

    /**
     * Kept only to open the preferences file in the constructor.
     */
    Context _context;

    // Shared preferences for badge dates
    SharedPreferences badge_date;

    // Editor for Shared preferences
    SharedPreferences.Editor editor_badge_date;

    // Shared pref mode
    int PRIVATE_MODE = Context.MODE_PRIVATE;

    // Shared preferences file name
    private static final String PREF_NEWS_DATE = "NewsDatePref";

    // Keys of the badge dates stored in shared prefs
    private static final String KEY_NEWS_DATE = "NewsDateKey";
    private static final String KEY_FEATURE_DATE = "FeatureDateKey";
    private static final String KEY_NOTICE_DATE = "NoticeDateKey";

    // Keys of the new badge dates stored in shared prefs
    private static final String KEY_NEWS_DATE_NEW = "NewsDateKeyNew";
    private static final String KEY_FEATURE_DATE_NEW = "FeatureDateKeyNew";
    private static final String KEY_NOTICE_DATE_NEW = "NoticeDateKeyNew";

    // Bottom menu active
    private static final String KEY_BOTTOM_MENU_ACTIVE = "BottomMenuActive";

    // Constructor
    public SessionManager(Context context){
        this._context = context;
        badge_date = _context.getSharedPreferences(PREF_NEWS_DATE, PRIVATE_MODE);
        // One editor serves the object's whole life; each setter commits right after its put, so a
        // single setter call never leaves staged values behind.
        editor_badge_date = badge_date.edit();
    }

    // Badge date Details
    public void createSessionNewsDate(String newsDate){
        // Overwrites any earlier value under this key, and the next call to the getter sees the
        // new value.
        editor_badge_date.putString(KEY_NEWS_DATE, newsDate);
        editor_badge_date.commit();
    }
    public String getSessionNewsDate(){
        // The zero-filled default means nothing was stored, so callers comparing dates must treat
        // it as the earliest value.
        return badge_date.getString(KEY_NEWS_DATE, "0000-00-00 00:00:00");
    }
    public void createSessionFeatureDate(String featureDate){
        editor_badge_date.putString(KEY_FEATURE_DATE, featureDate);
        editor_badge_date.commit();
    }
    public String getSessionFeatureDate(){
        return badge_date.getString(KEY_FEATURE_DATE, "0000-00-00 00:00:00");
    }
    public void createSessionNoticeDate(String noticeDate){
        editor_badge_date.putString(KEY_NOTICE_DATE, noticeDate);
        editor_badge_date.commit();
    }
    public String getSessionNoticeDate(){
        return badge_date.getString(KEY_NOTICE_DATE, "0000-00-00 00:00:00");
    }

    // Badge date new Details
    public void createSessionNewsDateNew(String newsDate){
        // The "New" keys are independent of the plain ones; writing one never changes the other.
        editor_badge_date.putString(KEY_NEWS_DATE_NEW, newsDate);
        editor_badge_date.commit();
    }
    public String getSessionNewsDateNew(){
        return badge_date.getString(KEY_NEWS_DATE_NEW, "0000-00-00 00:00:00");
    }
    public void createSessionFeatureDateNew(String featureDate){
        editor_badge_date.putString(KEY_FEATURE_DATE_NEW, featureDate);
        editor_badge_date.commit();
    }
    public String getSessionFeatureDateNew(){
        return badge_date.getString(KEY_FEATURE_DATE_NEW, "0000-00-00 00:00:00");
    }
    public void createSessionNoticeDateNew(String noticeDate){
        editor_badge_date.putString(KEY_NOTICE_DATE_NEW, noticeDate);
        editor_badge_date.commit();
    }
    public String getSessionNoticeDateNew(){
        return badge_date.getString(KEY_NOTICE_DATE_NEW, "0000-00-00 00:00:00");
    }


    /*
    * STORE BOTTON MENU THAT IS ACTIVE AT THE TIME
    * */
    public void createSessionBottomMenuActive(String menu_name){
        // Shares the badge file and editor, so it is committed the same way as the dates.
        editor_badge_date.putString(KEY_BOTTOM_MENU_ACTIVE, menu_name);
        editor_badge_date.commit();
    }
    public String getSessionBottomMenuActive(){
        // String.valueOf(0) makes the default "0" when no menu was stored.
        return badge_date.getString(KEY_BOTTOM_MENU_ACTIVE, String.valueOf(0));
    }

}
