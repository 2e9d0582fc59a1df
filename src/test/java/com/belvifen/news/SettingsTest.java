/*
 * Checks SettingsActivity's controls under Robolectric: the version label, clearing the cache, the
 * email, Twitter, Facebook and bookmark shortcuts, and the push checkbox. Each test opens a fresh
 * activity. The click helper presses a view, runs the main looper and returns the activity that
 * was started, if any.
 */
package com.belvifen.news;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import com.belvifen.news.constants.StaticPreferences;
import com.belvifen.news.constants.StaticUrl;
import com.belvifen.news.settings.BookmarkActivity;
import com.belvifen.news.settings.SettingsActivity;
import com.belvifen.news.stub.NewsServer;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private SettingsActivity settings;

    @Before
    public void open() {
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    private Intent click(int id) {
        settings.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // This gives null when no activity was started, which the first email check relies on.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void showsVersionAndClearsCache() {
        assertEquals("Version 1.0.0", ((TextView) settings.findViewById(R.id.txtVersion)).getText().toString());
        click(R.id.imgDeleteCache);
        assertEquals(settings.getString(R.string.alert_success_delete_cache), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emailTwitterFacebookAndBookmarksOpenTheirTargets() {
        // With no app able to handle mailto, the click starts nothing and shows a toast instead.
        assertNull(click(R.id.imgWriteEmail));
        assertEquals(settings.getString(R.string.alert_empty_email_app), ShadowToast.getTextOfLatestToast());
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new ActivityInfo();
        mailApp.activityInfo.packageName = "mail.app";
        mailApp.activityInfo.name = "Compose";
        // The resolve entry is registered for exactly the SENDTO intent the button builds, so the
        // package manager now reports a mail app. The next click then opens a chooser wrapping
        // that intent.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + StaticUrl.EMAIL_ADDRESS)), mailApp);
        Intent chooser = click(R.id.imgWriteEmail);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("mailto:" + StaticUrl.EMAIL_ADDRESS, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());

        assertEquals(StaticUrl.TWITTER, click(R.id.imgTwitter).getDataString());
        assertEquals(StaticUrl.FACEBOOK, click(R.id.imgFacebook).getDataString());
        assertEquals(BookmarkActivity.class.getName(), click(R.id.layoutBookmark).getComponent().getClassName());
    }

    @Test
    public void pushCheckboxSavesSubscribesAndRegisters() throws Exception {
        // Only this test needs the server. It is stopped in finally, so a failing assertion does
        // not leave it running.
        NewsServer server = Host.startServer("1.0.0");
        try {
            CheckBox push = settings.findViewById(R.id.chbEnablePush);
            // Push starts out enabled, so the first click turns it off and the second turns it
            // back on.
            assertTrue(push.isChecked());
            push.performClick();
            Host.waitFor(() -> server.registrations.size() == 1);
            // getBoolean's default is true, so reading false proves the click wrote the
            // preference.
            assertFalse(StaticPreferences.getSharedPreferences(app).getBoolean(StaticPreferences.ENABLE_PUSH, true));
            // The messaging stub is a single shared instance that keeps its topic set for the
            // whole run. isSubscribed therefore reflects every subscribe and unsubscribe call made
            // so far.
            assertFalse(FirebaseMessaging.getInstance().isSubscribed("subAndroid"));
            assertEquals("0", server.registrations.get(0).get("sendType"));
            push.performClick();
            Host.waitFor(() -> server.registrations.size() == 2);
            assertTrue(FirebaseMessaging.getInstance().isSubscribed("subAndroid"));
            assertEquals("1", server.registrations.get(1).get("sendType"));
        } finally {
            server.stop();
        }
    }
}
