/*
 * Decides at start between forwarding and showing the form, then runs the login request in a
 * background task whose main-thread callback writes the database and navigates. Every exit clears
 * the task and finishes this activity, so the started screen is the task's only one.
 */
package com.obdaro.erovinieta;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import org.json.JSONObject;

/**
 * The app's start. A stored login goes straight to the dashboard; otherwise the form logs in
 * against the server, stores the new login in place of the previous user's data, and opens the
 * dashboard with "FromLogin", which starts the first downloads. About opens with "FromLogin" too,
 * so that back returns here.
 */
public class LoginActivity extends Activity {

	private EditText loginEmail;
	private EditText loginPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Returning before setContentView means no view is inflated or wired when a login is
		// already stored; the fields stay null on that path.
		if (new UserFunctions().isUserLoggedIn(getApplicationContext())) {
			openDashboard(false);
			return;
		}
		setContentView(R.layout.login);
		loginEmail = (EditText) findViewById(R.id.loginEmail);
		loginPassword = (EditText) findViewById(R.id.loginPassword);
		Button btnLogin = (Button) findViewById(R.id.btnLogin);
		btnLogin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new LoginTask().execute(loginEmail.getText().toString(),
						loginPassword.getText().toString());
			}
		});
		findViewById(R.id.btnAbout).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent about = new Intent(getApplicationContext(), AboutMobiActivity.class);
				about.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				about.putExtra("FromLogin", true);
				startActivity(about);
				finish();
			}
		});
	}

	/**
	 * Only a fresh login sets FromLogin; opening from a stored login sends the intent without it.
	 */
	private void openDashboard(boolean fromLogin) {
		Intent dash = new Intent(getApplicationContext(), DashboardActivity.class);
		dash.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		if (fromLogin)
			dash.putExtra("FromLogin", true);
		startActivity(dash);
		finish();
	}

	/**
	 * Sends e-mail and password; on success 1 stores token, e-mail and vehicle count as the only
	 * login row, so DatabaseAdapter.getToken finds it at _id 1.
	 */
	private class LoginTask extends AsyncTask<String, Void, JSONObject> {
		private ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			// The last two arguments make the dialog indeterminate and not cancelable, so it
			// cannot be dismissed while the request runs.
			progressDialog = ProgressDialog.show(LoginActivity.this, null,
					getResources().getText(R.string.waitSimple), true, false);
		}

		@Override
		protected JSONObject doInBackground(String... credentials) {
			return new UserFunctions().loginUser(credentials[0], credentials[1]);
		}

		@Override
		protected void onPostExecute(JSONObject json) {
			progressDialog.dismiss();
			// optInt returns 0 for a missing or non-numeric success, so only an explicit 1 counts;
			// a null reply from a failed request is refused the same way.
			if (json == null || json.optInt("success") != 1) {
				Toast.makeText(getApplicationContext(), getResources().getText(R.string.loginFailed),
						Toast.LENGTH_LONG).show();
				return;
			}
			// Runs before the insert, so whatever logoutUser clears cannot include the new login.
			new UserFunctions().logoutUser(getApplicationContext());
			ContentValues login = new ContentValues();
			// optString gives an empty string and optInt 0 when the server omits a field, so the
			// row is still written.
			login.put(DatabaseAdapter.KEY_LOGIN_TOKEN, json.optString("token"));
			login.put(DatabaseAdapter.KEY_LOGIN_EMAIL, json.optString("email"));
			login.put(DatabaseAdapter.KEY_LOGIN_TOTAL_VEHICLES, json.optInt("countVehicles"));
			DatabaseAdapter db = new DatabaseAdapter(getApplicationContext());
			db.open();
			db.addLogin(login);
			db.close();
			openDashboard(true);
		}
	}
}
