/*
 * Fills the whole screen with a WebView built in code, with no layout resource, and loads the URL
 * that the starting intent passes as IN_URL.
 */
package com.example.alanginfo;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the page given as the IN_URL extra, such as the privacy policy.
 */
public class WebViewActivity extends Activity {
	WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webView = new WebView(this);
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra("IN_URL"));
	}
}
