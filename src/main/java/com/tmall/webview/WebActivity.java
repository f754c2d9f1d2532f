/*
 * Shows a fixed start page in MyWebView with a loading overlay during the first load. The overlay
 * hides when progress passes 40 or any page finishes. One listener class serves both MyWebView
 * callbacks, using the activity's own fields. The back key walks the WebView history before
 * default key handling. Links containing "wt" and tel: links are claimed and never loaded.
 */
package com.tmall.webview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.tmall.webview.MyWebView.LoadWebViewProgressListener;
import com.tmall.webview.MyWebView.WebViewLoadListener;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class WebActivity extends Activity {
	private static final String webUrl = "http://portal.example/salesawap";
	private MyWebView webView;
	private RelativeLayout rlLoading;
	/**
	 * Cleared by the first onPageStarted, so later pages never show the overlay.
	 */
	private boolean isFirstLoading = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);

		webView = findViewById(R.id.web);
		rlLoading = findViewById(R.id.rl_loading);

		// The two instances hold no state of their own; both work on rlLoading and isFirstLoading.
		webView.setWebViewLoadListener(new WebViewListener());
		webView.setLoadWebViewProgressListener(new WebViewListener());

		// Plain loadUrl is used, so none of loadWebUrl's empty-URL handling applies.
		webView.loadUrl(webUrl);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Back returns to the previous page while history exists; any other key, or back on the
		// first page, goes to the Activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			flag = false;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;

	}

	/**
	 * webview加载监听
	 */
	public  class WebViewListener implements LoadWebViewProgressListener,
			WebViewLoadListener {

		@Override
		public void onPageFinished(WebView view, String url) {
			//隐藏加载中的界面
			rlLoading.setVisibility(View.GONE);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			//拦截在该类中处理，不响应给webview
			boolean flag = false;
			// The substring test matches "wt" anywhere in the URL, so a path such as "/newtab" is
			// claimed too.
			if (url.contains("wt")) {
				Uri uri = Uri.parse(url);
				// Opaque URIs such as "mailto:x" yield null, because getQueryParameter throws on
				// non-hierarchical URIs.
				String wt = uri.isHierarchical() ? uri.getQueryParameter("wt") : null;
			    try {
					// Decodes as UTF-8, so "a+b" becomes "a b".
					String wtName = wt == null ? null : URLDecoder.decode(wt,"utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} 
				flag = true;
			}else if (url.startsWith("tel:")) {
				// Returning true keeps the WebView from loading tel: links; no dialer is started
				// here.
				flag = true;
			}
			return flag;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			//加载中的时候第一次显示加载界面
			if (isFirstLoading) {
				rlLoading.setVisibility(View.VISIBLE);
				isFirstLoading = false;
			}
		}

		@Override
		public void progressFinish() {
			// Can hide the overlay before the page finishes, as soon as progress passes 40.
			rlLoading.setVisibility(View.GONE);
		}

	}

}
