package com.belvifen.news.webview;

/**
 * Page events of a DefaultWebView: a followed link, a step back, and the load's start, progress
 * and end.
 */
public interface OnWebViewPageChangeListener {
    void onPageStartLoad(String url);

    void onPageBack(String url);

    void onPageStarted();

    void onPageProgress(int progress);

    void onPageFinished();
}
