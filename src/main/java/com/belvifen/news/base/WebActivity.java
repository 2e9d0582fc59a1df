/*
 * Shows one web page full screen under a top bar with only a back icon. The URL comes from the
 * launching intent's INTENT_EXTRA_URL extra and is loaded into the web view owned by the fragment
 * declared in activity_web. Back presses step through the web view's history before closing. Later
 * intents delivered to this instance show their message extra in an alert, and activity results go
 * to both the fragment and the web view's chrome client.
 */
package com.belvifen.news.base;

import android.content.Intent;
import android.os.Bundle;

import com.belvifen.news.R;
import com.belvifen.news.fcm.MyFirebaseMessagingService;
import com.belvifen.news.tools.AlertDialogManager;
import com.belvifen.news.webview.DefaultWebView;

public class WebActivity extends BaseActivity {

    public static final String INTENT_EXTRA_URL = "intentExtraUrl";

    private BaseWebViewFragment mfragWebView;
    private DefaultWebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        // Must follow setContentView and BaseActivity's onCreate so the custom top bar exists; the
        // BACK icon with no listener finishes the activity.
        setTopBar("", ICON_TYPE.BACK, ICON_TYPE.NONE);

        // The fragment comes from the layout, so it and its web view exist only after
        // setContentView; the fragment has no arguments here, so this activity does the load.
        mfragWebView = (BaseWebViewFragment)getSupportFragmentManager().findFragmentById(R.id.fragWebView);
        mWebView = mfragWebView.getWebview();

        String sUrl = "";
        Intent intent = getIntent();
        if (intent != null) {
            String sIntentUrl = intent.getStringExtra(INTENT_EXTRA_URL);
            // A missing intent or missing URL extra both end up loading an empty string.
            if (sIntentUrl == null) sIntentUrl = "";
            sUrl = sIntentUrl;
        }

        BaseApplication.Log("onCreate(). url : " + sUrl);
        mWebView.loadUrlWithDefaultHeader(sUrl);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the message extra is read here; a null or empty message shows nothing.
        String sIntentMsg = intent.getStringExtra(MyFirebaseMessagingService.INTENT_EXTRA_MSG);
        if (sIntentMsg != null && !"".equals(sIntentMsg)) {
            BaseApplication.Log("onNewIntent(). intent message : " + sIntentMsg);
            AlertDialogManager.showAlertDialog(WebActivity.this, sIntentMsg);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first walks the web view's history, e.g. after two link taps it takes two presses
        // to return to the first page and a third to close.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        BaseApplication.Log("onActivityResult(). requestCode : " + requestCode + ", resultCode : " + resultCode);
        // Both handlers are called every time, each in its own statement; the default handling in
        // super runs only when neither returns true.
        boolean bFragResult = mfragWebView.ActivityResult(requestCode, resultCode, data);
        boolean bChromeResult = mWebView.getDefaultWebChromeClient().ActivityResult(requestCode, resultCode, data);
        if (!bFragResult && !bChromeResult) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
