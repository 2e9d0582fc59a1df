/*
 * Covers MainActivity's web view and tab bar, with the activity built and visible before each
 * test. The home page loads with default headers, the progress gauge follows loading, and the back
 * tab follows history. Followed links load with headers and hide the tab bar on article pages
 * while scrolling. The bookmark, refresh, share, settings and home tabs, the double back press and
 * the home menu dialog each do their part. Page events are fired by calling the shadow's
 * WebViewClient and WebChromeClient directly.
 */
package com.belvifen.news;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belvifen.news.constants.StaticUrl;
import com.belvifen.news.main.HomeMenuDialog;
import com.belvifen.news.main.MainActivity;
import com.belvifen.news.settings.BookmarkColumn;
import com.belvifen.news.settings.SettingsActivity;
import com.belvifen.news.utils.BookmarkUtil;
import com.belvifen.news.webview.DefaultWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * An article URL, StaticUrl.NEWS_DETAIL with a query added: the kind of page on which the tab
     * bar slides with scrolling.
     */
    private static final String ARTICLE = StaticUrl.NEWS_DETAIL + "?id=3";
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;
    private DefaultWebView web;
    private View tabBar;

    @Before
    public void start() {
        main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        web = main.findViewById(R.id.webview);
        tabBar = main.findViewById(R.id.layoutMenuRoot);
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loadsHomeWithDefaultHeaders() {
        assertEquals(StaticUrl.NEWS, shadowOf(web).getLastLoadedUrl());
        Map<String, String> headers = shadowOf(web).getLastAdditionalHttpHeaders();
        assertEquals("android", headers.get("os"));
        assertEquals(Build.VERSION.RELEASE, headers.get("osversion"));
        // The appversion header must equal the app's versionName, 1.0.0 here, as sent on the first
        // load of the home page.
        assertEquals("1.0.0", headers.get("appversion"));
    }

    @Test
    public void gaugeShowsWhileLoading() {
        ProgressBar gauge = main.findViewById(R.id.pgPageGauge);
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageStarted(web, StaticUrl.NEWS, null);
        assertEquals(View.VISIBLE, gauge.getVisibility());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
        assertEquals(40, gauge.getProgress());
        client.onPageFinished(web, StaticUrl.NEWS);
        assertEquals(View.GONE, gauge.getVisibility());
    }

    @Test
    public void backTabStepsHistoryAndIsSelectedWhileThereIsHistory() {
        View back = main.findViewById(R.id.imgBackward);
        shadowOf(web).setCanGoBack(true);
        // The back tab's selected state is refreshed on page finish from canGoBack, so the
        // shadow's flag is set first and a finish is fired after it.
        shadowOf(web).getWebViewClient().onPageFinished(web, "http://m.news.example/a");
        assertTrue(back.isSelected());
        click(R.id.imgBackward);
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        shadowOf(web).setCanGoBack(false);
        shadowOf(web).getWebViewClient().onPageFinished(web, StaticUrl.NEWS);
        assertFalse(back.isSelected());
    }

    @Test
    public void followedLinksLoadWithHeadersAndSlideTheTabBarOnArticles() {
        WebViewClient client = shadowOf(web).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(web, ARTICLE));
        assertEquals(ARTICLE, shadowOf(web).getLastLoadedUrl());
        assertEquals("android", shadowOf(web).getLastAdditionalHttpHeaders().get("os"));
        // On an article the tab bar follows the scroll direction: it is hidden on load, scrolling
        // up from 300 to 200 shows it, scrolling down to 400 hides it, and reaching the top shows
        // it again.
        assertEquals(View.GONE, tabBar.getVisibility());
        web.scrollTo(0, 300);
        web.scrollTo(0, 200);
        assertEquals(View.VISIBLE, tabBar.getVisibility());
        web.scrollTo(0, 400);
        assertEquals(View.GONE, tabBar.getVisibility());
        web.scrollTo(0, 0);
        assertEquals(View.VISIBLE, tabBar.getVisibility());

        // A page that is not an article keeps the tab bar shown however far it scrolls.
        client.shouldOverrideUrlLoading(web, StaticUrl.NEWS + "sports");
        web.scrollTo(0, 900);
        assertEquals(View.VISIBLE, tabBar.getVisibility());

        // A tel: link is not loaded but sent out as an intent, and the override still returns
        // true.
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:0123"));
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals("tel:0123", dial.getDataString());
    }

    @Test
    public void bookmarkTabSavesTitleUrlAndTime() {
        long before = System.currentTimeMillis();
        click(R.id.imgBookmark);
        List<BookmarkColumn> saved = BookmarkUtil.getBookmarkListFromPreferences(app);
        assertEquals(1, saved.size());
        // The bookmark takes the web view's current title and URL and the current time in
        // milliseconds as text, so the stored time is at least the time read before the click.
        assertEquals(web.getTitle(), saved.get(0).sTitle);
        assertEquals(StaticUrl.NEWS, saved.get(0).sUrl);
        assertTrue(Long.parseLong(saved.get(0).sCreateDate) >= before);
        assertEquals(main.getString(R.string.alert_success_add_bookmark), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refreshShareSettingsAndHomeTabs() {
        click(R.id.imgRefresh);
        assertEquals(1, shadowOf(web).getReloadInvocations());

        // With no app able to take a plain-text send, share only shows a toast. Once one is
        // registered, share starts a chooser wrapping a send intent whose text is the current URL.
        click(R.id.imgShare);
        assertEquals(main.getString(R.string.alert_empty_share_app), ShadowToast.getTextOfLatestToast());
        ResolveInfo textApp = new ResolveInfo();
        textApp.activityInfo = new android.content.pm.ActivityInfo();
        textApp.activityInfo.packageName = "text.app";
        textApp.activityInfo.name = "Share";
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(send, textApp);
        click(R.id.imgShare);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(StaticUrl.NEWS, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        click(R.id.imgSettings);
        assertEquals(SettingsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Another page is loaded first, so the home tab's load of StaticUrl.NEWS shows up as a new
        // load.
        web.loadUrl("http://m.news.example/b");
        click(R.id.layoutHome);
        assertEquals(StaticUrl.NEWS, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void backKeyTwiceWithinTwoSecondsCloses() {
        // The first back press only warns with a toast; a second press straight after, within two
        // seconds, finishes the activity.
        main.onBackPressed();
        assertEquals(main.getString(R.string.alert_confirm_finish), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void homeMenuRowsLoadTheirUrlInMain() {
        HomeMenuDialog menu = HomeMenuDialog.getInstance(main);
        // A row with an empty title is refused. The list then holds three rows with Life last, so
        // one row is there besides the two added here.
        assertFalse(menu.addMenu("", "http://m.news.example/none"));
        assertTrue(menu.addMenu("Sports", "http://m.news.example/sports"));
        assertTrue(menu.addMenu("Life", "http://m.news.example/life"));
        menu.show();
        shadowOf(Looper.getMainLooper()).idle();
        // The row container is found from the first title view, two parents up.
        ViewGroup rows = (ViewGroup) ((TextView) menu.findViewById(R.id.txtTitle)).getParent().getParent();
        assertEquals(3, rows.getChildCount());
        assertEquals("Life", ((TextView) rows.getChildAt(2).findViewById(R.id.txtTitle)).getText().toString());
        rows.getChildAt(2).performClick();
        assertEquals("http://m.news.example/life", shadowOf(web).getLastLoadedUrl());
        assertFalse(menu.isShowing());
        assertSame(menu, ShadowDialog.getLatestDialog());

        // A dialog asked for by a new MainActivity must be built on that activity, not on the one
        // the earlier dialog belonged to.
        MainActivity recreated = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertSame(recreated, ((ContextWrapper) HomeMenuDialog.getInstance(recreated).getContext()).getBaseContext());
    }
}
