/*
 * Registers the device's push ID with the server for the stored user token in a background task,
 * and on success records the registration in the local database. onPostExecute moves on to
 * OrderProfileActivity in a cleared task, but only if the application's push-allowed flag is set.
 * On failure it shows an error toast instead.
 */
package com.obdaro.erovinieta;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterAPID extends AsyncTask<String, Void, Integer> {
	public static DatabaseAdapter mDbHelper;
	private String APID;
	private Activity activity;
	private static String KEY_SUCCESS = "success";
	/**
	 * Becomes 1 only when the server reports success 1. A null response or a JSON error leaves it
	 * at 0.
	 */
	private int responseCode = 0;

	public RegisterAPID(Activity activity, String APID) {
		this.activity = activity;
		this.APID = APID;
	}

	@Override
	protected Integer doInBackground(String... params) {
		// The adapter is created on the background thread and kept in a static field, so each new
		// instance replaces the one shared field.
		mDbHelper = new DatabaseAdapter(activity.getApplicationContext());
		mDbHelper.open();
		String userToken = mDbHelper.getToken();
		mDbHelper.close();

		UserFunctions userFunction = new UserFunctions();
		JSONObject json = userFunction.registerAPID(userToken, APID);
		try {
			if (json.getString(KEY_SUCCESS) != null) {
				String res = json.getString(KEY_SUCCESS);
				if (Integer.parseInt(res) == 1) {
					mDbHelper.open();
					mDbHelper.setAPID(userToken);
					mDbHelper.close();
					mDbHelper.open();
					mDbHelper.isSetAPID(userToken);
					mDbHelper.close();
					responseCode = 1;
				}
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return responseCode;
	}

	@Override
	protected void onPostExecute(Integer responseCode) {
		// A success while the push flag is false changes nothing on screen.
		if (responseCode == 1) {
			boolean isAllowed = ((RovinietaClass) activity.getApplication()
					.getApplicationContext()).getIsAllowedPush();
			if (isAllowed) {
				Intent dash = new Intent(activity, OrderProfileActivity.class);
				dash.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				dash.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				activity.startActivity(dash);
				// The activity is finished so that back navigation does not return to it.
				activity.finish();
			}
		} else {
			CharSequence errorMessage = activity.getResources().getText(
					R.string.errorAPID);
			Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
		}
	}
}
