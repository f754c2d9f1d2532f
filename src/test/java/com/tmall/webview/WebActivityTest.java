/*
 * Robolectric tests that launch WebActivity from the package's launch intent and check how its
 * MyWebView is configured and behaves. Before each test, start() builds a fresh activity and looks
 * up the web view, its ShadowWebView and the loading overlay. The tests then call the installed
 * WebViewClient and WebChromeClient callbacks directly, or dispatch key events. They assert on the
 * last loaded URL, the history, the overlay's visibility and toasts.
 */
package com.tmall.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
	private static final String PORTAL = "http://portal.example/salesawap";
	private WebActivity activity;
	private MyWebView web;
	private ShadowWebView shadow;
	private View loading;

	@Before
	public void start() {
		// The assertion fails unless the package's launcher entry resolves to WebActivity.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.tmall.webview");
		assertEquals(WebActivity.class.getName(), launch.getComponent().getClassName());
		// setup() runs the activity through create, start and resume, so the portal load has
		// already been issued when each test begins.
		activity = Robolectric.buildActivity(WebActivity.class, launch).setup().get();
		web = activity.findViewById(R.id.web);
		shadow = shadowOf(web);
		loading = activity.findViewById(R.id.rl_loading);
	}

	@Test
	public void startShowsSetUpWebViewWithPortal() {
		assertTrue(web.getSettings().getJavaScriptEnabled());
		assertTrue(web.getSettings().getDomStorageEnabled());
		assertTrue(web.getSettings().getBuiltInZoomControls());
		assertTrue(web.getSettings().getUseWideViewPort());
		assertTrue(web.getSettings().getLoadWithOverviewMode());
		assertEquals(PORTAL, shadow.getLastLoadedUrl());
	}

	@Test
	public void overlayShowsOnFirstStartAndHidesOnFinishOrProgress() {
		WebViewClient client = shadow.getWebViewClient();
		// The overlay is hidden first, so seeing it visible proves that onPageStarted showed it.
		loading.setVisibility(View.GONE);
		client.onPageStarted(web, PORTAL, null);
		assertEquals(View.VISIBLE, loading.getVisibility());
		client.onPageFinished(web, PORTAL);
		assertEquals(View.GONE, loading.getVisibility());
		// A start after a finish leaves the overlay hidden, so only the first page start shows it.
		client.onPageStarted(web, PORTAL, null);
		assertEquals(View.GONE, loading.getVisibility());

		WebChromeClient chrome = shadow.getWebChromeClient();
		loading.setVisibility(View.VISIBLE);
		// At 40 the overlay stays and at 41 it goes, so any progress above 40 hides it.
		chrome.onProgressChanged(web, 40);
		assertEquals(View.VISIBLE, loading.getVisibility());
		chrome.onProgressChanged(web, 41);
		assertEquals(View.GONE, loading.getVisibility());
	}

	@Test
	public void linksAreTakenOrLoadedInPlace() {
		WebViewClient client = shadow.getWebViewClient();
		// These four links return true, yet the last loaded URL stays the portal, so the client
		// handles them without loading them in the view.
		assertTrue(client.shouldOverrideUrlLoading(web, "http://portal.example/go?wt=%E5%90%8D"));
		assertTrue(client.shouldOverrideUrlLoading(web, "tel:10086"));
		assertTrue(client.shouldOverrideUrlLoading(web, "http://portal.example/newtab"));
		assertTrue(client.shouldOverrideUrlLoading(web, "mailto:newton@portal.example"));
		assertEquals(PORTAL, shadow.getLastLoadedUrl());
		assertTrue(client.shouldOverrideUrlLoading(web, "http://portal.example/next"));
		assertEquals("http://portal.example/next", shadow.getLastLoadedUrl());

		// A MyWebView made directly, outside the activity, returns false and loads nothing, unlike
		// the activity's web view.
		MyWebView bare = new MyWebView(activity, null);
		assertFalse(shadowOf(bare).getWebViewClient().shouldOverrideUrlLoading(bare, "http://portal.example/next"));
		assertNull(shadowOf(bare).getLastLoadedUrl());
	}

	@Test
	public void certificateErrorCancelsLoad() {
		boolean[] cancelled = {false};
		// A null SslError is passed, and only cancel() is overridden to record that it ran.
		shadow.getWebViewClient().onReceivedSslError(web, new SslErrorHandler() {
			@Override
			public void cancel() {
				cancelled[0] = true;
			}
		}, null);
		assertTrue(cancelled[0]);
	}

	@Test
	public void backGoesBackInHistoryThenLeaves() {
		// With two history entries, one back press steps back to the first entry and the activity
		// stays open. A second press, with no history left, finishes it.
		shadow.pushEntryToHistory(PORTAL);
		shadow.pushEntryToHistory("http://portal.example/next");
		pressBack();
		assertFalse(web.canGoBack());
		assertFalse(activity.isFinishing());
		pressBack();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void loadWebUrlPostsLoadOrReportsEmptyUrl() {
		// The load is posted to the main looper, so the URL changes only after idle() runs the
		// queued task.
		web.loadWebUrl("http://portal.example/next", activity);
		assertEquals(PORTAL, shadow.getLastLoadedUrl());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("http://portal.example/next", shadow.getLastLoadedUrl());

		// The overlay is visible beforehand, so the empty URL both raises the error toast and
		// hides the overlay.
		assertEquals(View.VISIBLE, loading.getVisibility());
		web.loadWebUrl("", activity);
		assertEquals(activity.getString(R.string.str_url_error), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, loading.getVisibility());
	}

	/**
	 * Sends a full back press, down then up.
	 */
	private void pressBack() {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}
}
