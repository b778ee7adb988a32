/*
 * Starts LoginActivity under Robolectric and checks both start paths, a right and a wrong
 * password, the About round trip and a start on a database marked as older. Success is observed
 * through the next started activity, failure through the latest toast.
 */
package com.obdaro.erovinieta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends ShopTestCase {

	private LoginActivity logIn(String password) throws Exception {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		((EditText) login.findViewById(R.id.loginEmail)).setText(EMAIL);
		((EditText) login.findViewById(R.id.loginPassword)).setText(password);
		login.findViewById(R.id.btnLogin).performClick();
		// Login runs in a background task, so this waits for either outcome: a finishing activity
		// after success or a toast after failure.
		waitFor(() -> login.isFinishing() || ShadowToast.getLatestToast() != null);
		return login;
	}

	@Test
	public void startsOnLoginFormOrStoredLogin() throws Exception {
		LoginActivity form = Robolectric.setupActivity(LoginActivity.class);
		// Without a stored login the form stays and starts nothing.
		assertNull(shadowOf(form).getNextStartedActivity());

		storeLogin();
		LoginActivity stored = Robolectric.setupActivity(LoginActivity.class);
		Intent next = shadowOf(stored).getNextStartedActivity();
		assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void rightPairOpensDashboardAndSyncs() throws Exception {
		LoginActivity login = logIn(PASSWORD);
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(true, next.getBooleanExtra("FromLogin", false));
		// Creating the dashboard from the exact intent keeps FromLogin, which is what starts the
		// downloads that synced waits for.
		Robolectric.buildActivity(DashboardActivity.class, next).setup();
		waitFor(this::synced);
	}

	@Test
	public void aboutFromLoginReturnsToLogin() throws Exception {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		login.findViewById(R.id.btnAbout).performClick();
		Intent about = shadowOf(login).getNextStartedActivity();
		AboutMobiActivity aboutActivity = Robolectric.buildActivity(AboutMobiActivity.class, about).setup().get();
		aboutActivity.onBackPressed();
		Intent back = shadowOf(aboutActivity).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
	}

	/** A login stored by the first database version, then the app updated and started. */
	@Test
	public void upgradedDatabaseStartsAndSyncs() throws Exception {
		storeLogin();
		SQLiteDatabase db = context.openOrCreateDatabase("erovinieta", 0, null);
		// setVersion writes SQLite's user_version, so the next open finds version 1 and has to
		// bring the file up to date before the stored login is read.
		db.setVersion(1);
		db.close();
		Intent next = shadowOf(Robolectric.setupActivity(LoginActivity.class)).getNextStartedActivity();
		Robolectric.buildActivity(DashboardActivity.class, next).setup();
		waitFor(this::synced);
	}

	@Test
	public void wrongPairIsRefused() throws Exception {
		LoginActivity login = logIn("wrong");
		assertEquals(context.getString(R.string.loginFailed), ShadowToast.getTextOfLatestToast());
		// A refused login must not leave the form.
		assertNull(shadowOf(login).getNextStartedActivity());
	}
}
