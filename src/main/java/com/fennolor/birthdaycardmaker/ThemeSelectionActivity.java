/*
 * Lets the user pick a theme from a list. A tap saves the row as a theme number in the shared
 * preferences and then starts the card screen. The Intent carries no extra, so the choice reaches
 * the card screen only through the preferences.
 */
package com.fennolor.birthdaycardmaker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.fennolor.birthdaycardmaker.BirthdayApplication.AppConstant;

/**
 * Second step of the flow. It lists the themes, stores the one tapped as a 1-based themeid and
 * opens the card.
 */
public class ThemeSelectionActivity extends Activity {

	ListView lvThemes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.themeselection);

		lvThemes = (ListView) findViewById(R.id.lvThemes);
		lvThemes.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Row positions are 0-based but the stored id is 1-based, so the second row,
				// position 1, is saved as "2". commit() finishes writing before startActivity
				// runs.
				getSharedPreferences(AppConstant.prefName, Context.MODE_PRIVATE).edit()
						.putString(AppConstant.themeid, String.valueOf(position + 1))
						.commit();
				startActivity(new Intent(getApplicationContext(), CardActivity.class));
			}
		});
	}
}
