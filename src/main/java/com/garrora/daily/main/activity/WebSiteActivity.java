package com.garrora.daily.main.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garrora.daily.R;
import com.garrora.daily.main.activity.base.BaseActivity;

/**
 * Shows the page of the String extra "url" in a WebView under a simple top bar whose title is the
 * page title. Links stay inside the WebView; the back key goes back in its history first, the top
 * bar's close leaves at once.
 */
public class WebSiteActivity extends BaseActivity implements View.OnClickListener {

	private WebView mWebView;
	private ProgressBar mProgressBar;
	private TextView mTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_website_layout);

		mTitle = (TextView) findViewById(R.id.SimpleTopBar_Title);
		findViewById(R.id.SimpleTopBar_Close).setOnClickListener(this);
		mProgressBar = (ProgressBar) findViewById(R.id.myProgressBar);
		mWebView = (WebView) findViewById(R.id.webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				mProgressBar.setProgress(newProgress);
				mProgressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				mTitle.setText(title);
			}
		});
		mWebView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.SimpleTopBar_Close) {
			super.onBackPressed();
		}
	}

	@Override
	public void onBackPressed() {
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		mWebView.destroy();
		super.onDestroy();
	}
}
