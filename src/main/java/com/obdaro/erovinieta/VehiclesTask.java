/*
 * Downloads the user's vehicles and replaces the local vehicles table with them, then broadcasts
 * "VEHICLES_UPDATE_NOTIFICATION" so the vehicles list requeries. onPreExecute shows a
 * non-cancelable progress dialog. doInBackground reads the token, calls userVechiles and returns 1
 * on success and 0 otherwise. onPostExecute closes the dialog and, on 0, reports an error through
 * DashboardActivity.showProfilesStatus.
 */
package com.obdaro.erovinieta;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.AsyncTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VehiclesTask extends AsyncTask<String, Void, Integer> {
	public DatabaseAdapter mDbHelper;
			
	//JSON Response node names	
	private static String KEY_SUCCESS = "success";
	
	public ProgressDialog progressDialog;
	/**
	 * Starts at 0, so a reply that ends in one of the catch blocks returns 0.
	 */
	private int responseCode=0;
	
	private DashboardActivity activity;
	
	public VehiclesTask(DashboardActivity activity) {
		mDbHelper = new DatabaseAdapter(activity.getApplicationContext());
	    this.activity = activity;
	}

	@Override
	protected Integer doInBackground(String... arg0) {	
		
		mDbHelper.open();
		String userToken= mDbHelper.getToken();
		mDbHelper.close();
		
		//update vehicles from api
		String res;
		String count;
		
    	UserFunctions userFunction = new UserFunctions();
		JSONObject json = userFunction.userVechiles(userToken);
		
		try{			
			//PARSE RESPONSE
			if(json.getString(KEY_SUCCESS) != null) {
				res = json.getString(KEY_SUCCESS);						
					
				if(Integer.parseInt(res) == 1){
					
					//clear existing vehicles
					mDbHelper.open();
					// The table is cleared before the new rows are parsed, so an exception part
					// way through leaves only the rows inserted up to that point.
					mDbHelper.clearVehicles();
					mDbHelper.close();
					
					count = json.getString("count");
					// A count of 0 leaves the table empty, yet the broadcast is still sent and the
					// task still returns 1.
					if(Integer.parseInt(count)>0)
					{
						String response = json.getString("vehicles");
						JSONArray vehicles = new JSONArray(response);
						//populate vehicles for this user
						for(int i=0; i<vehicles.length();i++)			
						{
							// Each array element is read as a string and parsed again as an
							// object. Server keys are mapped to local columns: id to vID, category
							// to categoryID, chasisNo to chasis.
							String vehiclesData=vehicles.getString(i);
							JSONObject vehicle = new JSONObject(vehiclesData);
							
							ContentValues vehicleInfo = new ContentValues();
							vehicleInfo.put("vID", vehicle.getString("id"));
							vehicleInfo.put("categoryID", vehicle.getInt("category"));
							vehicleInfo.put("country", vehicle.getString("country"));
							vehicleInfo.put("chasis", vehicle.getString("chasisNo"));
							vehicleInfo.put("plateNo", vehicle.getString("plateNo"));							
							
							mDbHelper.open();
							mDbHelper.addVehicle(vehicleInfo);
							mDbHelper.close();						
						}
					}
					
					//dispatch notification to update the ListView
					Intent intent = new Intent();
					intent.setAction("VEHICLES_UPDATE_NOTIFICATION");
					// Sent from the background thread through the application context; the
					// fragment's registered receiver handles it on the main thread.
					activity.getApplicationContext().sendBroadcast(intent);
					
					responseCode=1;
				}
				else
				{
					responseCode=0;					
				}	
			}
			else
			{
				responseCode=0;				
			}	
		} 
		catch (NullPointerException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Reached on success and after any caught exception, so the database is closed on both
		// paths.
		mDbHelper.close();		
		return responseCode;		
	}
	
	@Override
    protected void onPreExecute() {
        super.onPreExecute();       
        // onPreExecute runs on the main thread, so runOnUiThread runs the block at once and
        // progressDialog is set before doInBackground starts.
        activity.runOnUiThread(new Runnable(){
            public void run() {
            	progressDialog = ProgressDialog.show(activity, null, activity.getResources().getText(R.string.waitActualizare), true, false);
                progressDialog.show();
            }
       });
    }

    @Override
    protected void onPostExecute(Integer responseCode) {
        super.onPostExecute(responseCode);
        
        // A 0 result shows the errorUpdatingOrders message through the activity before the dialog
        // is closed; any other result only closes it.
        if(responseCode == 0)
        {
        	activity.showProfilesStatus(responseCode,activity.getResources().getString(R.string.errorUpdatingOrders));
        	progressDialog.dismiss();
        }      
        else
        {
        	progressDialog.dismiss();        
        }        
    }
}
