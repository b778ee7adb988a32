/*
 * Runs the server's profile deletion off the main thread behind a progress dialog. onPreExecute
 * shows the dialog, doInBackground sends the token and profile id and reads the success field, and
 * onPostExecute closes the dialog whatever the result.
 */
package com.obdaro.erovinieta;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server to delete one profile of the user. Returns 1 when the server answers success 1
 * and 0 otherwise; the caller removes the local row.
 */
public class DeleteProfileTask extends AsyncTask<String, Void, Integer> {
	private static String KEY_SUCCESS = "success";
	private int responseCode = 0;

	private ProgressDialog progressDialog;
	private String userToken;
	private String pID;

	public DeleteProfileTask(Activity activity, ProgressDialog progressDialog, String userToken, String pID) {
		this.progressDialog = progressDialog;
		this.userToken = userToken;
		this.pID = pID;
	}

	@Override
	protected void onPreExecute() {
		progressDialog.show();
	}

	@Override
	protected Integer doInBackground(String... params) {
		UserFunctions userFunction = new UserFunctions();
		JSONObject json = userFunction.deleteProfile(userToken, pID);
		// A null reply makes json.getString throw NullPointerException, and a missing success
		// field throws JSONException; both are caught and leave responseCode at 0.
		try {
			if (Integer.parseInt(json.getString(KEY_SUCCESS)) == 1) {
				responseCode = 1;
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
		progressDialog.dismiss();
	}
}
