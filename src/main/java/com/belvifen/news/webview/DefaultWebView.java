/*
 * Sets up a WebView subclass once init is called: JavaScript with the belvifen bridge, no caching,
 * pop-up windows, DOM storage, and the two default clients. It reports scrolling to an optional
 * listener: each sizeable vertical move is reported, and a delayed handler message reports when
 * scrolling has stopped. A page listener learns the URL of the previous page before goBack.
 * loadUrlWithDefaultHeader adds os, osversion and appversion headers to a request.
 * setOnWebViewPageChangeListener forwards to both clients, so init must run before it.
 */
package com.belvifen.news.webview;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebBackForwardList;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.belvifen.news.base.BaseApplication;
import com.belvifen.news.utils.DeviceUtils;

import java.util.HashMap;
import java.util.Map;

	/*
	 * WebView의 client 생성
	 * webView 생성시 init함수를 실행해야 client들이 적용
	 */

public class DefaultWebView extends WebView {

	/**
	 * onScrollChange reports each significant vertical move; onScrollEnd reports when the moves
	 * have stopped or stayed small.
	 */
	public interface OnScrollChangeListener {
		void onScrollChange(View v, int x, int y, int oldx, int oldy);
		void onScrollEnd(View v, int x, int y, int oldx, int oldy);
	}

	private OnScrollChangeListener mScrollChangeListener = null;

	private DefaultWebChromeClient webChromeClient = null;
	private DefaultWebViewClient webViewClient = null;
	private OnWebViewPageChangeListener mPageChangeListener = null;

	/**
	 * Message id used to cancel and restart the pending scroll-end check.
	 */
	private static final int HANDLE_CHECK_SCROLL_END = 100;
	private static final int HANDLE_DELAY_TIME = 500;
	/**
	 * The values from the latest onScrollChanged, kept so the delayed end message can report them.
	 */
	private int x, y, oldx, oldy;
	/**
	 * Runs HANDLE_DELAY_TIME ms after the last significant scroll step, unless a newer step has
	 * cancelled it.
	 */
	private Handler handlerCheckScrollEnd = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mScrollChangeListener != null) mScrollChangeListener.onScrollEnd(DefaultWebView.this, x, y, oldx, oldy);
		}
	};

	public DefaultWebView(Context context) {
		super(context);
	}

	public DefaultWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DefaultWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public DefaultWebView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
	}

	/**
	 * The constructors do not call this; without it the view has no bridge, settings or clients,
	 * the getDefault getters return null, and setOnWebViewPageChangeListener throws
	 * NullPointerException.
	 */
	public void init() {
		//external javascript connection
		addJavascriptInterface(new AndroidBridge(this), "belvifen");

		//set webviewsetting
		setHorizontalScrollBarEnabled(false);
		setVerticalScrollBarEnabled(false);
		// Scale 1, together with the wide viewport and overview mode, lays the page out at its
		// viewport width and zooms it out to fit the screen.
		setInitialScale(1);
		setBackgroundColor(Color.TRANSPARENT); //투명

		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setAppCacheEnabled(false);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);

		// 새창 띄우기
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setSupportMultipleWindows(true);

		// LocalStorage 사용 여부 정의
		settings.setDomStorageEnabled(true);

		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		//set default clients
		webChromeClient = new DefaultWebChromeClient(getContext(), this);
		setWebChromeClient(webChromeClient);
		webViewClient = new DefaultWebViewClient(getContext());
		setWebViewClient(webViewClient);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);

		if (mScrollChangeListener != null) {
			x = l; y = t; oldx = oldl; oldy = oldt;

			// A move of more than 3 px that does not end at the top counts as scrolling and
			// restarts the 500 ms timer, so onScrollEnd follows only after 500 ms without such a
			// move. A smaller move, or reaching t = 0, ends scrolling at once; e.g. t going from
			// 120 to 118 calls onScrollEnd directly.
			if (Math.abs(t - oldt) > 3 && t != 0) {
				mScrollChangeListener.onScrollChange(this, l, t, oldl, oldt);
				handlerCheckScrollEnd.removeMessages(HANDLE_CHECK_SCROLL_END);
				handlerCheckScrollEnd.sendEmptyMessageDelayed(HANDLE_CHECK_SCROLL_END, HANDLE_DELAY_TIME);
			} else {
				handlerCheckScrollEnd.removeMessages(HANDLE_CHECK_SCROLL_END);
				mScrollChangeListener.onScrollEnd(this, l, t, oldl, oldt);
			}
		}
	}

	@Override
	public void goBack() {
		if (mPageChangeListener != null) {
			try {
				WebBackForwardList webBackForwardList = copyBackForwardList();
				if (webBackForwardList != null) {
					int currentIndex = webBackForwardList.getCurrentIndex();
					if (currentIndex - 1 >= 0) {
						String url = webBackForwardList.getItemAtIndex(currentIndex - 1).getOriginalUrl();
						mPageChangeListener.onPageBack(url);
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		super.goBack();
	}

	public OnScrollChangeListener getOnScrollChangeListener() {
		return mScrollChangeListener;
	}

	public void setOnScrollChangeListener(OnScrollChangeListener l) {
		mScrollChangeListener = l;
	}

	public void loadUrlWithDefaultHeader(String url) {
		loadUrlWithDefaultHeader(this, url);
	}

	/**
	 * Static, so any WebView can be loaded with the same extra headers.
	 */
	public static void loadUrlWithDefaultHeader(WebView v, String url) {
		Map<String, String> extraHeaders = new HashMap<String, String>();

		String osversion = DeviceUtils.getAndroidVersion();
		String appversion = DeviceUtils.getAppVersion(v.getContext());
		extraHeaders.put("os", "android");
		extraHeaders.put("osversion", osversion);
		extraHeaders.put("appversion", appversion);
		BaseApplication.Log("loadUrlWithDefaultHeader(). url : " + url + ", os : android, osVersion : " + osversion + ", appVersion : " + appversion);

		v.loadUrl(url, extraHeaders);
	}

	public DefaultWebChromeClient getDefaultWebChromeClient() {
		return webChromeClient;
	}

	public DefaultWebViewClient getDefaultWebViewClient() {
		return webViewClient;
	}

	/**
	 * Clears the cache, form data and all cookies. On Lollipop and later the removals run without
	 * a callback and flush writes the change to storage; older versions use CookieSyncManager.
	 */
	public void clearCacheAndCookie() {
		try {
			clearCache(true);
			clearFormData();

			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				cookieManager.removeSessionCookies(null);
				cookieManager.removeAllCookies(null);
				cookieManager.flush();
			} else {
				cookieManager.removeSessionCookie();
				cookieManager.removeAllCookie();
				CookieSyncManager.createInstance(getContext()).sync();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Forwards to both clients, so progress, client events and back navigation all reach one
	 * listener.
	 */
	public void setOnWebViewPageChangeListener(OnWebViewPageChangeListener listener) {
		webChromeClient.setOnWebViewPageChangeListener(listener);
		webViewClient.setOnWebViewPageChangeListener(listener);

		mPageChangeListener = listener;
	}

}
