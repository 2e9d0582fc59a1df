/*
 * Exercises the app's push path under Robolectric against the stub news server: registering the
 * device token, re-registering on a new token, turning a push into a notification, staying silent
 * when push is off, and routing a notification tap depending on whether the app is running. A
 * fresh server is started before and stopped after each test. The helpers share the application
 * context: deliver starts the messaging service with a push intent and lets the main looper run.
 * tap starts the tap-handling service and returns whichever activity it launched.
 */
package com.belvifen.news;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.belvifen.news.constants.StaticPreferences;
import com.belvifen.news.constants.StaticUrl;
import com.belvifen.news.fcm.MyFirebaseMessagingService;
import com.belvifen.news.fcm.RunAfterSelectedNotiService;
import com.belvifen.news.intro.IntroActivity;
import com.belvifen.news.main.MainActivity;
import com.belvifen.news.service.InsertRegIdService;
import com.belvifen.news.stub.NewsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private static final String ARTICLE = "http://m.news.example/news/read?id=9";
    private final Application app = RuntimeEnvironment.getApplication();
    private NewsServer server;

    @Before
    public void startServer() throws Exception {
        // Each test gets its own server, so its registrations list starts empty and the size
        // counts waited for below start from zero.
        server = Host.startServer("1.0.0");
    }

    @After
    public void stopServer() {
        // Each test starts its own server, so stopping it here lets the next test start one.
        server.stop();
    }

    private void setPush(boolean enabled) {
        // commit() writes synchronously, so the service started on the next line already reads the
        // new value.
        StaticPreferences.getSharedPreferences(app).edit().putBoolean(StaticPreferences.ENABLE_PUSH, enabled).commit();
    }

    /**
     * getToken answers through a callback, so a one-element array carries the value out of the
     * lambda. The callback runs only once the main looper is idled, and null is returned if it
     * never fires. The token comparisons below rely on repeated calls giving the same token.
     */
    private String token() {
        String[] token = new String[1];
        MyFirebaseMessagingService.getToken(received -> token[0] = received);
        shadowOf(Looper.getMainLooper()).idle();
        return token[0];
    }

    private void deliver(Intent push) {
        // The Firebase service stub dispatches only starts whose action is exactly this string.
        // With a "token" extra it goes to onNewToken, and otherwise to onMessageReceived.
        push.setAction("com.google.firebase.MESSAGING_EVENT").setClass(app, MyFirebaseMessagingService.class);
        // startCommand(0, 1) runs onStartCommand synchronously with no flags and start id 1.
        Robolectric.buildService(MyFirebaseMessagingService.class, push).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds the intent a notification tap carries, always with the message "Hello". It then runs
     * the service and returns the next activity it started, or null if it started none.
     */
    private Intent tap(String url) {
        Intent tap = new Intent(app, RunAfterSelectedNotiService.class)
                .putExtra(MyFirebaseMessagingService.INTENT_EXTRA_MSG, "Hello").putExtra(MyFirebaseMessagingService.INTENT_EXTRA_URL, url);
        Robolectric.buildService(RunAfterSelectedNotiService.class, tap).create().startCommand(0, 1);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void registrationSendsTokenAndPushSetting() throws Exception {
        InsertRegIdService.start(app);
        Host.waitFor(() -> server.registrations.size() == 1);
        assertEquals(token(), server.registrations.get(0).get("token"));
        assertEquals("1", server.registrations.get(0).get("sendType"));
        assertEquals("1", server.registrations.get(0).get("deviceType"));
        // Turning push off changes only sendType, from "1" to "0". The server appends
        // registrations in the order they arrive, so index 1 is the second post.
        setPush(false);
        InsertRegIdService.start(app);
        Host.waitFor(() -> server.registrations.size() == 2);
        assertEquals("0", server.registrations.get(1).get("sendType"));
    }

    @Test
    public void newTokenIsRegistered() throws Exception {
        // A "token" extra makes the stub call onNewToken, which is expected to post a registration
        // carrying that token.
        deliver(new Intent().putExtra("token", token()));
        Host.waitFor(() -> server.registrations.size() == 1);
        assertEquals(token(), server.registrations.get(0).get("token"));
    }

    @Test
    public void pushPostsNotificationThatTapsIntoTheService() {
        // The extras are percent-encoded, and the asserts expect them decoded: "Breaking%20news"
        // gives "Breaking news", and the url gives ARTICLE. There is no "body" extra, so the stub
        // message has no notification part. The posted notification must therefore come from the
        // msg and url data fields.
        deliver(new Intent().putExtra("from", "news").putExtra("msg", "Breaking%20news").putExtra("url", "http%3A%2F%2Fm.news.example%2Fnews%2Fread%3Fid%3D9"));
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals("ch1", notification.getChannelId());
        assertEquals(app.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Breaking news", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // getSavedIntent recovers the intent wrapped inside the notification's PendingIntent.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(RunAfterSelectedNotiService.class.getName(), tap.getComponent().getClassName());
        assertEquals(ARTICLE, tap.getStringExtra(MyFirebaseMessagingService.INTENT_EXTRA_URL));
    }

    @Test
    public void pushDisabledPostsNothing() {
        setPush(false);
        // This push carries a body, yet nothing may be posted while the preference is off.
        deliver(new Intent().putExtra("body", "Breaking"));
        assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
    }

    @Test
    public void tapWithAppClosedGoesThroughIntroAndLoadsTheUrlHalfASecondLater() {
        // With no running tasks faked, the tap is expected to open IntroActivity and to set the
        // delay flag.
        Intent intro = tap(ARTICLE);
        assertEquals(IntroActivity.class.getName(), intro.getComponent().getClassName());
        assertTrue(intro.getBooleanExtra(MyFirebaseMessagingService.INTENT_EXTRA_DELAY, false));
        // The intro intent is reused with MainActivity as its target, so MainActivity is built
        // with the extras the intro would pass on.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intro.setClass(app, MainActivity.class)).setup().get();
        // At 400 ms the news home page is still the last load, and by 500 ms the article is. So
        // the delayed load lands between 400 and 500 ms after setup.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(StaticUrl.NEWS, shadowOf(main.<android.webkit.WebView>findViewById(R.id.webview)).getLastLoadedUrl());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(ARTICLE, shadowOf(main.<android.webkit.WebView>findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void tapWithAppRunningReachesMainWhichAlertsWithoutAWebUrl() {
        // Fakes a task whose top activity is MainActivity, so the service sees the app as running
        // and targets MainActivity directly.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, MainActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();

        Intent article = tap(ARTICLE);
        assertEquals(MainActivity.class.getName(), article.getComponent().getClassName());
        // newIntent hands the tap to the existing activity instead of creating a new one.
        main.newIntent(article);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ARTICLE, shadowOf(main.get().<android.webkit.WebView>findViewById(R.id.webview)).getLastLoadedUrl());

        main.newIntent(tap("market://details?id=x"));
        assertEquals("Hello", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }
}
