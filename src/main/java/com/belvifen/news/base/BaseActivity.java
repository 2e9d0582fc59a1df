/*
 * Gives every screen a custom top bar with a centred title and a left and right icon, plus helpers
 * that show or hide the action bar and tint the status bar. onCreate calls initTopBar, which swaps
 * the support action bar's content for the inflated view_top_bar layout and keeps its three text
 * views in fields. setTopBar, setTitle and the icon setters then write into those views through
 * setIcon. If the theme gives no support action bar the fields stay null, and the title and icon
 * setters silently do nothing. The three status bar methods turn a hex string or a colour resource
 * into a colour int for updateStatusBarColor.
 */
package com.belvifen.news.base;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.belvifen.news.R;
import com.belvifen.news.utils.StringUtil;

public class BaseActivity extends AppCompatActivity {

    /**
     * NONE hides the icon view, BACK shows the btn_nav_back drawable as its background, and SELECT
     * and UNSELECT show a string resource as its text.
     */
    public enum ICON_TYPE { NONE, BACK, SELECT, UNSELECT }

    /**
     * Set only by initTopBar and null until then, or for good when there is no support action bar;
     * setTitle and setIcon check for null before using them.
     */
    private TextView mtxtTitle;
    private TextView mtxtLeftIcon;
    private TextView mtxtRightIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTopBar();
    }

    private void initTopBar() {
        ActionBar ab = getSupportActionBar();
        // A theme without an action bar leaves the bar untouched and every top bar field null.
        if (ab == null) return;

        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        // Inflated with no parent, so the layout's own root params are dropped and the
        // MATCH_PARENT, centred params passed to setCustomView decide its size.
        View topView = getLayoutInflater().inflate(R.layout.view_top_bar, null);
        // setDisplayOptions with only DISPLAY_SHOW_CUSTOM clears the other display flags, so the
        // home button and the stock title are hidden and only the custom view shows.
        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        ab.setDisplayShowTitleEnabled(false);
        ab.setElevation(0);
        ab.setCustomView(topView, params);

        // Once attached, the custom view's parent is the action bar's Toolbar; zeroing its content
        // insets lets the custom bar span the full width instead of starting after the default
        // start inset.
        Toolbar parent = (Toolbar)topView.getParent();
        parent.setContentInsetsAbsolute(0, 0);

        mtxtTitle = topView.findViewById(R.id.txtTitle);
        mtxtLeftIcon = topView.findViewById(R.id.txtLeftIcon);
        mtxtRightIcon = topView.findViewById(R.id.txtRightIcon);
    }

    /**
     * The listener-free form makes any shown icon finish the activity when tapped.
     */
    public void setTopBar(String sTitle, ICON_TYPE leftIconType, ICON_TYPE rightIconType) {
        setTitle(sTitle);
        setLeftIcon(leftIconType);
        setRightIcon(rightIconType);
    }

    public void setTopBar(String sTitle, ICON_TYPE leftIconType, View.OnClickListener leftIconListener, ICON_TYPE rightIconType, View.OnClickListener rightIconListener) {
        setTitle(sTitle);
        setLeftIcon(leftIconType, leftIconListener);
        setRightIcon(rightIconType, rightIconListener);
    }

    public void setTitle(String sTitle) {
        // Called before onCreate's initTopBar has run, or with no action bar, the title is
        // dropped.
        if (mtxtTitle == null) return;
        mtxtTitle.setText(StringUtil.evl(sTitle));
    }

    private void setIcon(TextView textView, ICON_TYPE iconType, View.OnClickListener iconListener) {
        // A null icon type changes nothing, so the view keeps whatever it showed before.
        if (textView == null || iconType == null) { return; }

        // none.
        if (iconType == ICON_TYPE.NONE) {
            textView.setVisibility(View.GONE);
            return;
        } else {
            // Any type other than NONE makes the view visible again, so one view can be hidden and
            // re-shown by later calls.
            textView.setVisibility(View.VISIBLE);
        }

        // 기본 아이콘 리스너.
        if (iconType == ICON_TYPE.BACK) {
            textView.setBackgroundResource(R.drawable.btn_nav_back);
            // With no listener given, BACK, SELECT and UNSELECT all get a default listener that
            // finishes the activity, then return early; with a listener, control falls through to
            // the shared setOnClickListener below.
            if (iconListener == null) {
                textView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) { finish(); }
                });
                return;
            }
        } else if (iconType == ICON_TYPE.SELECT) {
            textView.setText(R.string.select);
            if (iconListener == null) {
                textView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) { finish(); }
                });
                return;
            }
        } else if (iconType == ICON_TYPE.UNSELECT) {
            textView.setText(R.string.unselect);
            if (iconListener == null) {
                textView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) { finish(); }
                });
                return;
            }
        }

        // 별도의 아이콘 리스너 설정.
        textView.setOnClickListener(iconListener);
    }

    /**
     * Left and right setters differ only in which stored view they pass to setIcon.
     */
    public void setLeftIcon(ICON_TYPE iconType) {
        setIcon(mtxtLeftIcon, iconType, null);
    }

    public void setLeftIcon(ICON_TYPE iconType, View.OnClickListener iconListener) {
        setIcon(mtxtLeftIcon, iconType, iconListener);
    }

    public void setRightIcon(ICON_TYPE iconType) {
        setIcon(mtxtRightIcon, iconType, null);
    }

    public void setRightIcon(ICON_TYPE iconType, View.OnClickListener iconListener) {
        setIcon(mtxtRightIcon, iconType, iconListener);
    }

    public void setShowTopBar(boolean bShow) {
        View decorView = getWindow().getDecorView();
        int resId;
        // From Honeycomb up to before Lollipop the container id is looked up among the platform's
        // own ids; from Lollipop, and below Honeycomb, it is looked up among this app's ids, where
        // the AppCompat decor supplies it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            resId = Resources.getSystem().getIdentifier("action_bar_container", "id", "android");
        } else {
            resId = getResources().getIdentifier("action_bar_container", "id", getPackageName());
        }

        // getIdentifier returns 0 when no such id exists; then, or when the id resolves but no
        // such view is in the decor, the support action bar's show or hide is used instead.
        if (resId != 0) {
            View actionBarView = decorView.findViewById(resId);
            if (actionBarView != null) {
                actionBarView.setVisibility(bShow ? View.VISIBLE : View.GONE);
            } else if (getSupportActionBar() != null) {
                if (bShow) {
                    getSupportActionBar().show();
                } else {
                    getSupportActionBar().hide();
                }
            }
        } else if (getSupportActionBar() != null) {
            if (bShow) {
                getSupportActionBar().show();
            } else {
                getSupportActionBar().hide();
            }
        }
    }

    public void updateStatusBarColor(int nColor) {// color is a color value.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {// Android 5.0 (Lollipop) 이상 에서만 지원.
                Window window = getWindow();
                // setStatusBarColor takes effect only with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set
                // on the window; below Lollipop the call does nothing.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(nColor);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public void updateStatusBarColorHexString(String sHexColor) { // color is a color string.
        try {
            // A bare value gets a leading '#', e.g. "FF8800" becomes "#FF8800" for
            // Color.parseColor; a malformed or null string throws and is caught below, leaving the
            // colour unchanged.
            if (!sHexColor.contains("#")) {
                sHexColor = "#" + sHexColor;
            }
            updateStatusBarColor(Color.parseColor(sHexColor));
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public void updateStatusBarColorResource(int nResColorId) {
        try {
            // An unknown resource id throws inside ContextCompat.getColor and is caught, so the
            // status bar keeps its current colour.
            updateStatusBarColor(ContextCompat.getColor(this, nResColorId));
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

}
