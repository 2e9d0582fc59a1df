package com.belvifen.news;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belvifen.news.stub.NewsServer;

import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** What the tests share: the news server stand-in and waiting for the app's HTTP answers. */
public final class Host {

    public static NewsServer startServer(String minimumVersion) throws Exception {
        return new NewsServer(minimumVersion, Files.createTempDirectory("uploads").toFile());
    }

    /**
     * Runs the main looper, its clock kept behind the real one, until the condition holds; an HTTP
     * answer arrives on another thread.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return;
            Thread.sleep(20);
        }
        fail("timed out");
    }
}
