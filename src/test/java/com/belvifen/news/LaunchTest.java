/*
 * Launches IntroActivity the way the launcher does, with a URL extra that must reach MainActivity,
 * against four server states: current version, an app older than the server's minimum, no server,
 * and a server answering HTML. Every case except the update one must start MainActivity with the
 * extra and finish the intro. The tests also check full screen, push topic subscription,
 * registration and version comparison.
 */
package com.belvifen.news;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

import com.belvifen.news.constants.StaticPreferences;
import com.belvifen.news.intro.IntroActivity;
import com.belvifen.news.main.MainActivity;
import com.belvifen.news.stub.NewsServer;
import com.belvifen.news.utils.DeviceUtils;
import com.google.firebase.messaging.FirebaseMessaging;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetSocketAddress;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private NewsServer server;

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    private IntroActivity launch() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        launch.putExtra("IntentExtraUrl", "http://m.news.example/news/read?id=7");
        return Robolectric.buildActivity(IntroActivity.class, launch).setup().get();
    }

    private void assertMainOpensWithExtras(IntroActivity intro) throws Exception {
        // The intro starts MainActivity only after its HTTP answer or failure, which arrives on
        // another thread, so this waits rather than idling once.
        Host.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://m.news.example/news/read?id=7", next.getStringExtra("IntentExtraUrl"));
        assertTrue(intro.isFinishing());
    }

    @Test
    public void currentAppGoesFullScreenSubscribesRegistersAndOpensMain() throws Exception {
        server = Host.startServer("1.0.0");
        long start = System.currentTimeMillis();
        IntroActivity intro = launch();
        assertNotEquals(0, intro.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertEquals(android.view.View.GONE, intro.findViewById(R.id.action_bar_container).getVisibility());
        assertTrue(FirebaseMessaging.getInstance().isSubscribed("subAndroid"));
        assertMainOpensWithExtras(intro);
        // The intro stays up at least two seconds of real time before opening MainActivity, even
        // when the server answers at once.
        assertTrue(System.currentTimeMillis() - start >= 2000);
        assertEquals("1", server.registrations.get(0).get("sendType"));
    }

    @Test
    public void outdatedAppAsksForUpdateAndOpensTheStore() throws Exception {
        // A minimum of 1.0.10 is newer than the app's 1.0.0, because the parts compare as numbers
        // and 10 is greater than 0.
        server = Host.startServer("1.0.10");
        IntroActivity intro = launch();
        Host.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // Three more seconds on the looper clock show that the dialog holds the launch: nothing is
        // started until the user answers.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(app).peekNextStartedActivity());
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.alert_need_app_update), ((android.widget.TextView) alert.findViewById(android.R.id.message)).getText().toString());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=com.belvifen.news", store.getDataString());
        assertTrue(intro.isFinishing());
    }

    @Test
    public void serverDownStillOpensMainAndPushOffUnsubscribes() throws Exception {
        // With push turned off in the preferences, the launch must drop the topic subscribed here.
        // No server is started, so the version check fails and MainActivity still opens.
        StaticPreferences.getSharedPreferences(app).edit().putBoolean(StaticPreferences.ENABLE_PUSH, false).commit();
        FirebaseMessaging.getInstance().subscribeToTopic("subAndroid");
        IntroActivity intro = launch();
        assertFalse(FirebaseMessaging.getInstance().isSubscribed("subAndroid"));
        assertMainOpensWithExtras(intro);
    }

    @Test
    public void answerThatIsNotJsonStillOpensMain() throws Exception {
        // Answers every path on the loopback address with six bytes of HTML, so the app's request
        // gets a reply that is not JSON.
        HttpServer html = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        html.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 6);
            exchange.getResponseBody().write("<html>".getBytes());
            exchange.close();
        });
        html.start();
        try {
            assertMainOpensWithExtras(launch());
        } finally {
            html.stop(0);
        }
    }

    @Test
    public void versionsCompareByNumber() {
        // "1.2" against "1.10" compares 2 with 10, giving -1. "2.0" against "1.9.9" is settled by
        // 2 being greater than 1. "1.0" against "1.0.0" pads the missing part with 0, giving 0.
        assertEquals(-1, DeviceUtils.compareVersions("1.2", "1.10"));
        assertEquals(1, DeviceUtils.compareVersions("2.0", "1.9.9"));
        assertEquals(0, DeviceUtils.compareVersions("1.0", "1.0.0"));
    }
}
