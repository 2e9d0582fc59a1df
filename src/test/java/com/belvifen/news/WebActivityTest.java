/*
 * Tests WebActivity under Robolectric: loading the url passed in its intent, back navigation,
 * alerts from a new intent, and the top bar and status bar colour methods. Each test builds the
 * activity with PAGE as its url extra. The controller is kept so later intents can be delivered to
 * the same activity, and the WebView is kept for the shadow checks.
 */
package com.belvifen.news;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import com.belvifen.news.base.BaseActivity;
import com.belvifen.news.base.WebActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
    private static final String PAGE = "http://m.news.example/event";
    private ActivityController<WebActivity> controller;
    private WebActivity activity;
    private WebView web;

    @Before
    public void open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra(WebActivity.INTENT_EXTRA_URL, PAGE);
        // The controller is kept because newIntent must go through it to reach the live activity.
        controller = Robolectric.buildActivity(WebActivity.class, intent).setup();
        activity = controller.get();
        web = activity.findViewById(R.id.webview);
    }

    private TextView bar(int id) {
        return activity.findViewById(id);
    }

    @Test
    public void loadsTheUrlWithHeadersAndBackIconCloses() {
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
        // The page load is expected to carry an appversion header matching the app's version name.
        assertEquals("1.0.0", shadowOf(web).getLastAdditionalHttpHeaders().get("appversion"));
        bar(R.id.txtLeftIcon).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backKeyWalksHistoryThenCloses() {
        // The shadow's canGoBack value decides the path. While it is true, back steps the
        // WebView's history once and the activity stays open. Once it is false, back finishes the
        // activity.
        shadowOf(web).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        shadowOf(web).setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void newIntentWithMessageShowsAlert() {
        // The extra's key is written literally here, so it must match the key the activity reads.
        controller.newIntent(new Intent().putExtra("IntentExtraMsg", "Read this"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Read this", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void topBarTitleIconsAndVisibility() {
        // The DISPLAY_SHOW_TITLE bit is expected clear, meaning the action bar's own title is
        // hidden and txtTitle shows the title instead.
        assertEquals(0, activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_SHOW_TITLE);
        // NONE on the left hides that icon entirely (GONE). SELECT on the right shows the
        // R.string.select text.
        activity.setTopBar("Events", BaseActivity.ICON_TYPE.NONE, BaseActivity.ICON_TYPE.SELECT);
        assertEquals("Events", bar(R.id.txtTitle).getText().toString());
        assertEquals(View.GONE, bar(R.id.txtLeftIcon).getVisibility());
        assertEquals(activity.getString(R.string.select), bar(R.id.txtRightIcon).getText().toString());
        boolean[] tapped = new boolean[1];
        // setRightIcon replaces both the text and the click handler. The click runs only the given
        // handler and does not finish the activity.
        activity.setRightIcon(BaseActivity.ICON_TYPE.UNSELECT, v -> tapped[0] = true);
        assertEquals(activity.getString(R.string.unselect), bar(R.id.txtRightIcon).getText().toString());
        bar(R.id.txtRightIcon).performClick();
        assertTrue(tapped[0]);
        assertFalse(activity.isFinishing());

        // Hiding and showing toggles the container between GONE and VISIBLE.
        activity.setShowTopBar(false);
        assertEquals(View.GONE, activity.findViewById(R.id.action_bar_container).getVisibility());
        activity.setShowTopBar(true);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.action_bar_container).getVisibility());
    }

    @Test
    public void statusBarColourFromValueHexAndResource() {
        activity.updateStatusBarColor(Color.BLUE);
        assertEquals(Color.BLUE, activity.getWindow().getStatusBarColor());
        // The hex string has no alpha, yet the result must equal Color.GREEN, which is 0xFF00FF00.
        // So "00FF00" has to come out fully opaque.
        activity.updateStatusBarColorHexString("00FF00");
        assertEquals(Color.GREEN, activity.getWindow().getStatusBarColor());
        // A string that cannot be parsed leaves the previous colour (green) in place instead of
        // throwing.
        activity.updateStatusBarColorHexString("not a colour");
        assertEquals(Color.GREEN, activity.getWindow().getStatusBarColor());
        // The resource id is resolved to its colour value, so the expected value is looked up the
        // same way through ContextCompat.
        activity.updateStatusBarColorResource(R.color.colorSymbol);
        assertEquals(ContextCompat.getColor(activity, R.color.colorSymbol), activity.getWindow().getStatusBarColor());
    }
}
