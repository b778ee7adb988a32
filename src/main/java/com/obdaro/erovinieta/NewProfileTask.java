/*
 * Sends a new profile to the server off the main thread and, on success, saves a local copy and
 * opens the dashboard. The caller supplies an ordered parameter list and a prepared dialog.
 * onPreExecute shows the dialog. doInBackground posts the list through UserFunctions.newProfile;
 * if success parses as 1, it copies values by fixed index into a row for addProfile. onPostExecute
 * dismisses the dialog and starts the dashboard only when the result is 1.
 */
package com.obdaro.erovinieta;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.AsyncTask;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class NewProfileTask extends AsyncTask<String, Void, Integer> {
	private static String KEY_SUCCESS = "success";
	/**
	 * Stays 0 unless the server reports success and the local addProfile call returns.
	 */
	private int responseCode = 0;
        
    private Activity activity;
    /**
     * Created fresh inside doInBackground for the local insert.
     */
    public static DatabaseAdapter mDbHelper;
    private ProgressDialog progressDialog;
    private List<NameValuePair> profileParams;

    /**
     * The list must follow the index layout used below, with the type at index 2 and fields at 3
     * through 9.
     */
    public NewProfileTask(Activity activity, ProgressDialog pDialog, List<NameValuePair> p) {
            this.activity = activity;
            profileParams = p;
            progressDialog = pDialog;
    }

    @Override
    protected void onPreExecute() {
            progressDialog.show();
    }

    @Override
    protected Integer doInBackground(String... param)
    {
        UserFunctions userFunction = new UserFunctions();
        // If newProfile returns null, the next line throws NullPointerException, which is caught
        // below, so the result stays 0.
        JSONObject json = userFunction.newProfile(profileParams);
        String res;
        try
        {
        	// getString throws JSONException when the success key is absent. That is caught below,
        	// and responseCode keeps its 0.
        	if(json.getString(KEY_SUCCESS) != null) {
                res = json.getString(KEY_SUCCESS);
                if(Integer.parseInt(res) == 1)
                {
                	// The server-assigned id becomes pID in the local row.
                	String idP = json.getString("id");
                	
                	ContentValues cvProfile = new ContentValues();
                	// parameter 2 is the profile type: "1" for an individual, otherwise a company
                	if ("1".equals(profileParams.get(2).getValue().toString())){
                		cvProfile.put("pID", idP);
                		cvProfile.put("pType", profileParams.get(2).getValue().toString());
                		cvProfile.put("firstName", profileParams.get(3).getValue().toString());
                    	cvProfile.put("lastName", profileParams.get(4).getValue().toString());
                    	cvProfile.put("personalCode", profileParams.get(9).getValue().toString());
                    	cvProfile.put("address", profileParams.get(5).getValue().toString());
                    	cvProfile.put("city", profileParams.get(6).getValue().toString());
                    	cvProfile.put("county", profileParams.get(7).getValue().toString());
                    	cvProfile.put("country", profileParams.get(8).getValue().toString());
                	}
                	else
                	{
                		cvProfile.put("pID", idP);
                		cvProfile.put("pType", profileParams.get(2).getValue().toString());
                    	cvProfile.put("companyName", profileParams.get(3).getValue().toString());
                    	cvProfile.put("address", profileParams.get(4).getValue().toString());
                    	cvProfile.put("city", profileParams.get(5).getValue().toString());
                    	cvProfile.put("county", profileParams.get(6).getValue().toString());
                    	cvProfile.put("country", profileParams.get(7).getValue().toString());
                    	cvProfile.put("fiscalCode", profileParams.get(8).getValue().toString());
                    	cvProfile.put("regCom", profileParams.get(9).getValue().toString());
                	}
                	
            		// The local write happens on the background thread, so it completes before
            		// onPostExecute decides where to go.
            		mDbHelper = new DatabaseAdapter(activity.getApplicationContext());
            		mDbHelper.open();
            		mDbHelper.addProfile(cvProfile);
                	mDbHelper.close();
                	
                	responseCode = 1;
                }else{
                	responseCode = 0; // inregistrare fail
                }
            }else{
            	responseCode = 0;
            }
	    }
        catch(NullPointerException e)
        {
            e.printStackTrace();
	    }
	    catch(JSONException e)
	    {
	        e.printStackTrace();
	    }
            return responseCode;
    }

    @Override
    protected void onPostExecute(Integer result)
    {
        // On any result other than 1, only the dialog is closed. The form stays open for another
        // attempt, and no message is shown.
        if(result == 1)
        {
                progressDialog.dismiss();
                Intent i = new Intent();
                // NEW_TASK with CLEAR_TASK clears the existing task before the dashboard starts,
                // so the form is removed from the back stack.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                i.putExtra("FromProfiles", true);
                i.setClass(activity.getApplicationContext(), DashboardActivity.class);
                activity.startActivity(i);
				
        }
        else
        {
                progressDialog.dismiss();
        }
    }
}
