/*
 * Loads the URL from the cardurl extra into a full-screen WebView with no title bar, so the user
 * sees the finished card's page.
 */
package com.fennolor.birthdaycardmaker;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import com.fennolor.birthdaycardmaker.BirthdayApplication.AppConstant;

/**
 * Shows the created card's page.
 */
public class PreviewActivity extends Activity {

	WebView wvPreview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// This must come before setContentView, because Android throws if a window feature is
		// requested after content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.preview);

		wvPreview = (WebView) findViewById(R.id.wvPreview);
		wvPreview.loadUrl(getIntent().getStringExtra(AppConstant.cardurl));
	}
}
