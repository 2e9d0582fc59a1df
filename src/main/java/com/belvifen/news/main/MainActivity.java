/*
 * Main screen that hosts a web view fragment and a bottom tab bar with back, bookmark, refresh,
 * share and settings buttons, plus a home area. It first loads the news start page. It also opens
 * web URLs or shows messages that arrive in notification intents, and opens web URLs sent from the
 * bookmark screen. Every page start, back step or menu choice passes its URL to setSlideTabLayout.
 * Article detail URLs hide the bar and let scrolling move it, and all other URLs show it and keep
 * it fixed. A first back press only shows a toast, and a second press within the gap closes the
 * activity.
 */
package com.belvifen.news.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.belvifen.news.R;
import com.belvifen.news.base.BaseActivity;
import com.belvifen.news.base.BaseApplication;
import com.belvifen.news.base.BaseWebViewFragment;
import com.belvifen.news.constants.StaticUrl;
import com.belvifen.news.fcm.MyFirebaseMessagingService;
import com.belvifen.news.settings.BookmarkActivity;
import com.belvifen.news.settings.BookmarkColumn;
import com.belvifen.news.settings.SettingsActivity;
import com.belvifen.news.tools.AlertDialogManager;
import com.belvifen.news.utils.BookmarkUtil;
import com.belvifen.news.utils.StringUtil;
import com.belvifen.news.webview.DefaultWebView;
import com.belvifen.news.webview.OnWebViewPageChangeListener;

public class MainActivity extends BaseActivity {
    private static final int BACK_PRESS_GAP = 2000; // BackKey 이벤트 체크 타임

    /**
     * Scroll changes of 10px or less in either direction leave the bar as it is.
     */
    private final int SCROLLING_Y_OFFSET = 10;
    /**
     * Length of the bar's slide animation, in milliseconds.
     */
    private final int TAB_LAYOUT_ANI_DURATION = 100;
    private long mlBackKeyPressedTime = 0;
    private RelativeLayout layoutMenuRoot;
    private ImageView mimgBackward, mimgBookmark, mimgRefresh, mimgShare, mimgSettings;
    private FrameLayout mlayoutHome;
    private HomeMenuDialog mdlgHomeMenu;
    /**
     * Set only by setSlideTabLayout, and read by autoSlideTabLayout to decide whether scrolling
     * may move the bar.
     */
    private boolean misEnableSlideTabLayout = false;

    private BaseWebViewFragment mfragWebView;
    private DefaultWebView mWebView;

    private HomeMenuDialog.OnMenuSelectListener mMenuSelectListener = new HomeMenuDialog.OnMenuSelectListener() {

        @Override
        public void onSelected(String url) {
            // Entries with no URL do nothing, so no page loads and the bar stays as it is.
            if (url == null || "".equals(url)) {
                return;
            }

            // Bar mode is set from the URL before loading, so the bar reacts at once instead of
            // waiting for the page to start.
            setSlideTabLayout(url);
            mWebView.loadUrlWithDefaultHeader(url);
        }
    };

    private View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.imgBackward:
                    if (mWebView.canGoBack()) {
                        mWebView.goBack();
                    }
                    break;
                case R.id.imgBookmark:
                    String strTitle = StringUtil.evl(mWebView.getTitle(), getString(R.string.no_title));
                    String strUrl = mWebView.getUrl();
                    // The bookmark date is saved as epoch milliseconds written as a decimal
                    // string.
                    String strDate = Long.toString(System.currentTimeMillis());

                    BookmarkUtil.addBookmark(MainActivity.this, new BookmarkColumn(strTitle, strUrl, strDate, false));
                    AlertDialogManager.showToast(MainActivity.this, R.string.alert_success_add_bookmark);
                    break;
                case R.id.imgRefresh:
                    mWebView.reload();
                    break;
                case R.id.imgShare:
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, mWebView.getOriginalUrl());
                    sendIntent.setType("text/plain");

                    // resolveActivity returns null when no installed app accepts plain-text
                    // ACTION_SEND, and a toast is shown instead of starting a chooser.
                    if (sendIntent.resolveActivity(getPackageManager()) != null) {
                        startActivity(Intent.createChooser(sendIntent, getString(R.string.title_chooser_share)));
                    } else {
                        AlertDialogManager.showToast(MainActivity.this, R.string.alert_empty_share_app);
                    }
                    break;
                case R.id.imgSettings:
                    startActivity(new Intent(MainActivity.this, SettingsActivity.class));
                    break;
                case R.id.layoutHome:
                    setSlideTabLayout(StaticUrl.NEWS);
                    mWebView.loadUrlWithDefaultHeader(StaticUrl.NEWS);
                    break;
            }
        }
    };

    private DefaultWebView.OnScrollChangeListener mWebViewScrollChangeListener = new DefaultWebView.OnScrollChangeListener() {

        @Override
        public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
            autoSlideTabLayout(scrollX, scrollY, oldScrollX, oldScrollY);
        }

        @Override
        public void onScrollEnd(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
            // DefaultWebView ends the scroll at the top, where the bar returns.
            autoSlideTabLayout(scrollX, scrollY, oldScrollX, oldScrollY);
        }
    };

    private OnWebViewPageChangeListener mPageChangeListener = new OnWebViewPageChangeListener() {

        @Override
        public void onPageStarted() {

        }

        @Override
        public void onPageFinished() {
            // The selected state marks the back button as usable only when the web view has
            // history after a page loads.
            if (mWebView.canGoBack()) {
                mimgBackward.setSelected(true);
            } else {
                mimgBackward.setSelected(false);
            }
        }

        @Override
        public void onPageProgress(int progress) {

        }

        @Override
        public void onPageStartLoad(String url) {
            // Every page start and back step sets bar mode again, so leaving an article brings the
            // bar back and fixes it in place.
            setSlideTabLayout(url);
        }

        @Override
        public void onPageBack(String url) {
            setSlideTabLayout(url);
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setShowTopBar(false);
        layoutMenuRoot = findViewById(R.id.layoutMenuRoot);

        mimgBackward = findViewById(R.id.imgBackward);
        mimgBackward.setOnClickListener(mClickListener);

        mimgBookmark = findViewById(R.id.imgBookmark);
        mimgBookmark.setOnClickListener(mClickListener);

        mimgRefresh = findViewById(R.id.imgRefresh);
        mimgRefresh.setOnClickListener(mClickListener);

        mimgShare = findViewById(R.id.imgShare);
        mimgShare.setOnClickListener(mClickListener);

        mimgSettings = findViewById(R.id.imgSettings);
        mimgSettings.setOnClickListener(mClickListener);

        mlayoutHome = findViewById(R.id.layoutHome);
        mlayoutHome.setOnClickListener(mClickListener);

        mdlgHomeMenu = HomeMenuDialog.getInstance(this);
        mdlgHomeMenu.setOnMenuSelectListener(mMenuSelectListener);

        mfragWebView = (BaseWebViewFragment)getSupportFragmentManager().findFragmentById(R.id.fragWebView);
        mfragWebView.setOnWebViewPageChangeListener(mPageChangeListener);

        mWebView = mfragWebView.getWebview();
        mWebView.setOnScrollChangeListener(mWebViewScrollChangeListener);
        // The news start page is always loaded first; a URL from the launching notification is
        // loaded after it by processNotification.
        mWebView.loadUrlWithDefaultHeader(StaticUrl.NEWS);

        processNotification(getIntent());
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        processNotification(intent);
        // Only intents that reach an existing activity are checked for a bookmark URL; the
        // launching intent in onCreate is not.
        loadBookmarkUrl(intent);
    }

    @Override
    public void onBackPressed() {
        // The back key never moves back in web history here; that is left to the backward button.
        appFinish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        BaseApplication.Log("onActivityResult(). requestCode : " + requestCode + ", resultCode : " + resultCode);
        boolean isFragResult = mfragWebView.ActivityResult(requestCode, resultCode, data);
        // Both handlers are always called, since each result is stored before the test; the base
        // class gets the result only when neither claims it.
        boolean isWebViewResult = mWebView.getDefaultWebChromeClient().ActivityResult(requestCode, resultCode, data);

        if (!isFragResult && !isWebViewResult ) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void appFinish() {
        // Example with a gap of 2000 ms: a press at 10000 with a stored 0 shows the toast and
        // stores 10000; a press at 11500 then finishes, while a press at 12500 shows the toast
        // again.
        if (System.currentTimeMillis() > mlBackKeyPressedTime + BACK_PRESS_GAP) {
            mlBackKeyPressedTime = System.currentTimeMillis();
            Toast.makeText(this, R.string.alert_confirm_finish, Toast.LENGTH_SHORT).show();
            return;
        }

        finish();
    }

    private void processNotification(Intent intent) {
        if (intent == null) {
            return;
        }
        final String message = intent.getStringExtra(MyFirebaseMessagingService.INTENT_EXTRA_MSG);
        final String url = intent.getStringExtra(MyFirebaseMessagingService.INTENT_EXTRA_URL);
        boolean isNeedDelay = intent.getBooleanExtra(MyFirebaseMessagingService.INTENT_EXTRA_DELAY, false);
        BaseApplication.Log("showNotification. intent message : " + message + ", url : " + url);

        // A valid web URL takes priority, and when one is present the message is not shown.
        if (url != null && !"".equals(url) && isWebUrl(url)) { // 인앱 브라우저 처리
            int delay = 0;
            if (isNeedDelay) {
                delay = 500;
            }

            // The Handler is bound to the looper of the thread that calls this, so the delayed
            // load runs on that thread, 500 ms later when the delay flag is set.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mWebView.loadUrlWithDefaultHeader(url);
                }
            }, delay);
        } else if (message != null && !"".equals(message)) { // 알림메시지 다이얼로그 처리
            AlertDialogManager.showAlertDialog(this, message);
        }
    }

    private void loadBookmarkUrl(Intent intent) {
        if (intent == null) {
            return;
        }

        String url = intent.getStringExtra(BookmarkActivity.INTENT_EXTRA_URL);

        if (url == null || "".equals(url) || !isWebUrl(url)) {
            return;
        }

        BaseApplication.Log("loadBookmarkUrl. intent url : " + url);
        mWebView.loadUrlWithDefaultHeader(url);
    }

    private static boolean isWebUrl(String url) {
        String scheme = Uri.parse(url.trim()).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    public void setSlideTabLayout(String url) {
        if (url == null || "".equals(url)) {
            return;
        }

        // Any URL containing the detail marker anywhere turns on the scroll-driven bar and hides
        // it; all other URLs turn it off and show it.
        if (url.contains(StaticUrl.NEWS_DETAIL)) {
            misEnableSlideTabLayout = true;
            slideTabLayoutToBottom();
        } else {
            misEnableSlideTabLayout = false;
            slideTabLayoutToTop();
        }
    }

    public void autoSlideTabLayout(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        if (!misEnableSlideTabLayout) { // 하단 스와이프 처리 가능한 URL 체크 (기사내용)
            return;
        }

        if (scrollY != 0) {//  스크롤 Y가 0이면 탭보임!!
            // Example: scrolling from 100 to 115 hides the bar, 100 to 105 changes nothing, and
            // 100 to 85 shows it again.
            if (oldScrollY + SCROLLING_Y_OFFSET < scrollY) {
                if (layoutMenuRoot.getVisibility() == View.VISIBLE) { // 스크롤 Y가 커지면서 탭숨김!!
                    slideTabLayoutToBottom();
                }
            } else if (oldScrollY - SCROLLING_Y_OFFSET > scrollY) {
                if (layoutMenuRoot.getVisibility() == View.GONE) { // 스크롤 Y가 작아지면서 탭보임!!
                    slideTabLayoutToTop();
                }
            }
        } else {
            if (layoutMenuRoot.getVisibility() == View.GONE) {
                slideTabLayoutToTop();
            }
        }
    }

    public void slideTabLayoutToBottom() {
        // Returns at once unless the bar is visible, which makes repeated hide calls harmless.
        if (layoutMenuRoot.getVisibility() != View.VISIBLE) {
            return;
        }

        // The bar slides down by its own height while visibility is set to GONE at once, so the
        // layout closes up as the slide plays.
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, layoutMenuRoot.getHeight());
        translateAnimation.setDuration(TAB_LAYOUT_ANI_DURATION);
        translateAnimation.setFillBefore(true);
        layoutMenuRoot.startAnimation(translateAnimation);
        layoutMenuRoot.setVisibility(View.GONE);
    }

    public void slideTabLayoutToTop() {
        // Returns at once unless the bar is GONE, so repeated show calls do not restart the
        // animation.
        if (layoutMenuRoot.getVisibility() != View.GONE) {
            return;
        }

        // The bar starts one bar-height below its place and slides up, and fill-after keeps it at
        // its final position.
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, layoutMenuRoot.getHeight(), 0);
        translateAnimation.setDuration(TAB_LAYOUT_ANI_DURATION);
        translateAnimation.setFillAfter(true);
        layoutMenuRoot.startAnimation(translateAnimation);
        layoutMenuRoot.setVisibility(View.VISIBLE);
    }
}
