/*
 * Checks the bookmark screen against two bookmarks stored before each test. Rows show title and
 * date and open their URL in MainActivity, select mode deletes checked rows or all of them, a
 * swipe refresh re-reads storage and stops the spinner, and the left icon finishes the screen. The
 * helpers idle the main looper and then lay out the list at 480 by 800, so its view holders exist
 * before rows are looked up.
 */
package com.belvifen.news;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belvifen.news.main.MainActivity;
import com.belvifen.news.settings.BookmarkActivity;
import com.belvifen.news.settings.BookmarkColumn;
import com.belvifen.news.utils.BookmarkUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class BookmarkTest {
    /**
     * A fixed epoch-millisecond time, stored as text in each bookmark, so the expected date can be
     * formatted from the same value.
     */
    private static final long DATE = 1700000000000L;
    private final Application app = RuntimeEnvironment.getApplication();
    private BookmarkActivity bookmarks;
    private RecyclerView list;

    @Before
    public void open() {
        // Stored before the activity is built, so its first read of the preferences finds both
        // bookmarks.
        BookmarkUtil.saveBookmarkListToPreferences(app, Arrays.asList(
                new BookmarkColumn("First", "http://m.news.example/1", Long.toString(DATE), false),
                new BookmarkColumn("Second", "http://m.news.example/2", Long.toString(DATE), false)));
        bookmarks = Robolectric.buildActivity(BookmarkActivity.class).setup().visible().get();
        list = bookmarks.findViewById(R.id.recyclerView);
        idle();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        // Forces a measure and layout of the list so its rows are bound; row() relies on this,
        // since findViewHolderForAdapterPosition returns null for a position with no bound holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }

    private View row(int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private void click(int id) {
        bookmarks.findViewById(id).performClick();
        idle();
    }

    private List<BookmarkColumn> saved() {
        return BookmarkUtil.getBookmarkListFromPreferences(app);
    }

    @Test
    public void listsTitlesAndDatesAndOpensTheUrlInMain() {
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Second", ((TextView) row(1).findViewById(R.id.txtTitle)).getText().toString());
        // The expected date is built from DATE with the same pattern and the default locale, so it
        // matches whatever day that instant falls on in the run's time zone.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(DATE)),
                ((TextView) row(1).findViewById(R.id.txtCreateDate)).getText().toString());
        assertEquals(View.GONE, row(0).findViewById(R.id.chbChecked).getVisibility());

        row(1).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        // The started intent is only recorded, so MainActivity is built separately and handed the
        // intent through newIntent, as a running activity would receive it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().newIntent(open).get();
        assertEquals("http://m.news.example/2", shadowOf(main.<android.webkit.WebView>findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void selectModeDeletesCheckedOrAll() {
        click(R.id.txtRightIcon);
        assertEquals(View.VISIBLE, bookmarks.findViewById(R.id.layoutButton).getVisibility());
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.chbChecked).getVisibility());

        click(R.id.btnDeleteSelected);
        assertEquals(bookmarks.getString(R.string.alert_empty_selected_bookmark), ShadowToast.getTextOfLatestToast());
        assertEquals(2, saved().size());

        row(0).findViewById(R.id.chbChecked).performClick();
        click(R.id.btnDeleteSelected);
        // After row 0 is checked and deleted, only Second remains, both stored and shown, and
        // select mode ends with the button bar hidden.
        assertEquals("Second", saved().get(0).sTitle);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(View.GONE, bookmarks.findViewById(R.id.layoutButton).getVisibility());

        click(R.id.btnDeleteAll);
        assertTrue(saved().isEmpty());
        assertEquals(View.INVISIBLE, bookmarks.findViewById(R.id.layoutList).getVisibility());
        assertEquals(bookmarks.getString(R.string.alert_success_delete_bookmark_all), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void swipeRefreshReloadsAndStops() throws Exception {
        BookmarkUtil.addBookmark(app, new BookmarkColumn("Third", "http://m.news.example/3", Long.toString(DATE), false));
        SwipeRefreshLayout swipe = bookmarks.findViewById(R.id.fragSwipeRefreshRecycler);
        swipe.setRefreshing(true);
        // The refresh listener is private inside SwipeRefreshLayout, so it is read by reflection
        // and called directly, as a pull gesture would call it. The third bookmark added
        // beforehand must then appear in the reloaded list.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        idle();
        assertEquals(3, list.getAdapter().getItemCount());
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void backIconCloses() {
        click(R.id.txtLeftIcon);
        assertTrue(bookmarks.isFinishing());
    }
}
