/*
 * Stateless helpers for null-safe string defaults, emptiness and format checks, HTML-to-Spanned
 * conversion and map-to-JSON text.
 */
package com.belvifen.news.utils;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;

import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class StringUtil {
    /**
     * Only null becomes ""; unlike the two-argument form, the text "null" is returned unchanged.
     */
    public static String evl(String str) {
        if (str == null) {
            return "";
        }

        if ("".equals(str)) {
            return "";
        }

        return str;
    }

    /**
     * Returns the default value if str is null, empty or "null", otherwise returns str
     *
     * @param str
     * @param evlValue
     * @return
     */
    public static String evl(String str, String evlValue) {
        if (str == null) {
            return evlValue;
        }

        if ("".equals(str)) {
            return evlValue;
        }

        // The comparison runs on the lowercased text, so "NULL" and "Null" also give evlValue.
        if ("null".equals(str.toLowerCase())) {
            return evlValue;
        }

        return str;
    }

    /**
     * Unlike evl, an empty string passes through as is.
     */
    public static String nvl(String str) {
        if (str == null)
            return "";
        else
            return str;
    }

    /**
     * 어떤 스트링이 Null 또는 "null"일 경우, 어떤 스트링을 리턴한다.
     *
     * @param str
     * @param nvlValue
     * @return
     */
    public static String nvl(String str, String nvlValue) {
        if (str == null)
            return nvlValue;
        // An empty string is not replaced: nvl("", "x") returns "", while evl("", "x") returns
        // "x".
        if ("null".equals(str.toLowerCase())) {
            return nvlValue;
        } else
            return str;
    }

    public static boolean isEmpty(String str) {

        if (str == null) {
            return true;
        }
        if ("".equals(str)) {
            return true;
        }
        return false;
    }

    public static Spanned changeStringFromHtml(String html) {
        if (html != null) {
            // On API 24 and later, FROM_HTML_MODE_LEGACY keeps the parsing of the older
            // one-argument call, which is deprecated from that level.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
            } else {
                return Html.fromHtml(html);
            }
        } else {
            return null;
        }
    }

    public static boolean isValidEmail(String email) {
        String E_MAIL_PATTERN = "[\\w\\~\\-\\.]+@[\\w\\~\\-]+(\\.[\\w\\~\\-]+)+";
        return Pattern.matches(E_MAIL_PATTERN, email.trim());
    }

    public static boolean isDigits(String number) {
        // The plus needs at least one digit, so "" is false; "12a" fails because matches must
        // cover the whole string.
        return (number != null && number.matches("\\d+"));
    }

    public static String toString(Map<String, String> params) {
        // Stays null for a null map or a failed conversion; {k=v} becomes {"k":"v"}.
        String result = null;
        if (params != null) {
            try {
                JSONObject obj = new JSONObject(params);
                result = obj.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
