/*
 * Loads every navigated link in the same WebView and returns true, so the URL is never handed to
 * another app.
 */
package com.belnevo.zzt.util;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 链接在当前WebView中打开，不用系统浏览器
 */
public class ZZTWebViewClient extends WebViewClient {
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;
	}
}
