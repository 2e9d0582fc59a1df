package com.belvifen.news.constants;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class StaticPreferences {

    /**
     * The prefix keeps keys from colliding with others in the app-wide default preferences file.
     */
    private static final String PACKAGE_NAME = "com.belvifen.news.";

    public static final String ENABLE_PUSH = PACKAGE_NAME + "EnablePush"; // 푸시 수신 여부
    /**
     * Push stays enabled until the user saves false.
     */
    public static final Boolean DEFAULT_VALUE_ENABLE_PUSH = true; // 푸시 수신 여부 기본값

    public static SharedPreferences getSharedPreferences(Context context) {

        return PreferenceManager.getDefaultSharedPreferences(context); // Activity 단위 SharedPreferences 가 아니고 App 전체 SharedPreferences
    }

}
