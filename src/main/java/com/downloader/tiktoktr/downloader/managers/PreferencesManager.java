/*
 * Stores a few app flags and counters in one private SharedPreferences file through a single
 * shared instance. Every getter and setter reopens that file by name, and setters write with
 * apply, which saves in the background. Getters return defaults for keys that were never written.
 */
package com.downloader.tiktoktr.downloader.managers;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesManager {


    public static final String SHARED_PREFERENCES = "prefrecdownload_f";
    public static final String PREF_USER_APP_RUN_COUNT ="pref_user_app_run_hh" ;
    public static final String PREF_VIDEO_VIEW_COUNT = "pref_video_view_whh";
    public static final String PREF_SHOW_RATE_US = "pref_show_rate_us_hh";
    public static final String PREF_FIRST_RUN = "pref_first_run";

    private Context mContext;

    private static PreferencesManager sPreferencesManager;

    private PreferencesManager(Context context) {
        this.mContext = context;
    }

    /**
     * Keeps the first context it receives; later calls return the same instance and ignore their
     * argument.
     */
    public static PreferencesManager getInstance(Context context) {
        if (sPreferencesManager == null) sPreferencesManager = new PreferencesManager(context);
        return sPreferencesManager;
    }

    public SharedPreferences getPreferences() {
        return mContext.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
    }


    public void setShowRateUs(boolean showRateUs) {
        getPreferences().edit().putBoolean(PREF_SHOW_RATE_US, showRateUs).apply();
    }

    public boolean isShowRateUs() {
        // Defaults to true, so this reads true until setShowRateUs(false) has been stored.
        return getPreferences().getBoolean(PREF_SHOW_RATE_US, true);

    }

    public void setAppRunCount(int appRunCount) {
        getPreferences().edit().putInt(PREF_USER_APP_RUN_COUNT, appRunCount).apply();
    }

    public int getAppRunCount() {
        // Returns 0 until a count has been stored.
        return getPreferences().getInt(PREF_USER_APP_RUN_COUNT, 0);

    }


    public void setVideoViewCount(int videoViewCount) {
        getPreferences().edit().putInt(PREF_VIDEO_VIEW_COUNT, videoViewCount).apply();
    }

    public int getVideoViewCount() {
        return getPreferences().getInt(PREF_VIDEO_VIEW_COUNT, 0);
    }

    public void setFirstRun(boolean firstRun) {
        getPreferences().edit().putBoolean(PREF_FIRST_RUN, firstRun).apply();
    }

    public boolean getFirstRun() {
        // Reads true until setFirstRun(false) has been written.
        return getPreferences().getBoolean(PREF_FIRST_RUN, true);

    }

}
