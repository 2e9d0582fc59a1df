/*
 * Holds fixed web addresses: endpoints built by appending paths to DOMAIN, plus absolute addresses
 * for push token registration and the public social and email contacts. IntroActivity reads
 * CHECK_VERSION for its startup version check.
 */
package com.belvifen.news.constants;

/**
 * Static 한 urls
 */
public class StaticUrl {

    public static final String DOMAIN = "https://m.news.example/";

    public static final String NEWS = DOMAIN;
    public static final String NEWS_DETAIL = DOMAIN + "news/read";

    public static final String FILE_UPLOAD = DOMAIN + "_api/profile_upload.php";
    public static final String CHECK_VERSION = DOMAIN + "version_check_android.php";

    public static final String UPDATE_PUSH = "https://www.news.example/news/token_resigster";

    public static final String FACEBOOK = "https://www.facebook.com/example.news";
    public static final String TWITTER = "https://twitter.com/example_news";
    public static final String EMAIL_ADDRESS = "reader@news.example";
}
