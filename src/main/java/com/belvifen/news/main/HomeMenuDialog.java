/*
 * Builds and shows a small menu dialog, anchored bottom-right, with one row per title and URL
 * added through addMenu. Titles and URLs sit in two parallel lists and share an index. onCreate
 * turns those lists into rows, with a thin bar between rows, and stores each URL as its row's tag.
 * A tap on a row passes that URL to the registered listener and closes the dialog. The lists go
 * into the saved instance state and are read back from it, so the rows can be rebuilt after a
 * restore.
 */
package com.belvifen.news.main;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvifen.news.R;
import com.belvifen.news.utils.DeviceUtils;

import java.util.ArrayList;

public class HomeMenuDialog extends Dialog {
    /**
     * Bundle keys under which onSaveInstanceState stores the two lists and onCreate reads them
     * back.
     */
    private static String INSTANCE_STATE_KEY_TITLE = "title";
    private static String INSTANCE_STATE_KEY_URL = "url";

    /**
     * The single cached dialog that getInstance returns until it is called with a different
     * context.
     */
    private static HomeMenuDialog self;
    /**
     * Becomes true on the first successful addMenu; nothing shown here sets it back to false.
     */
    private boolean misMenuOneMore = false;
    private LinearLayout mviewRoot;
    private ArrayList<String> mlistTitle = null;
    private ArrayList<String> mlistUrl = null;
    private OnMenuSelectListener mMenuSelectListener = null;

    private HomeMenuDialog(Context context) {
        super(context);
    }

    /**
     * Returns one dialog shared by every caller with the same context; another context, such as a
     * recreated activity, gets a new dialog in its place. Every call reapplies bottom-right
     * gravity, wrap-content size and cancel-on-outside-touch to that same instance.
     */
    public static HomeMenuDialog getInstance(Context context) {
        // The dialog's own context is compared by its base context, so a second call with the same
        // context keeps the cached dialog and its added menus.
        if (self == null || ((ContextWrapper) self.getContext()).getBaseContext() != context) {
            self = new HomeMenuDialog(context);
        }
        Window window = self.getWindow();
        window.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
        window.setLayout(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        self.setCanceledOnTouchOutside(true);

        return self;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The no-title feature is requested before setContentView, because a window feature cannot
        // be requested once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mviewRoot = (LinearLayout) getLayoutInflater().inflate(R.layout.dlg_home_menu, null);
        setContentView(mviewRoot);
        // No dimming and a transparent window background, so only the inflated rows are visible
        // over the screen behind.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().getAttributes().windowAnimations = R.style.HomeMenuDialog;

        // A restored bundle replaces any lists held in memory; a missing key gives null, and the
        // early return then skips building rows.
        if (savedInstanceState != null) {
            mlistTitle = savedInstanceState.getStringArrayList(INSTANCE_STATE_KEY_TITLE);
            mlistUrl = savedInstanceState.getStringArrayList(INSTANCE_STATE_KEY_URL);
        }

        // With no menu added there is nothing to build, and the dialog keeps only its empty root
        // layout.
        if (mlistTitle == null || mlistUrl == null) return;

        try {
            int size = mlistTitle.size();
            for (int i = 0; i < size; i++) {
                final View viewMenu = getLayoutInflater().inflate(R.layout.view_menu_home, null);
                // The URL is kept on the row's tag, so the shared click code reads it back from
                // the clicked view.
                viewMenu.setTag(mlistUrl.get(i));
                ((TextView) viewMenu.findViewById(R.id.txtTitle)).setText(mlistTitle.get(i));
                viewMenu.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String url = (String) v.getTag();
                        selectedItem(url);
                    }
                });

                // A 1dp bar is inserted only when the root already holds a child, which puts bars
                // between rows: three items give row, bar, row, bar, row.
                if (mviewRoot.getChildCount() > 0) {
                    View viewMenuBar = getLayoutInflater().inflate(R.layout.view_menu_bar, null);
                    mviewRoot.addView(viewMenuBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            (int) DeviceUtils.getPxFromDip(getContext(), 1)));
                }

                mviewRoot.addView(viewMenu, new LinearLayout.LayoutParams((int) getContext().getResources().getDimension(R.dimen.home_button_width),
                        (int) getContext().getResources().getDimension(R.dimen.home_button_height)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Bundle onSaveInstanceState() {
        Bundle bundle = super.onSaveInstanceState();
        // Null lists are stored as they are, and onCreate treats a null read-back as having no
        // menu.
        bundle.putStringArrayList(INSTANCE_STATE_KEY_TITLE, mlistTitle);
        bundle.putStringArrayList(INSTANCE_STATE_KEY_URL, mlistUrl);
        return bundle;
    }

    /**
     * The listener, if set, runs before dismiss, so it gets the URL while the dialog is still
     * showing.
     */
    private void selectedItem(String url) {
        if (mMenuSelectListener != null) {
            mMenuSelectListener.onSelected(url);
        }

        dismiss();
    }

    /**
     * A null or empty title is rejected with false and changes nothing; the URL is not checked and
     * may be null or empty.
     */
    public boolean addMenu(String title, String url) {
        if (title == null ||"".equals(title)) return false;

        if (mlistTitle == null) {
            mlistTitle = new ArrayList<>();
        }

        if (mlistUrl == null) {
            mlistUrl = new ArrayList<>();
        }

        // Title and URL are appended together, which keeps the two lists the same length and
        // matched by index.
        mlistTitle.add(title);
        mlistUrl.add(url);

        misMenuOneMore = true;

        return true;
    }

    public boolean isMenuOneMore() {
        return misMenuOneMore;
    }

    public void setOnMenuSelectListener(OnMenuSelectListener listener){
        mMenuSelectListener = listener;
    }

    public interface OnMenuSelectListener {
        void onSelected(String url);
    }

}
