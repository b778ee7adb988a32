/*
 * Sends a profile change in the background and mirrors it locally. It shows the given progress
 * dialog, passes the parameter list to UserFunctions.newProfile, and if the reply's success value
 * parses to 1 it writes the same values into the local profile row for profileID. Those values are
 * read from the list by position, so they depend on the order the edit activities build them in.
 * Back on the UI thread it either opens DashboardActivity as a fresh task or shows a toast and
 * leaves the form open.
 */
package com.obdaro.erovinieta;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class EditProfileTask extends AsyncTask<String, Void, Integer>{

	private Activity activity;
	/**
	 * Becomes 1 only once the local update has run, so a null reply, a missing key or a success
	 * value other than 1 all return 0.
	 */
	private int responseCode = 0;
	private static String KEY_SUCCESS = "success";
	private ProgressDialog progressDialog;
	private List<NameValuePair> profileParams;
	private long profileID;
	
	public static DatabaseAdapter mDbHelper;
	
	
    public EditProfileTask(Activity activity, long profileID, ProgressDialog progressDialog, List<NameValuePair> profileParams) {
    	this.activity = activity;
        this.profileParams = profileParams;
        this.progressDialog = progressDialog;
        this.profileID = profileID;
    }
    
    @Override
    protected void onPreExecute()
    {
    	progressDialog.show();
    }
    
    @Override
    protected Integer doInBackground(String... params) {
    	UserFunctions userFunction = new UserFunctions();
    	
		JSONObject json = userFunction.newProfile(profileParams);
    	
    	try {
			// A missing "success" key throws JSONException, and a null reply throws
			// NullPointerException; both are caught below and leave responseCode at 0.
			if(json.getString(KEY_SUCCESS) != null) {
			    String res = json.getString(KEY_SUCCESS);
			    if(Integer.parseInt(res) == 1){
			    	ContentValues updateProfileInfo = new ContentValues();
			    	// Parameter 2 is the profile type: "1" for an individual, otherwise a company
			    	if("1".equals(profileParams.get(2).getValue().toString()))
			    	{
				    	// Individual layout: 4 firstName, 5 lastName, 6 address, 7 city, 8 county,
				    	// 9 country, 10 personalCode.
				    	updateProfileInfo.put("firstName", profileParams.get(4).getValue().toString());
				    	updateProfileInfo.put("lastName", profileParams.get(5).getValue().toString());
				    	updateProfileInfo.put("personalCode", profileParams.get(10).getValue().toString());
				    	updateProfileInfo.put("address", profileParams.get(6).getValue().toString());
				    	updateProfileInfo.put("city", profileParams.get(7).getValue().toString());
				    	updateProfileInfo.put("county", profileParams.get(8).getValue().toString());
				    	updateProfileInfo.put("country", profileParams.get(9).getValue().toString());
			    	}
			    	else
			    	{
			    		// Company layout: 4 companyName, 5 address, 6 city, 7 county, 8 country, 9
			    		// fiscalCode, 10 regCom.
			    		updateProfileInfo.put("companyName", profileParams.get(4).getValue().toString());
				    	updateProfileInfo.put("address", profileParams.get(5).getValue().toString());
				    	updateProfileInfo.put("city", profileParams.get(6).getValue().toString());
				    	updateProfileInfo.put("county", profileParams.get(7).getValue().toString());
				    	updateProfileInfo.put("country", profileParams.get(8).getValue().toString());
				    	updateProfileInfo.put("fiscalCode", profileParams.get(9).getValue().toString());
				    	updateProfileInfo.put("regCom", profileParams.get(10).getValue().toString());
				    	
			    	}
			    	// A new adapter is created from the application context, stored in the static
			    	// field, and kept open only for the update.
			    	mDbHelper = new DatabaseAdapter(activity.getApplicationContext());
					mDbHelper.open();
					mDbHelper.updateProfile(profileID, updateProfileInfo);
					mDbHelper.close();
	        		responseCode = 1; 
				}
			    else
			    {
			    	responseCode = 0;
			    }
			}
			else
			{
				responseCode = 0;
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
	    // Runs on the UI thread, and both branches dismiss the dialog. On success the dashboard
	    // starts as a new task with the old one cleared, and the editing activity finishes.
	    if (responseCode == 1){
	    	progressDialog.dismiss();
	    	Intent i = new Intent();
	    	i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
	    	i.putExtra("FromProfiles", true);
	    	i.setClass(activity.getApplicationContext(), DashboardActivity.class);
	    	activity.startActivity(i);
	    	activity.finish();
	    } else{
	    	progressDialog.dismiss();
	    	Toast toast = Toast.makeText(activity, "Profilul nu a putut fi actualizat!", Toast.LENGTH_SHORT);
	    	toast.show();
	    }
    	
    }

	
}
