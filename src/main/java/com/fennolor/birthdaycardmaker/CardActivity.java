/*
 * Final screen. It reads the draft the earlier screens stored and, if no card exists yet, sends
 * the sender, recipient, theme and message ids to the card service through generateCard. On
 * success the returned URL and iscreated="yes" replace the stored draft. Buttons start a new card,
 * rate the app, share the card URL as text or open it in PreviewActivity, and a menu item captures
 * the screen as a PNG to share. Back clears the draft and returns to BirthdayEntry. An optional
 * interstitial uses the same isActivityLeft guard as BirthdayEntry.
 */
package com.fennolor.birthdaycardmaker;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.fennolor.birthdaycardmaker.BirthdayApplication.AppConstant;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class CardActivity extends Activity {

	ArrayList<HashMap<String, String>> themeDataList;
	String themeid, messageid;
	Button btnCreateNew, btnRateUs, btnShareCard, btnPreview;
	WebAPIRequest web = new WebAPIRequest();
	String response, fromname, toname;

	SharedPreferences pref;

	private static final String AD_UNIT_ID = "YOUR_CARD_INTERSTITIAL_AD_UNIT_ID";
	private PublisherInterstitialAd interstitialAd;
	boolean isActivityLeft = false;

	/**
	 * The query string is appended in onCreate only when no card has been created yet.
	 */
	String url = AppConstant.baseURL + "savebdetails.php";
	DesignModel dm = new DesignModel();
	/**
	 * Starts as "", so sharing or previewing before the request succeeds passes an empty string.
	 */
	String cardURL = "";
	Activity av = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bcard);

		pref = getSharedPreferences(AppConstant.prefName, Context.MODE_PRIVATE);

		fromname = pref.getString(AppConstant.fromname, "");
		toname = pref.getString(AppConstant.sendTo, "");
		// Missing theme or message ids default to "1".
		themeid = pref.getString(AppConstant.themeid, "1");
		messageid = pref.getString(AppConstant.messageid, "1");

		// After a success, iscreated is "yes", so recreating this activity reuses the stored
		// cardURL instead of creating another card.
		if (pref.getString(AppConstant.iscreated, "no")
				.equalsIgnoreCase("no")) {
			// Names are percent-encoded; the ids are appended as they are. For example, fromname
			// "Ann Lee", toname "Bob" and the default ids give
			// "savebdetails.php?from=android&fromname=Ann%20Lee&toname=Bob&themeid=1&messageid=1".
			url = url + "?from=android&fromname=" + Uri.encode(fromname) + "&toname="
					+ Uri.encode(toname) + "&themeid=" + themeid + "&messageid="
					+ messageid;
			// Runs asynchronously, so onCreate carries on and cardURL is filled in later by
			// onPostExecute.
			new generateCard().execute(new String[] { url });
		} else {
			cardURL = pref.getString(AppConstant.cardurl, "");
		}

		// Written by BirthdayEntry; a missing key means no ad.
		boolean showFullAd = pref.getBoolean(AppConstant.SHOW_FULL_AD, false);

		if (showFullAd) {
			interstitialAd = new PublisherInterstitialAd(this);
			interstitialAd.setAdUnitId(AD_UNIT_ID);
			interstitialAd.setAdListener(new InterstitialAdListener());
			loadInterstitial();
		}

		btnCreateNew = (Button) findViewById(R.id.btnNew);
		btnCreateNew.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Unlike Back, this leaves preferences untouched, because BirthdayEntry's Next
				// clears them before a new card starts.
				CardActivity.this.finish();
				Intent intNew = new Intent(getApplicationContext(),
						BirthdayEntry.class);
				startActivity(intNew);
			}
		});

		btnRateUs = (Button) findViewById(R.id.btnRate);
		btnRateUs.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Uri uri1 = Uri.parse("market://details?id="
						+ getApplicationContext().getPackageName());
				Intent goToMarket1 = new Intent(Intent.ACTION_VIEW, uri1);

				// Falls back to the web store page when no app handles market: links.
				try {
					startActivity(goToMarket1);
				} catch (ActivityNotFoundException e) {
					startActivity(new Intent(
							Intent.ACTION_VIEW,
							Uri.parse("http://play.google.com/store/apps/details?id="
									+ getApplicationContext().getPackageName())));
				}

			}
		});

		btnShareCard = (Button) findViewById(R.id.btnSendCard);
		btnShareCard.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				sharingIntent
						.putExtra(
								android.content.Intent.EXTRA_SUBJECT,
								"Hey!!! Click below link to view your card..Sent By - "
										+ fromname + "\n");
				// The URL as it stands at tap time. It is "" if the request has not finished or
				// failed.
				sharingIntent.putExtra(Intent.EXTRA_TEXT, cardURL);
				startActivity(Intent.createChooser(sharingIntent,
						"Send card using"));
			}
		});

		btnPreview = (Button) findViewById(R.id.btnPreview);
		btnPreview.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent previewIntent = new Intent(getApplicationContext(),
						PreviewActivity.class);
				previewIntent.putExtra(AppConstant.cardurl, cardURL);
				startActivity(previewIntent);
			}
		});

	}

	@Override
	public void onBackPressed() {
		// Clearing and then setting iscreated to "no" makes the next CardActivity request a fresh
		// card. It also removes appcounter and the ad flag.
		SharedPreferences.Editor editor = pref.edit();
		editor.clear();
		editor.putString(AppConstant.iscreated, "no");
		editor.commit();

		Intent i = new Intent(getApplicationContext(), BirthdayEntry.class);
		startActivity(i);
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		switch (id) {
		// Any exception from capture, for example a zero-size view or an I/O error, is printed and
		// the item still counts as handled.
		case R.id.menu_save_share:
			try {
				capture();
			} catch (Exception e) {
				System.out.println(e);
			}
			return true;

		case R.id.menu_more_app:

			// Opens a fixed package id rather than this app's own.
			Uri uri = Uri.parse("market://details?id="
					+ "com.creator.cpyramid");
			Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

			try {
				startActivity(goToMarket);
			} catch (ActivityNotFoundException e) {
				startActivity(new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("http://play.google.com/store/apps/details?id="
								+ "com.creator.cpyramid")));
			}
			return true;

		case R.id.menu_rate_me:
			Uri uri1 = Uri.parse("market://details?id="
					+ getApplicationContext().getPackageName());
			Intent goToMarket1 = new Intent(Intent.ACTION_VIEW, uri1);

			try {
				startActivity(goToMarket1);
			} catch (ActivityNotFoundException e) {
				startActivity(new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("http://play.google.com/store/apps/details?id="
								+ getApplicationContext().getPackageName())));
			}
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Draws the card screen into a bitmap, saves it as a PNG and offers it in a share chooser.
	 */
	private void capture() throws Exception {
		// The decor view covers the whole window. It must be laid out, because a zero width or
		// height makes createBitmap throw.
		View screen = getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
				Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The same file name is reused, so each capture overwrites the previous one.
		File file = new File(getExternalFilesDir(null), "birthdaycard.png");
		FileOutputStream out = new FileOutputStream(file);
		// PNG is lossless, so the quality value 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("image/png");
		// A file: URI is allowed up to target SDK 23, the manifest's.
		shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		startActivity(Intent.createChooser(shareIntent, "Share card using"));
	}

	public void loadInterstitial() {
		interstitialAd.loadAd(new PublisherAdRequest.Builder().build());
		showInterstitial();
	}

	/**
	 * Unlike BirthdayEntry's version there is no flag check here, because interstitialAd exists
	 * only when SHOW_FULL_AD was true.
	 */
	public void showInterstitial() {
		if (interstitialAd.isLoaded() && !isActivityLeft) {
			interstitialAd.show();
		}
	}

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

	/**
	 * onPreExecute and onPostExecute run on the main thread around the background GET, and the
	 * dialog blocks input in between.
	 */
	public class generateCard extends AsyncTask<String, Void, Void> {

		ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			dialog = new ProgressDialog(CardActivity.this);
			dialog.setMessage("Please Wait");
			dialog.setIndeterminate(true);
			// Not cancelable, so the user cannot dismiss it while the request is running.
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected Void doInBackground(String... params) {
			// Runs off the main thread. The result travels through the response field, which
			// onPostExecute reads on the main thread.
			response = web.performGet(params[0]);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				// Status 1 means success, with the card URL in "data". Any other status, or a null
				// or unparsable response, shows the failure toast, and cardURL keeps its old value.
				JSONObject json = new JSONObject(response);
				int status = json.getInt("status");
				if (status == 1) {
					Toast.makeText(getApplicationContext(),
							"Card Created Successfully!!!!", Toast.LENGTH_LONG)
							.show();
					cardURL = json.getString("data");
					Editor editor = pref.edit();
					// clear() also drops the sender, recipient, theme, message and ad flag, so
					// only iscreated and cardurl remain. A later recreation reads fromname as "".
					editor.clear();
					editor.putString(AppConstant.iscreated, "yes");
					editor.putString(AppConstant.cardurl, cardURL);
					editor.commit();
				} else {
					Toast.makeText(getApplicationContext(),
							"We are Unable to generate Card", Toast.LENGTH_LONG)
							.show();
				}
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(),
						"We are Unable to generate Card", Toast.LENGTH_LONG)
						.show();
			}
			// Reached after the success branch, the failure branch and the catch alike, so the
			// dialog closes on every path through the try.
			dialog.cancel();
		}

	}
}
