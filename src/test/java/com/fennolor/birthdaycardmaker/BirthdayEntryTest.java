/*
 * Robolectric tests of the first screens of the flow: launching the app, entering the names, the
 * entry interstitial, the more-apps dialog and choosing a theme. Each test drives a real activity
 * and reads the outcome from the shared preferences, toasts, started Intents and the log, because
 * those are how the screens pass data on. The ad checks look for the line that show() writes under
 * the PublisherInterstitialAd tag.
 */
package com.fennolor.birthdaycardmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.ListView;

import com.fennolor.birthdaycardmaker.BirthdayApplication.AppConstant;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BirthdayEntryTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences pref = app.getSharedPreferences(AppConstant.prefName, Context.MODE_PRIVATE);

	/**
	 * Builds BirthdayEntry with the given adDetails extra (null means none). It then idles the
	 * main looper so that work posted during start-up, such as an ad load finishing, has run
	 * before the test looks.
	 */
	private BirthdayEntry entry(String adDetails) {
		Intent intent = new Intent(app, BirthdayEntry.class).putExtra("adDetails", adDetails);
		BirthdayEntry activity = Robolectric.buildActivity(BirthdayEntry.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/**
	 * Returns true once show() has run for that ad unit, since show() logs "shown: " plus the unit
	 * id. It is package-visible so CardActivityTest can reuse it.
	 */
	static boolean adShown(String adUnitId) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PublisherInterstitialAd"))
			if (item.msg.equals("shown: " + adUnitId))
				return true;
		return false;
	}

	/** The launcher activity, found as Android finds it, after the Application has started. */
	@Test
	public void launch() throws Exception {
		// Resolves the launcher from the manifest, as the home screen does. The cast then fails
		// the test if the launcher is not BirthdayEntry.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		BirthdayEntry activity = (BirthdayEntry) Robolectric.buildActivity(launcher, launch).setup().get();

		// After one start the counter reads 1, and with that count the more-apps dialog must stay
		// closed.
		assertEquals(1, pref.getInt("appcounter", 0));
		assertTrue(ImageLoader.getInstance().isInited());
		assertTrue(activity.findViewById(R.id.btnEnteryNext).isShown());
		assertNull("no more-apps dialog on the first launch", ShadowDialog.getLatestDialog());
	}

	@Test
	public void enterNames() {
		BirthdayEntry activity = entry(null);
		activity.edtName.setText(" Ann ");
		// Whitespace alone counts as empty, so this click stops at the name toast.
		activity.edtSendTo.setText("  ");
		activity.btnNext.performClick();
		assertEquals("Please Enter Name", ShadowToast.getTextOfLatestToast());

		activity.edtSendTo.setText("Bob");
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// With no active network the click must stop at a toast and start nothing. The earlier
		// network info is kept so it can be restored.
		shadowOf(cm).setActiveNetworkInfo(null);
		activity.btnNext.performClick();
		assertEquals("No internet available.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());

		shadowOf(cm).setActiveNetworkInfo(online);
		activity.btnNext.performClick();
		// The sender was typed as " Ann ", so a stored "Ann" shows that the names are trimmed.
		// SHOW_FULL_AD is read with default true, so false proves it was written.
		assertEquals("Ann", pref.getString(AppConstant.fromname, null));
		assertEquals("Bob", pref.getString(AppConstant.sendTo, null));
		assertEquals("no", pref.getString(AppConstant.iscreated, null));
		assertFalse(pref.getBoolean(AppConstant.SHOW_FULL_AD, true));
		assertEquals(ThemeSelectionActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void entryInterstitialOnlyForCanShowAdY() {
		// Neither "N" nor text that is not JSON may show the entry interstitial.
		entry("{\"canShowAd\":\"N\"}");
		entry("not json");
		assertFalse(adShown("YOUR_ENTRY_INTERSTITIAL_AD_UNIT_ID"));

		// " y " still shows it, so the flag is compared after trimming and ignoring case.
		entry("{\"canShowAd\":\" y \"}");
		assertTrue(adShown("YOUR_ENTRY_INTERSTITIAL_AD_UNIT_ID"));
	}

	@Test
	public void moreAppsDialogFromTheSecondLaunch() {
		// Runs the Application's onCreate again, so this entry screen counts as a second launch
		// and must open the more-apps dialog.
		app.onCreate();
		BirthdayEntry activity = entry(null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("You May Like To...", shadowOf(dialog).getTitle());

		dialog.findViewById(R.id.btnshareapp).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)
				.contains("details?id=com.fennolor.birthdaycardmaker"));

		dialog.findViewById(R.id.btnmoreapp).performClick();
		assertEquals("market://search?q=pub:" + AppConstant.DEVELOPERNAME,
				shadowOf(activity).getNextStartedActivity().getDataString());
		dialog.findViewById(R.id.btnrateapp).performClick();
		assertEquals("market://details?id=com.fennolor.birthdaycardmaker",
				shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void chooseATheme() {
		ThemeSelectionActivity activity = Robolectric.buildActivity(ThemeSelectionActivity.class).setup().get();
		ListView list = activity.lvThemes;
		// Tapping the second row, position 1, must store themeid "2".
		list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));

		assertEquals("2", pref.getString(AppConstant.themeid, null));
		assertEquals(CardActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
