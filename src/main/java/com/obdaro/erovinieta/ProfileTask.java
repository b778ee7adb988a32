/*
 * Fetches the user's profiles from the server in the background and mirrors them into the local
 * database, replacing what was stored before. doInBackground reads the saved token, calls
 * UserFunctions.userProfiles, clears the profile table, then inserts one row per array entry,
 * opening and closing the DatabaseAdapter around each step. On success it broadcasts
 * PROFILES_UPDATE_NOTIFICATION and returns 1, and any other outcome returns 0. onPostExecute runs
 * on the UI thread and turns a 0 into an error status on the DashboardActivity.
 */
package com.obdaro.erovinieta;

import android.content.ContentValues;
import android.content.Intent;
import android.os.AsyncTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileTask extends AsyncTask<String, Void, Integer> {
	public DatabaseAdapter mDbHelper;
	private DashboardActivity activity;
	private static String KEY_SUCCESS = "success";
	/**
	 * Stays 0 unless the whole sync completes, so an exception caught below makes the task report
	 * failure.
	 */
	private int responseCode = 0;

	public ProfileTask(DashboardActivity activity) {
		mDbHelper = new DatabaseAdapter(activity.getApplicationContext());
		this.activity = activity;
	}

	@Override
	protected Integer doInBackground(String... params) {
		mDbHelper.open();
		String userToken = mDbHelper.getToken();
		mDbHelper.close();

		UserFunctions userFunction = new UserFunctions();
		JSONObject json = userFunction.userProfiles(userToken);
		try {
			// If userProfiles returns null, this line throws NullPointerException, which is caught
			// below and leaves the result at 0.
			if (json.getString(KEY_SUCCESS) != null) {
				String res = json.getString(KEY_SUCCESS);
				// For example "1" continues with the sync, while "0" goes to the else branch and
				// returns 0.
				if (Integer.parseInt(res) == 1) {
					mDbHelper.open();
					// The table is cleared before the array is read, so a response with an empty
					// array still counts as success but leaves no profiles stored.
					mDbHelper.clearProfiles();
					mDbHelper.close();
					String response = json.getString("profiles");
					JSONArray profiles = new JSONArray(response);
					for (int i = 0; i < profiles.length(); i++) {
						String profileData = profiles.getString(i);
						JSONObject profile = new JSONObject(profileData);
						ContentValues profileInfo = new ContentValues();

						int profileType = profile.getInt("type");

						// A type above 0 is stored as a person with a name and a personal code. A
						// type of 0 or below is stored as a company with fiscal, registry and
						// company-name fields. Both kinds share the id, type and address fields.
						if (profileType > 0) {
							profileInfo.put("pID",
									profile.getString("id"));
							profileInfo.put("pType",
									profile.getInt("type"));
							profileInfo.put("firstName",
									profile.getString("firstName"));
							profileInfo.put("lastName",
									profile.getString("lastName"));
							// The JSON key personalID is stored under the column personalCode, and
							// regComCode is stored under regCom further down.
							profileInfo.put("personalCode",
									profile.getString("personalID"));
							profileInfo.put("address",
									profile.getString("address"));
							profileInfo.put("city",
									profile.getString("city"));
							profileInfo.put("county",
									profile.getString("county"));
							profileInfo.put("country",
									profile.getString("country"));
							// Add profile data
							mDbHelper.open();
							mDbHelper.addProfile(profileInfo);
							mDbHelper.close();
						} else {
							profileInfo.put("pID",
									profile.getString("id"));
							profileInfo.put("pType",
									profile.getInt("type"));
							profileInfo.put("address",
									profile.getString("address"));
							profileInfo.put("city",
									profile.getString("city"));
							profileInfo.put("county",
									profile.getString("county"));
							profileInfo.put("country",
									profile.getString("country"));
							profileInfo.put("fiscalCode",
									profile.getString("fiscalCode"));
							profileInfo.put("regCom",
									profile.getString("regComCode"));
							profileInfo.put("companyName",
									profile.getString("companyName"));
							// Add profile data
							mDbHelper.open();
							mDbHelper.addProfile(profileInfo);
							mDbHelper.close();
						}
					}
					// The broadcast is sent only after every row is written, so receivers that
					// read the table see the complete new set.
					Intent intent = new Intent();
					intent.setAction("PROFILES_UPDATE_NOTIFICATION");
					activity.getApplicationContext().sendBroadcast(intent);
					responseCode = 1;
				} else {
					responseCode = 0;
				}
			} else {
				responseCode = 0;
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Closes the adapter again in case an exception skipped one of the closes inside the try.
		mDbHelper.close();
		return responseCode;
	}

	@Override
	protected void onPostExecute(Integer responseCode) {
		super.onPostExecute(responseCode);
		// Only failure is reported here; a successful refresh is announced by the broadcast
		// instead.
		if (responseCode == 0) {
			activity.showProfilesStatus(responseCode, activity.getResources()
					.getString(R.string.errorUpdatingOrders));
		}
	}
}
