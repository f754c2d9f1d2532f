/*
 * Hosts web pages in a WebView subclass that applies its settings when constructed and reports
 * page events to two optional listeners held in fields. init turns on zoom, JavaScript, wide
 * viewport, overview mode and DOM storage. It installs a chrome client that reports progress above
 * 40 and an inner client that forwards page start, finish and link decisions. Every callback
 * checks its listener for null, so both setters may be called at any time or never.
 */
package com.tmall.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

public class MyWebView extends WebView {

	/**
	 * Notified from progress updates and when loadWebUrl gets an empty URL; stays null until the
	 * setter runs.
	 */
	private LoadWebViewProgressListener loadWebViewProgressListener;
	/**
	 * Gets the first say on link navigation and hears page start and finish; when null, links are
	 * left to the WebView itself.
	 */
	private WebViewLoadListener webViewLoadListener;

	public MyWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Runs from the constructor, so settings and clients are in place before any page can
		// load.
		init();
	}


	public void init() {
		WebSettings ws = this.getSettings();
		ws.setBuiltInZoomControls(true);// 设置显示缩放按钮
		ws.setJavaScriptEnabled(true); 
		ws.setUseWideViewPort(true);//支持视口元标记，允许缩放并加载到屏幕宽度
		ws.setLoadWithOverviewMode(true);//缩放至屏幕的大小
		ws.setDomStorageEnabled(true);//开启 DOM 
		this.setVerticalScrollBarEnabled(false);// 取消垂直滚动条  
		this.setBackgroundColor(Color.WHITE);//设置背景颜色
		this.requestFocus();//触摸焦点起作用

		this.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Fires on every progress update above 40, so the listener can be called several
				// times per page, for example at 50, 80 and 100.
				if (newProgress > 40 && loadWebViewProgressListener != null) {
					loadWebViewProgressListener.progressFinish();
				}

			}
		});

		this.setWebViewClient(new MyWebViewClient());
	}



	/**
	 *
	 * 描述：加载url.
	 * @param url
	 */
	public void loadWebUrl(final String url,Context context) {

		// A null or empty URL shows the error toast and ends the progress state instead of loading
		// anything.
		if (!TextUtils.isEmpty(url)) {
			// Posting queues the load on the view's message queue, so loadUrl runs on the UI
			// thread after work already pending there.
			this.post(new Runnable() {

				@Override
				public void run() {
					MyWebView.this.loadUrl(url);
				}
			});

		} else {
			Toast.makeText(context, R.string.str_url_error, Toast.LENGTH_SHORT).show();
			// Lets the caller close any loading state even though no page will load.
			loadWebViewProgressListener.progressFinish();
		}

	}

	public interface LoadWebViewProgressListener {
		/**
		 *
		 * 描述：WebView加载完成.
		 */
		public void progressFinish();
	}

	public interface WebViewLoadListener {

		/**
		 * 描述：拦截的url.
		 * @param view
		 * @param url
		 * @return
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url);

		/**
		 * 描述：开始加载url.
		 * @param view
		 * @param url
		 * @param favicon
		 */
		public void onPageStarted(WebView view, String url, Bitmap favicon);

		/**
		 * 描述：结束加载url.
		 * @param view
		 * @param url
		 */
		public void onPageFinished(WebView view, String url);
	}

	/**
	 * Only this class decides link handling; SSL errors cancel the load, and page start and finish
	 * are passed on after the base handling.
	 */
	class MyWebViewClient extends WebViewClient {

		/*
		 * 如果页面中链接，如果需要点击链接后仍旧在当前的WebView中响应，而不是打开系统浏览器中响应 ， 直接return false;
		 *  覆写此方法实现内部响应网页.
		 * @see android.webkit.WebViewClient#shouldOverrideUrlLoading(android.webkit.WebView, java.lang.String)
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			super.shouldOverrideUrlLoading(view, url);
			boolean flag = false;
			if (webViewLoadListener != null) {
				// A true result means the listener handled the URL, so it is returned unchanged
				// and nothing loads here.
				flag = webViewLoadListener.shouldOverrideUrlLoading(view, url);
				//拦截后响应给自己处理
				if (flag) {
					return flag;
				}
				//仍旧在当前的webview中响应
				view.loadUrl(url);
				// The URL was loaded in this view, so true tells the WebView not to load it again
				// elsewhere.
				flag = true;
			}
			// With no listener this is false, which lets the WebView load the URL by itself.
			return flag;
		}

		/**
		 * https证书错误时取消加载
		 */
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			handler.cancel();
		}



		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			if (webViewLoadListener != null) {
				webViewLoadListener.onPageStarted(view, url, favicon);
			}
		}


		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if (webViewLoadListener != null) {
				webViewLoadListener.onPageFinished(view, url);
			}
		}

	}

	public void setLoadWebViewProgressListener(
			LoadWebViewProgressListener loadWebViewProgressListener) {
		this.loadWebViewProgressListener = loadWebViewProgressListener;
	}
	
	/**
	 * 
	 * 描述：设置webview加载监听
	 * @param webViewLoadListener
	 */
	public void setWebViewLoadListener(WebViewLoadListener webViewLoadListener) {
		this.webViewLoadListener = webViewLoadListener; 
	}


}
