/*
 * First screen of the card flow. It collects the sender and recipient names and reads an optional
 * "adDetails" JSON extra to decide whether an interstitial ad may appear. On Next it checks the
 * recipient name and connectivity, resets the preferences file to a fresh draft and opens
 * ThemeSelectionActivity. From the second launch on, a dialog also offers share, more-apps and
 * rate actions. isActivityLeft, set by the lifecycle callbacks, keeps the ad from appearing once
 * the screen is paused or gone.
 */
package com.fennolor.birthdaycardmaker;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fennolor.birthdaycardmaker.BirthdayApplication.AppConstant;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BirthdayEntry extends Activity {

	Button btnDate, btnNext;

	TextView dateAndTimeLabel;
	EditText edtName, edtSendTo;
	String response;
	ArrayList<String> createdCard;
	private static final String AD_UNIT_ID = "YOUR_ENTRY_INTERSTITIAL_AD_UNIT_ID";
	private PublisherInterstitialAd interstitialAd;
	boolean isActivityLeft = false;
	boolean showFullAd = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// requestWindowFeature must run before setContentView adds content; calling it afterwards
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.birthdayentrystep1);

		// When the extra is absent, response is null, parsing is skipped and showFullAd stays
		// false.
		response = getIntent().getStringExtra("adDetails");

		try {
			if (response != null) {
				JSONObject json = new JSONObject(response);
				// A missing "canShowAd" key throws JSONException, which is caught, so the ad stays
				// off. Only "Y" in either case, after trimming, turns it on; for example " y "
				// gives true.
				String canshowAd = json.getString("canShowAd").trim();
				if (canshowAd.equalsIgnoreCase("Y"))
					showFullAd = true;
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		edtName = (EditText) findViewById(R.id.editname);
		edtSendTo = (EditText) findViewById(R.id.editSendTo);
		dateAndTimeLabel = (TextView) findViewById(R.id.tvDate);

		// interstitialAd is created only in this branch, and loadInterstitial and showInterstitial
		// dereference it, so they must not be called when showFullAd is false.
		if (showFullAd) {
			interstitialAd = new PublisherInterstitialAd(this);
			interstitialAd.setAdUnitId(AD_UNIT_ID);
			interstitialAd.setAdListener(new InterstitialAdListener());
			loadInterstitial();
		}

		btnNext = (Button) findViewById(R.id.btnEnteryNext);
		btnNext.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Only the recipient field is required. An empty sender name is stored as "".
				if (edtSendTo.getText().toString().trim().equals("")) {
					Toast.makeText(getApplicationContext(),
							"Please Enter Name", Toast.LENGTH_LONG).show();
					edtSendTo.requestFocus();
				} else if (!BirthdayApplication.isNetworkAvailable(getApplicationContext())) {
					Toast.makeText(getApplicationContext(),
							"No internet available.", Toast.LENGTH_SHORT)
							.show();
				} else {
					SharedPreferences pref = getSharedPreferences(AppConstant.prefName,
							Context.MODE_PRIVATE);
					Editor editor = pref.edit();
					// On commit, clear() is applied before the puts whatever the call order. It
					// wipes the previous card, theme and message choices and also appcounter, so
					// the next process start counts from 1 again.
					editor.clear();
					editor.putString(AppConstant.fromname, edtName.getText().toString()
							.trim());
					editor.putString(AppConstant.sendTo, edtSendTo.getText().toString()
							.trim());
					// "no" makes CardActivity request a new card instead of reusing a stored URL.
					editor.putString(AppConstant.iscreated, "no");
					// Later screens read the ad decision from preferences, not from an intent, so
					// it must be stored here.
					editor.putBoolean(AppConstant.SHOW_FULL_AD, showFullAd);
					editor.commit();
					Intent i = new Intent(getApplicationContext(),
							ThemeSelectionActivity.class);
					startActivity(i);
				}
			}
		});

		SharedPreferences pref = getSharedPreferences(AppConstant.prefName, Context.MODE_PRIVATE);
		int appcounter = pref.getInt("appcounter", 0);
		
		if(appcounter>1){
			// Built on every onCreate while the count is above 1, so recreating the activity shows
			// the dialog again.
			final Dialog moreAppDialog = new Dialog(this);
			moreAppDialog.setContentView(R.layout.moreapp);
			moreAppDialog.setTitle("You May Like To...");
	
			Button btnshareapp = (Button) moreAppDialog.findViewById(R.id.btnshareapp);
			Button btnmoreapp = (Button) moreAppDialog.findViewById(R.id.btnmoreapp);
			Button btnrateapp = (Button) moreAppDialog.findViewById(R.id.btnrateapp);
	
			btnshareapp.setOnClickListener(new OnClickListener() {
	
				@Override
				public void onClick(View arg0) {
					try {
						Intent i = new Intent(Intent.ACTION_SEND);
						i.setType("text/plain");
						i.putExtra(Intent.EXTRA_SUBJECT, AppConstant.APPNAME);
						String sAux = "\nLet me recommend you this application\n\n";
						sAux = sAux
								+ "https://play.google.com/store/apps/details?id=";
						sAux = sAux + getApplicationContext().getPackageName()
								+ "\n\n";
						i.putExtra(Intent.EXTRA_TEXT, sAux);
						// Any exception here is swallowed, so a failed start leaves the dialog
						// open with no message.
						startActivity(Intent.createChooser(i, "choose one"));
					} catch (Exception e) {
					}
				}
			});
			btnmoreapp.setOnClickListener(new OnClickListener() {
	
				@Override
				public void onClick(View arg0) {
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						// Needs an app that handles the market: scheme; without one the
						// ActivityNotFoundException is swallowed.
						intent.setData(Uri.parse("market://search?q=pub:"
								+ AppConstant.DEVELOPERNAME));
						startActivity(intent);
					} catch (Exception e) {
					}
				}
			});
			btnrateapp.setOnClickListener(new OnClickListener() {
	
				@Override
				public void onClick(View arg0) {
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse("market://details?id="
								+ getApplicationContext().getPackageName()));
						startActivity(intent);
					} catch (Exception e) {
	
					}
				}
			});
			moreAppDialog.show();
		}
	}

	/**
	 * loadAd is asynchronous, so the show call right after it only acts if an ad is already
	 * loaded. Otherwise onAdLoaded triggers the show.
	 */
	public void loadInterstitial() {
		interstitialAd.loadAd(new PublisherAdRequest.Builder().build());
		showInterstitial();
	}

	public void showInterstitial() {
		// Nothing calls this on resume, so an ad that finishes loading while the screen is paused
		// is not shown later.
		if (interstitialAd.isLoaded() && !isActivityLeft) {
			if (showFullAd)
				interstitialAd.show();
		}
	}

	/**
	 * Only onAdLoaded acts; the other callbacks are empty.
	 */
	private class InterstitialAdListener extends AdListener {

		@Override
		public void onAdClosed() {

		}

		@Override
		public void onAdLeftApplication() {

		}

		@Override
		public void onAdFailedToLoad(int errorCode) {

		}

		@Override
		public void onAdOpened() {

		}

		@Override
		public void onAdLoaded() {
			showInterstitial();
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		// Set true here and in onStop and onDestroy, and cleared only in onResume, so the ad shows
		// only while the screen is in the foreground.
		isActivityLeft = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		isActivityLeft = false;
	}

	@Override
	protected void onStop() {

		super.onStop();
		isActivityLeft = true;
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		isActivityLeft = true;
	}

}
