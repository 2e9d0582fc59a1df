/*
 * Exercises the JavaScript interface registered as belvifen and the chrome client of
 * MainActivity's web view. It covers bridge calls for the status bar, browsers, cache clearing,
 * going back, push registration and closing; file picking and upload, with names and results
 * handed to the page as javascript: URLs; the page's own file input; alert and confirm dialogs;
 * and a new-window request. open() takes the bridge and chrome client from the web view's shadow,
 * and pick() answers the chooser the app starts for a result.
 */
package com.belvifen.news;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import com.belvifen.news.base.WebActivity;
import com.belvifen.news.main.MainActivity;
import com.belvifen.news.stub.NewsServer;
import com.belvifen.news.webview.AndroidBridge;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BridgeTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;
    private WebView web;
    private AndroidBridge bridge;
    private WebChromeClient chrome;

    @Before
    public void open() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        web = main.findViewById(R.id.webview);
        bridge = (AndroidBridge) shadowOf(web).getJavascriptInterface("belvifen");
        chrome = shadowOf(web).getWebChromeClient();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent started() {
        idle();
        return shadowOf(app).getNextStartedActivity();
    }

    /** Answers the last file chooser with the given files, as the picking app would. */
    private void pick(Uri... files) {
        // Takes the latest activity started for a result, which must be the app's chooser titled
        // File Chooser, and replies through the activity's result path.
        ShadowActivity.IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("File Chooser", chooser.intent.getStringExtra(Intent.EXTRA_TITLE));
        // Passing no files stands for backing out: a cancelled result with no data.
        if (files.length == 0) {
            shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
            return;
        }
        // All picked URIs go into one ClipData, the form a picker uses when several files are
        // chosen. The raw-URI item gets an empty label.
        ClipData clip = ClipData.newRawUri("", files[0]);
        for (int i = 1; i < files.length; i++) clip.addItem(new ClipData.Item(files[i]));
        Intent data = new Intent();
        data.setClipData(clip);
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, data);
    }

    @Test
    public void bridgeMethodsDoWhatTheirNamesSay() throws Exception {
        // The colour comes as six hex digits with no hash, and FF0000 must become opaque red.
        bridge.changeStatusBarColor("FF0000");
        idle();
        assertEquals(Color.RED, main.getWindow().getStatusBarColor());

        bridge.callExternalBrowser("http://other.example/");
        Intent browser = started();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://other.example/", browser.getDataString());

        bridge.callInappBrowser("http://m.news.example/event");
        Intent inApp = started();
        assertEquals(WebActivity.class.getName(), inApp.getComponent().getClassName());
        assertEquals("http://m.news.example/event", inApp.getStringExtra(WebActivity.INTENT_EXTRA_URL));

        bridge.clearCacheAndCookie();
        idle();
        assertTrue(shadowOf(web).wasClearCacheCalled());

        shadowOf(web).setCanGoBack(true);
        bridge.back();
        idle();
        assertEquals(1, shadowOf(web).getGoBackInvocations());

        // updatePush sends its registration over HTTP from another thread, so the test waits until
        // the server has recorded exactly one.
        NewsServer server = Host.startServer("1.0.0");
        try {
            bridge.updatePush();
            Host.waitFor(() -> server.registrations.size() == 1);
        } finally {
            server.stop();
        }

        bridge.close();
        idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void pickedFilesAreNamedToThePageAndUploadedUpright() throws Exception {
        // A 40 by 20 JPEG tagged as rotated 90 degrees. The upload must turn it upright, so the
        // stored copy is 20 wide and 40 high.
        File photo = new File(folder.newFolder("My Photos"), "a.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, Integer.toString(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        File text = folder.newFile("b.txt");

        // With nothing picked yet, an upload answers the page at once with an empty JSON object.
        bridge.uploadFile("42");
        idle();
        assertEquals("javascript:receiveUploadResult('{}');", shadowOf(web).getLastLoadedUrl());

        bridge.openFileChooser("image/*", true, false);
        idle();
        // When two files are picked together, the page receives only their names, joined by commas
        // in pick order.
        pick(Uri.fromFile(photo), Uri.fromFile(text));
        assertEquals("javascript:receiveFileNames('a.jpg,b.txt');", shadowOf(web).getLastLoadedUrl());

        NewsServer server = Host.startServer("1.0.0");
        try {
            bridge.uploadFile("42");
            Host.waitFor(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:receiveUploadResult"));
        } finally {
            server.stop();
        }
        // The server echoes the upload number and the stored names. The rotated photo is stored
        // with a rotated_ prefix, and the text file keeps its name.
        assertEquals("javascript:receiveUploadResult('{\"uno\":\"42\",\"files\":[\"rotated_a.jpg\",\"b.txt\"]}');", shadowOf(web).getLastLoadedUrl());
        Bitmap upright = BitmapFactory.decodeFile(new File(server.uploadDir, "42/rotated_a.jpg").getPath());
        assertEquals(20, upright.getWidth());
        assertEquals(40, upright.getHeight());

        // A further upload, with the server now stopped, must also answer the page with an empty
        // object.
        bridge.uploadFile("42");
        Host.waitFor(() -> shadowOf(web).getLastLoadedUrl().equals("javascript:receiveUploadResult('{}');"));

        bridge.openFileChooser("", false, false);
        idle();
        // A content URI that no provider answers still gives the page its last path segment as the
        // name.
        pick(Uri.parse("content://nowhere.test/docs/d.pdf"));
        assertEquals("javascript:receiveFileNames('d.pdf');", shadowOf(web).getLastLoadedUrl());
    }

    /**
     * Answers any query with one row holding a fixed path, in whichever single column is asked
     * for, so a content URI under media.test resolves to /sdcard/DCIM/c.jpg.
     */
    public static class MediaProvider extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{"/sdcard/DCIM/c.jpg"});
            return cursor;
        }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void pageFileInputGetsThePickedPathsOrNothing() {
        Robolectric.setupContentProvider(MediaProvider.class, "media.test");
        Uri[][] received = new Uri[1][];
        WebChromeClient.FileChooserParams multiple = new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN_MULTIPLE; }
            public String[] getAcceptTypes() { return new String[]{""}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        };
        assertTrue(chrome.onShowFileChooser(web, uris -> received[0] = uris, multiple));
        Intent getContent = shadowOf(main).peekNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("*/*", getContent.getType());
        assertTrue(getContent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        pick(Uri.parse("file:///sdcard/a.jpg"), Uri.parse("content://media.test/images/1"));
        // The file URI keeps its path, and the content URI is replaced by a file URI built from
        // the provider's path. Both reach the page's callback in pick order.
        assertArrayEquals(new Uri[]{Uri.parse("file:/sdcard/a.jpg"), Uri.parse("file:/sdcard/DCIM/c.jpg")}, received[0]);

        chrome.onShowFileChooser(web, uris -> received[0] = uris, multiple);
        pick();
        // A cancelled pick must still answer the callback, with null.
        assertNull(received[0]);
    }

    @Test
    public void pageDialogsConfirmOrCancel() {
        boolean[] confirmed = new boolean[1];
        // The JsResult listener records whether the page's dialog was confirmed, and the alert's
        // positive button must confirm it.
        chrome.onJsAlert(web, "", "Saved", new JsResult(done -> confirmed[0] = done.getResult()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(confirmed[0]);

        JsResult confirm = new JsResult(done -> { });
        chrome.onJsConfirm(web, "", "Delete?", confirm);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(shadowOf(confirm).wasCancelled());
    }

    @Test
    public void newWindowHandsItsLinkToTheApp() {
        // The chrome client hands back the new window's web view through the transport carried in
        // the message. That window's client must send an http link out to another activity instead
        // of loading it.
        WebView.WebViewTransport transport = web.new WebViewTransport();
        assertTrue(chrome.onCreateWindow(web, false, true, Message.obtain(new Handler(Looper.getMainLooper()), 0, transport)));
        WebView popup = transport.getWebView();
        shadowOf(popup).getWebViewClient().shouldOverrideUrlLoading(popup, "http://other.example/ad");
        assertEquals("http://other.example/ad", started().getDataString());
    }
}
