/*
 * Shows the about screen. On Back it does not return through the back stack; it restarts the login
 * screen or the dashboard in a fresh task, depending on the caller's FromLogin extra.
 */
package com.obdaro.erovinieta;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class AboutMobiActivity extends Activity {

	/**
	 * Read once in onCreate. It is false when the extra is absent, as when the dashboard menu
	 * opens this screen.
	 */
	private boolean fromLogin = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_mobi);
		fromLogin = getIntent().getBooleanExtra("FromLogin", false);

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onBackPressed() {
		if (fromLogin) {
			Intent back = new Intent(getApplicationContext(),
					LoginActivity.class);
			back.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			back.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(back);
			finish();
		} else {
			Intent back = new Intent(getApplicationContext(),
					DashboardActivity.class);
			back.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			back.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(back);
			finish();
		}
	}

}
