/*
 * Hosts a DefaultWebView under a page-load progress bar and forwards the web view's page events to
 * a listener the host may set. newInstance puts a position and URL into the arguments bundle;
 * onCreateView reads the URL back, inits the web view, attaches the internal page listener and
 * loads the URL if it is non-empty. The internal listener drives the progress bar first and then
 * passes each event on to mPageChangeListener when one is set. Hosts reach the web view through
 * getWebview once the view exists.
 */
package com.belvifen.news.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.belvifen.news.R;
import com.belvifen.news.webview.DefaultWebView;
import com.belvifen.news.webview.OnWebViewPageChangeListener;

public class BaseWebViewFragment extends Fragment {

    public static final String ARGS_POSITION = "position";
    public static final String ARGS_URL = "url";

    /**
     * Set on the web view in onCreateView after mpgPageGauge is assigned, so these callbacks can
     * use the gauge without a null check.
     */
    private OnWebViewPageChangeListener mWebViewPageChangeListener = new OnWebViewPageChangeListener() {
        @Override
        public void onPageStartLoad(String url) {
            if (mPageChangeListener != null) { mPageChangeListener.onPageStartLoad(url); }
        }

        @Override
        public void onPageBack(String url) {
            if (mPageChangeListener != null) { mPageChangeListener.onPageBack(url); }
        }

        @Override
        public void onPageStarted() {
            // Each new page resets the gauge to 0 and shows it; onPageFinished hides it again.
            mpgPageGauge.setProgress(0);
            mpgPageGauge.setVisibility(View.VISIBLE);
            if (mPageChangeListener != null) { mPageChangeListener.onPageStarted(); }
        }

        @Override
        public void onPageProgress(int progress) {
            mpgPageGauge.setProgress(progress);
            if (mPageChangeListener != null) { mPageChangeListener.onPageProgress(progress); }
        }

        @Override
        public void onPageFinished() {
            mpgPageGauge.setVisibility(View.GONE);
            if (mPageChangeListener != null) { mPageChangeListener.onPageFinished(); }
        }
    };

    /**
     * Optional; null means the events only move the progress bar. Setting it at any time takes
     * effect from the next event.
     */
    protected OnWebViewPageChangeListener mPageChangeListener = null;

    protected ProgressBar mpgPageGauge;
    protected DefaultWebView webview;

    /**
     * Stays empty when the fragment has no arguments, for example when created without
     * newInstance, and then nothing is loaded until the host loads a URL itself.
     */
    protected String msUrl = "";

    public static BaseWebViewFragment newInstance(String sUrl) {
        return newInstance(0, sUrl);
    }

    /**
     * Arguments go in a Bundle so the position and URL survive the fragment being recreated by the
     * system.
     */
    public static BaseWebViewFragment newInstance(int nPosition, String sUrl) {
        BaseApplication.Log("position : " + nPosition + ", url : " + sUrl);

        BaseWebViewFragment fragment = new BaseWebViewFragment();
        Bundle args = new Bundle();
        args.putInt(ARGS_POSITION, nPosition);
        args.putString(ARGS_URL, sUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_base_web_view, container, false);

        if (getArguments() != null) {
            msUrl = getArguments().getString(ARGS_URL, "");
        }

        mpgPageGauge = view.findViewById(R.id.pgPageGauge);

        webview = view.findViewById(R.id.webview);
        // The web view is initialised before the listener is attached and before any load, so the
        // first page's events already reach the gauge.
        webview.init();
        webview.setOnWebViewPageChangeListener(mWebViewPageChangeListener);

        // An empty or missing URL skips loading and leaves the web view blank.
        if (msUrl != null && !"".equals(msUrl)) {
            webview.loadUrlWithDefaultHeader(msUrl);
        }

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public DefaultWebView getWebview() {
        return webview;
    }

    public void setOnWebViewPageChangeListener(OnWebViewPageChangeListener listener) {
        mPageChangeListener = listener;
    }

    /**
     * Logs the request and returns true for every request code, which the host reads as handled.
     */
    public boolean ActivityResult(int requestCode, int resultCode, Intent data) {
        BaseApplication.Log("ActivityResult(). requestCode : " + requestCode + ", resultCode : " + resultCode);
        return true;
    }
}
