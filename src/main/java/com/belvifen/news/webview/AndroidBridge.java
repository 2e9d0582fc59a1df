/*
 * Gives JavaScript in a DefaultWebView a set of native actions. Each method logs the call and then
 * posts its work to the web view's message queue. The WebView calls interface methods on a
 * background thread, while activity calls, view changes and the web view itself must run on the UI
 * thread. The actions close the hosting activity, navigate back, recolor the status bar, start
 * other activities, or pass work to the web view and its chrome client. With a null web view,
 * every method only logs.
 */
package com.belvifen.news.webview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;

import com.belvifen.news.base.BaseActivity;
import com.belvifen.news.base.BaseApplication;
import com.belvifen.news.base.WebActivity;
import com.belvifen.news.service.InsertRegIdService;

public class AndroidBridge {
    /**
     * Its context is cast to Activity or BaseActivity in the posted work, so the web view must be
     * built with such a context.
     */
    private DefaultWebView webview;

    public AndroidBridge(DefaultWebView webview) {
        this.webview = webview;
    }

    /**
     * Finishes the whole hosting activity, not just the page.
     */
    @JavascriptInterface
    public void close() {
        BaseApplication.Log("close()");

        if (webview != null) {
            webview.post(new Runnable() {
                @Override
                public void run() {
                    ((Activity) webview.getContext()).finish();
                }
            });
        }
    }

    @JavascriptInterface
    public void back() {
        BaseApplication.Log("back()");

        if (webview != null) {
            webview.post(new Runnable() {
                @Override
                public void run() {
                    // Does nothing when there is no history, so a page cannot close the screen
                    // through this call.
                    if (webview.canGoBack()) {
                        webview.goBack();
                    }
                }
            });
        }
    }

    @JavascriptInterface
    public void changeStatusBarColor(final String hexColor) {
        // The color string is passed on unchanged; parsing it is left to BaseActivity.
        BaseApplication.Log("changeStatusBarColor(). color : " + hexColor);

        if (webview != null) {
            webview.post(new Runnable() {
                @Override
                public void run() {
                    ((BaseActivity) webview.getContext()).updateStatusBarColorHexString(hexColor);
                }
            });
        }
    }

    @JavascriptInterface
    public void callExternalBrowser(final String url) {
        BaseApplication.Log("callExternalBrowser(). url : " + url);

        if (webview != null) {
            webview.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // ACTION_VIEW lets the system choose an app for the URI; if none can
                        // handle it, startActivity throws, and the exception is caught and logged.
                        Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        webview.getContext().startActivity(in);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @JavascriptInterface
    public void callInappBrowser(final String url) {
        BaseApplication.Log("callInappBrowser(). url : " + url);

        if (webview != null) {
            webview.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Opens the URL in a new WebActivity through its URL extra rather than in
                        // the current web view.
                        Intent intent = new Intent(webview.getContext(), WebActivity.class);
                        intent.putExtra(WebActivity.INTENT_EXTRA_URL, url);
                        webview.getContext().startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @JavascriptInterface
    public void clearCacheAndCookie() {
        BaseApplication.Log("clearCacheAndCookie()");

        if (webview != null) {
            webview.post(new Runnable() {
                @Override
                public void run() {
                    webview.clearCacheAndCookie();
                }
            });
        }
    }

    /**
     * All three arguments are forwarded unchanged to the chrome client, which opens the chooser.
     */
    @JavascriptInterface
    public void openFileChooser(final String acceptType, final boolean allowMultiple, final boolean useCamera) {
        BaseApplication.Log("openFileChooser(). acceptType : " + acceptType + ", allowMultiple : " + allowMultiple + ", useCamera : " + useCamera);

        if (webview != null) {
            webview.post(new Runnable() {
                @Override
                public void run() {
                    webview.getDefaultWebChromeClient().openFileChooser(acceptType, allowMultiple, useCamera);
                }
            });
        }
    }

    @JavascriptInterface
    public void uploadFile(final String userPid) {
        BaseApplication.Log("uploadFile()");

        if (webview != null) {
            webview.post(new Runnable() {
                @Override
                public void run() {
                    // The user id is passed unchanged to the chrome client, which runs the upload.
                    webview.getDefaultWebChromeClient().uploadFile(userPid);
                }
            });
        }
    }

    @JavascriptInterface
    public void updatePush() {
        BaseApplication.Log("updatePush().");

        if (webview != null) {
            webview.post(new Runnable() {
                @Override
                public void run() {
                    // Starts the registration service again with the web view's context.
                    InsertRegIdService.start(webview.getContext());
                }
            });
        }
    }
}
