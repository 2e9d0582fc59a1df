/*
 * The app takes over every followed link: shouldOverrideUrlLoading returns true on each path, so
 * the web view never loads a followed URL by itself. Page start and finish reach the listener
 * after the WebViewClient base work. The listener is optional, and each call checks it for null.
 */
package com.belvifen.news.webview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belvifen.news.base.BaseApplication;

/**
 * Passes page start and finish to the listener. A followed http(s) link is loaded with the
 * default headers; another scheme goes to the app that handles it.
 */
public class DefaultWebViewClient extends WebViewClient {

	private Context context = null;
	private OnWebViewPageChangeListener mPageChangeListener = null;

	public DefaultWebViewClient(Context context) {
		this.context = context;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		BaseApplication.Log("shouldOverrideUrlLoading(). url : " + url);

		String scheme = Uri.parse(url).getScheme();
		if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
			if (mPageChangeListener != null) mPageChangeListener.onPageStartLoad(url);
			DefaultWebView.loadUrlWithDefaultHeader(view, url);
			return true;
		}

		try {
			// Clearing the component and selector and adding the browsable category limit the
			// parsed intent to apps that accept links from a browser, not a component named inside
			// the URL. A URL that fails to parse or has no handler is only logged.
			Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			intent.setComponent(null);
			intent.setSelector(null);
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		if (mPageChangeListener != null) mPageChangeListener.onPageStarted();
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		if (mPageChangeListener != null) mPageChangeListener.onPageFinished();
	}

	public void setOnWebViewPageChangeListener(OnWebViewPageChangeListener listener) {
		mPageChangeListener = listener;
	}
}
