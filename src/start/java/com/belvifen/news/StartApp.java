/*
 * Builds and shows IntroActivity from the launcher intent, then advances the main looper in 20 ms
 * steps until the intro starts another activity or about ten seconds pass. If one was started,
 * that activity is built and shown as the one in front. It prints the front activity's class, the
 * web view's last URL and headers when the front has one, and saves a PNG of its window. The
 * server is stopped in the finally block whatever fails.
 */
package com.belvifen.news;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.belvifen.news.intro.IntroActivity;
import com.belvifen.news.stub.NewsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app in its host here, Robolectric, with the news server stand-in: the launcher
 * intent opens IntroActivity, the intro runs its course, and what is then in front is reported
 * and drawn to target/screen.png. Run by the README's start command; it asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        NewsServer server = new NewsServer("1.0.0", new File("target/news-server"));
        try {
            Application app = RuntimeEnvironment.getApplication();
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity front = Robolectric.buildActivity(IntroActivity.class, launch).setup().visible().get();
            // Each pass moves the looper clock 20 ms and also sleeps 20 ms of real time, so work
            // on other threads, such as HTTP answers, can arrive. After 500 passes, about ten
            // seconds, it gives up and leaves the intro in front.
            for (int i = 0; i < 500 && shadowOf(app).peekNextStartedActivity() == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                Thread.sleep(20);
            }
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                // The started intent is only recorded, not run, so the target class is loaded by
                // name from the intent's component. The intent is passed in so the new activity
                // sees the same extras.
                front = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                        .setup().visible().get();
                shadowOf(Looper.getMainLooper()).idle();
            }
            System.out.println("In front: " + front.getClass().getName());
            WebView web = front.findViewById(R.id.webview);
            if (web != null) {
                System.out.println("Web view loaded: " + shadowOf(web).getLastLoadedUrl());
                System.out.println("With headers: " + shadowOf(web).getLastAdditionalHttpHeaders());
            }
            View root = front.getWindow().getDecorView();
            Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(screen));
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                screen.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen: target/screen.png");
        } finally {
            server.stop();
        }
    }
}
