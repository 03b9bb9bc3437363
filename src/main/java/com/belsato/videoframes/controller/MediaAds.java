/*
 * Activity that shows a full-screen web page in a WebView, with a progress dialog until the first
 * page finishes. Links whose scheme is not http are handed to whatever app handles them, and the
 * activity closes. A load error before the first page is done hides the view and also closes the
 * activity.
 */
package com.belsato.videoframes.controller;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brarano.videoframes.R;

public class MediaAds extends Activity {

	/**
	 * Becomes true at the first onPageFinished; after that, load errors no longer close the
	 * screen.
	 */
	private boolean initialLoadFinished = false;
	public static String URL_SERVER = "http://ads.example/AD/Ads/custom.html";

	private ProgressDialog progress;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// for no title
		setContentView(R.layout.mediawebagent);
		WebView adWebView = (WebView) findViewById(R.id.mediaWebVIew);

		adWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// Any URL that begins with http, https included, stays in the WebView. For any
				// other URL this activity finishes, whether or not an external activity opened.
				if (!url.startsWith("http") && !url.startsWith("https")) {

					try {
						Intent intent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(url));

						startActivity(intent);
						finish();

					} catch (Exception e) {

						e.printStackTrace();
						finish();
					}

					return true;

				}

				return false; // Load as usual
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {

				if (!initialLoadFinished) { // WebView failed to load so
											// make it hidden
					view.setVisibility(View.INVISIBLE);
					hideProgress();
					super.onReceivedError(view, errorCode, description,
							failingUrl);
					finish();
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// page loaded, so drop the progress dialog

				hideProgress();

				initialLoadFinished = true;

			}
		});

		adWebView.getSettings().setJavaScriptEnabled(true);
		adWebView.loadUrl(URL_SERVER);
		showProgress();

	}

	/**
	 * Reuses one dialog across calls. WebView callbacks arrive later on the main thread, so
	 * showing the dialog after loadUrl still happens before onPageFinished can dismiss it.
	 */
	private void showProgress() {
		if (progress == null) {
			progress = new ProgressDialog(this);
			progress.setMessage("Loading...");
		}
		progress.show();
	}

	private void hideProgress() {
		if (progress != null && progress.isShowing()) {
			progress.dismiss();
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// Dismissing here keeps the dialog from outliving the visible activity.
		hideProgress();

	}

	

	public void onClose(View v) {
		finish();
	}

}
