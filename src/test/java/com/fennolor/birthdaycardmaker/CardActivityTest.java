/*
 * Robolectric tests of the card screen. Most tests start from created(), which fills the
 * preferences as if a card already exists, so no request is sent and the buttons and menu are
 * checked through the Intents they start. createTheCard instead sends the app's HTTP traffic,
 * through the JVM proxy properties, to a local CardService and waits for the background request to
 * end in a toast. The @After method clears the proxy so later tests are unaffected.
 */
package com.fennolor.birthdaycardmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.fennolor.birthdaycardmaker.BirthdayApplication.AppConstant;

import cardservice.CardService;

import java.io.File;
import java.io.FileInputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CardActivityTest {
	/**
	 * Tests compare against this URL to prove the screen used the stored URL rather than
	 * requesting a new one.
	 */
	private static final String STORED = AppConstant.baseURL + "card/7";
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences pref = app.getSharedPreferences(AppConstant.prefName, Context.MODE_PRIVATE);

	/** A card screen for a card that was already created, so no request is sent. */
	private CardActivity created() {
		// With iscreated "yes", the screen must skip the request and take cardurl as stored.
		pref.edit().putString(AppConstant.fromname, "Ann").putString(AppConstant.iscreated, "yes")
				.putString(AppConstant.cardurl, STORED).commit();
		return Robolectric.buildActivity(CardActivity.class).setup().get();
	}

	private static String started(CardActivity activity) {
		return shadowOf(activity).getNextStartedActivity().getDataString();
	}

	/** No app handles market: links; only the given web link resolves. */
	private void onlyResolvable(String web) {
		// With activity checking on, startActivity throws for an Intent that nothing resolves. So
		// market: links fail and only the registered web link can start.
		shadowOf(app).checkActivities(true);
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_VIEW, Uri.parse(web)), new ResolveInfo());
	}

	/** Creates a card through the card service stand-in, reached as the JVM's HTTP proxy. */
	private CardActivity create(CardService service, String toname) throws Exception {
		// Clears old toasts, because the wait below ends at the first toast it sees.
		ShadowToast.reset();
		// Clearing first drops the cardurl from an earlier call. "Ann & Lee" reaches the page
		// intact only if the app encodes the & in the query, since the service splits the query on
		// &.
		pref.edit().clear().putString(AppConstant.fromname, "Ann & Lee").putString(AppConstant.sendTo, toname)
				.putString(AppConstant.iscreated, "no").putString(AppConstant.themeid, "2").commit();
		// HttpURLConnection sends plain http requests to this proxy with the full URL, so a
		// request for baseURL reaches the local service. The Host header still names baseURL's
		// host, and the service builds the returned card URL from that header.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(service.port()));
		CardActivity activity = Robolectric.buildActivity(CardActivity.class).setup().get();
		// Polls for up to 200 × 25 ms = 5 s, idling the main looper each time so the background
		// result can post its toast. It stops at the first toast.
		for (int i = 0; i < 200 && ShadowToast.getLatestToast() == null; i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return activity;
	}

	@After
	public void noProxy() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	@Test
	public void createTheCard() throws Exception {
		// Port 0 lets the system pick a free port, which port() reads back.
		CardService service = new CardService(0);
		try {
			CardActivity activity = create(service, "Bob Ray");
			assertEquals("Card Created Successfully!!!!", ShadowToast.getTextOfLatestToast());
			assertEquals("yes", pref.getString(AppConstant.iscreated, null));
			assertEquals(activity.cardURL, pref.getString(AppConstant.cardurl, null));
			assertTrue(activity.cardURL.startsWith(AppConstant.baseURL));
			// Fetches the new page through the same proxy. It must hold both names and the theme
			// saved as themeid "2".
			String page = activity.web.performGet(activity.cardURL);
			assertTrue(page, page.contains("Bob Ray") && page.contains("Ann & Lee") && page.contains("Theme 2"));

			// An empty recipient makes the service answer status 0. The screen must report that as
			// a failure and leave iscreated at "no".
			create(service, "");
			assertEquals("We are Unable to generate Card", ShadowToast.getTextOfLatestToast());
			assertEquals("no", pref.getString(AppConstant.iscreated, null));
		} finally {
			service.stop();
		}
		// With the server stopped there is no response, and the same failure toast must appear.
		create(service, "Bob Ray");
		assertEquals("no response", "We are Unable to generate Card", ShadowToast.getTextOfLatestToast());

		ShadowDialog.reset();
		assertEquals(STORED, created().cardURL);
		assertNull("no request, so no progress dialog", ShadowDialog.getLatestDialog());
	}

	@Test
	public void sendCard() {
		CardActivity activity = created();
		activity.btnShareCard.performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals("Send card using", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(STORED, send.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(send.getStringExtra(Intent.EXTRA_SUBJECT).contains("Sent By - Ann"));
	}

	@Test
	public void previewCard() {
		CardActivity activity = created();
		activity.btnPreview.performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(PreviewActivity.class.getName(), intent.getComponent().getClassName());

		PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
		assertEquals(STORED, shadowOf(preview.wvPreview).getLastLoadedUrl());
	}

	@Test
	public void rateUsFallsBackToTheWebStore() {
		CardActivity activity = created();
		activity.btnRateUs.performClick();
		// By default Robolectric starts any Intent, so the market: link is the one recorded. The
		// button and the menu item must both use it.
		assertEquals("market://details?id=com.fennolor.birthdaycardmaker", started(activity));
		shadowOf(activity).clickMenuItem(R.id.menu_rate_me);
		assertEquals("market://details?id=com.fennolor.birthdaycardmaker", started(activity));

		String web = "http://play.google.com/store/apps/details?id=com.fennolor.birthdaycardmaker";
		onlyResolvable(web);
		activity.btnRateUs.performClick();
		assertEquals(web, started(activity));
		shadowOf(activity).clickMenuItem(R.id.menu_rate_me);
		assertEquals(web, started(activity));
	}

	@Test
	public void moreAppsFallsBackToTheWebStore() {
		CardActivity activity = created();
		shadowOf(activity).clickMenuItem(R.id.menu_more_app);
		assertEquals("market://details?id=com.creator.cpyramid", started(activity));

		String web = "http://play.google.com/store/apps/details?id=com.creator.cpyramid";
		onlyResolvable(web);
		shadowOf(activity).clickMenuItem(R.id.menu_more_app);
		assertEquals(web, started(activity));
	}

	@Test
	public void saveAndShareTheCardImage() throws Exception {
		CardActivity activity = created();
		shadowOf(activity).clickMenuItem(R.id.menu_save_share);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/png", share.getType());
		File image = new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		byte[] head = new byte[4];
		try (FileInputStream in = new FileInputStream(image)) {
			assertEquals(4, in.read(head));
		}
		assertEquals("\u0089PNG", new String(head, "ISO-8859-1"));
	}

	@Test
	public void createNew() {
		CardActivity activity = created();
		activity.btnCreateNew.performClick();
		assertTrue(activity.isFinishing());
		assertEquals(BirthdayEntry.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backClearsThePrefsButIscreated() {
		CardActivity activity = created();
		activity.onBackPressed();
		// Every key but iscreated, now "no", must be gone.
		assertEquals("{iscreated=no}", pref.getAll().toString());
		assertTrue(activity.isFinishing());
		assertEquals(BirthdayEntry.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void cardInterstitialWithTheAdFlag() {
		// The flag is set before the screen is built, so it is in place when the screen reads it.
		// The idle then runs the ad load posted to the main looper, after which the interstitial
		// must have been shown.
		pref.edit().putBoolean(AppConstant.SHOW_FULL_AD, true).commit();
		created();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(BirthdayEntryTest.adShown("YOUR_CARD_INTERSTITIAL_AD_UNIT_ID"));
	}
}
