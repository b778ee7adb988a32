/*
 * Collects an individual's profile and submits it the same way as the company form, with type 1.
 * It takes first and last name and a personal code instead of the company fields. Choosing the
 * second country entry shows the county spinner, the personal code field and two text views; any
 * other choice hides all four. saveProfile validates in order and stops at the first failure with
 * a toast. It then resolves country and county ids, reads the token and starts NewProfileTask.
 * Cancel and back both return to the dashboard with FromProfiles set.
 */
package com.obdaro.erovinieta;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.urbanairship.UAirship;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class NewIndividualActivity extends Activity {

	public static DatabaseAdapter mDbHelper;
	private Spinner spinnerCountries;
	private Spinner spinnerCounties;
	/**
	 * personalCode, countyText and cnpText are shown and hidden together with the county spinner
	 * by the country listener.
	 */
	private TextView personalCode,countyText,cnpText,topTitle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_individual);
    	
    	topTitle = (TextView) findViewById(R.id.toptitle);
    	topTitle.setText(getApplication().getResources().getText(R.string.createNewIndividual));

		spinnerCounties = (Spinner) findViewById(R.id.profileCounties);
		spinnerCountries = (Spinner) findViewById(R.id.profileCountries);

		personalCode = (TextView) findViewById(R.id.profileCNP);
		countyText = (TextView) findViewById(R.id.textView4);
		cnpText = (TextView) findViewById(R.id.textView7);
		
        // Both spinner lists come from the local database through this shared static handle.
        mDbHelper = new DatabaseAdapter(getApplicationContext());
        mDbHelper.open();
        List<String> listCounties = mDbHelper.getAllCounties();
        mDbHelper.open();
        List<String> listCountries = mDbHelper.getAllCountries();

        // As in the company form, position 0 of each list is treated by saveProfile as no
        // selection.
        ArrayAdapter<String> dataAdapterCounties = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, listCounties);
        ArrayAdapter<String> dataAdapterCountries = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, listCountries);
     
        dataAdapterCounties.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        dataAdapterCountries.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCounties.setAdapter(dataAdapterCounties);
        spinnerCountries.setAdapter(dataAdapterCountries);
        
        spinnerCountries.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View arg1,int arg2, long arg3) {
                // Focusability is switched off after each choice. saveProfile turns it back on
                // only to put focus on a spinner that failed validation.
                spinnerCountries.setFocusable(false);
                spinnerCountries.setFocusableInTouchMode(false);
                spinnerCountries.clearFocus();
                // county and personal code fields are only shown for the second entry of the country list
                if (parent.getSelectedItemId() == 1){
                	spinnerCounties.setVisibility(View.VISIBLE);
                	personalCode.setVisibility(View.VISIBLE);
    				countyText.setVisibility(View.VISIBLE);
    				cnpText.setVisibility(View.VISIBLE);
                }
                else{
                	spinnerCounties.setVisibility(View.GONE);
    				personalCode.setVisibility(View.GONE);
    				countyText.setVisibility(View.GONE);
    				cnpText.setVisibility(View.GONE);
                }
                
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
       });

	}
	
    @Override
    protected void onStart() {
      super.onStart();
      // Paired with activityStopped in onStop so analytics tracks each visible period.
      UAirship.shared().getAnalytics().activityStarted(this);
    }

    @Override
    protected void onStop() {
      super.onStop();
      UAirship.shared().getAnalytics().activityStopped(this);
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_profile, menu);
		return true;
	}

	/* Do the action for the selected Item in the menu bar */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        case R.id.profile_cancel:
	        	// CLEAR_TOP reuses an existing dashboard and removes the activities above it. The
	        	// extra marks a return from the profile forms.
	        	Intent intentD = new Intent(getApplicationContext(), DashboardActivity.class);
	        	intentD.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        	intentD.putExtra("FromProfiles", true);
	        	startActivity(intentD);
	        	finish();
	            return true;
	        case R.id.profile_save:
	        	saveProfile();
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}
	
    @Override
    public void onBackPressed() {
    	// Back starts the dashboard in a new task that replaces the back stack. Unlike the company
    	// form, it also passes FromProfiles.
    	Intent intentD = new Intent(getApplicationContext(), DashboardActivity.class);
    	intentD.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    	intentD.putExtra("FromProfiles", true);
    	startActivity(intentD);
    	finish();
    }

	/**
	 * Checks run in this order: first name, last name, country, county, city, address, then the
	 * personal code. County and personal code are checked only for the second country entry. The
	 * first failing field gets focus and a toast, and nothing is read or sent.
	 */
	private void saveProfile()
	{
		EditText fName = (EditText) findViewById(R.id.profileFirstName);
		EditText lName = (EditText) findViewById(R.id.profileLastName);
		Spinner fCountry = (Spinner) findViewById(R.id.profileCountries);
		Spinner fCounty = (Spinner) findViewById(R.id.profileCounties);
		EditText fCity = (EditText) findViewById(R.id.profileCity);
		EditText fAddress = (EditText) findViewById(R.id.profileAddress);
		EditText fCNP = (EditText) findViewById(R.id.profileCNP);
		Context context = getApplicationContext();
		Toast toast;
		
		if (fName.length() < 1) {
			fName.requestFocus();
			toast = Toast.makeText(context,getResources().getText(R.string.fillFirstName), Toast.LENGTH_LONG);
			toast.show();
			return;
		}
		if (lName.length() < 1) {
			lName.requestFocus();
			toast = Toast.makeText(context,getResources().getText(R.string.fillLastName), Toast.LENGTH_LONG);
			toast.show();
			return;
		}
		// Position 0 is no country. A county at position 0 is rejected only when the country is at
		// position 1.
		if (fCountry.getSelectedItemPosition() == 0){
			spinnerCountries.setFocusable(true);
	    	spinnerCountries.setFocusableInTouchMode(true);
	    	spinnerCountries.requestFocus();
			toast = Toast.makeText(context,getResources().getText(R.string.fillCountry), Toast.LENGTH_LONG);
			toast.show();
			return;
		}
		if (fCountry.getSelectedItemPosition() == 1 && fCounty.getSelectedItemPosition() == 0) {
			spinnerCounties.setFocusable(true);
	    	spinnerCounties.setFocusableInTouchMode(true);
	    	spinnerCounties.requestFocus();
			toast = Toast.makeText(context,getResources().getText(R.string.fillCounty), Toast.LENGTH_LONG);
			toast.show();
			return;
		}
		if (fCity.length() < 1) {
			fCity.requestFocus();
			toast = Toast.makeText(context,getResources().getText(R.string.fillCity), Toast.LENGTH_LONG);
			toast.show();
			return;
		}
		if (fAddress.length() < 1) {
			fAddress.requestFocus();
			toast = Toast.makeText(context,getResources().getText(R.string.fillAddress), Toast.LENGTH_LONG);
			toast.show();
			return;
		}
		// Two checks apply here. An empty code gets one message, and any other length besides 13
		// gets another. Example: a code of 12 characters passes the first check but fails the
		// second.
		if (fCountry.getSelectedItemPosition() == 1) {
			if (fCNP.length() < 1) {
				fCNP.requestFocus();
				toast = Toast.makeText(context,getResources().getText(R.string.fillCNP), Toast.LENGTH_LONG);
				toast.show();
				return;
			}
			if (fCNP.length() != 13) {
				fCNP.requestFocus();
				toast = Toast.makeText(context,getResources().getText(R.string.fillCNPLenght), Toast.LENGTH_LONG);
				toast.show();
				return;
			}
		}
		// Handed to the task, which shows it before the request and dismisses it afterwards. It is
		// not cancelable while it is up.
		ProgressDialog pDialog = new ProgressDialog(this);
		pDialog.setMessage(getResources().getText(R.string.waitActualizare));
		pDialog.setCancelable(false);
		
		String fCName = (String) fCountry.getSelectedItem(); // get country name
		String fCCou = (String) fCounty.getSelectedItem(); // get county name
		String fCodC = null;
		// Sent as the county for every country except the second entry, which is the only one with
		// a county lookup.
		String fCodCou = "-1";
		// Stays empty unless the second country is chosen, so text left in the hidden field is
		// never sent for other countries.
		String fCNPText = "";
		
        mDbHelper.open(); //get country code from local database
        Cursor fCC = mDbHelper.getCountryID(fCName);
        fCC.moveToFirst();
		// The id is read from the cursor before the database is closed.
		fCodC = fCC.getString(fCC.getColumnIndex("idcountry"));
		fCC.close();
        mDbHelper.close();
		
		if (fCountry.getSelectedItemPosition() == 1){ //get county code from local database
	        mDbHelper.open();
	        Cursor fCCo = mDbHelper.getCountyID(fCCou);
	        fCCo.moveToFirst();
			fCodCou = fCCo.getString(fCCo.getColumnIndex("idcounty"));
			fCCo.close();
			mDbHelper.close();
			
			// The personal code is taken only in the branch where it was validated.
			fCNPText = fCNP.getText().toString();
		} 
		mDbHelper.open(); // get user token from local database
		// The token comes from getToken here, where the company form reads it from the getUserInfo
		// cursor.
		String uToken = mDbHelper.getToken();
		mDbHelper.close();
		
        // The order must stay in step with NewProfileTask, which reads by index. With type 1 it
        // stores 3 firstName, 4 lastName, 5 address, 6 city, 7 county, 8 country and 9
        // personalCode.
        List<NameValuePair> cParams = new ArrayList<NameValuePair>();
        cParams.add(new BasicNameValuePair("tag", "profile_new"));
        cParams.add(new BasicNameValuePair("token", uToken));
        cParams.add(new BasicNameValuePair("type", "1"));
        cParams.add(new BasicNameValuePair("firstName", fName.getText().toString()));
        cParams.add(new BasicNameValuePair("lastName", lName.getText().toString()));
        cParams.add(new BasicNameValuePair("address", fAddress.getText().toString()));
        cParams.add(new BasicNameValuePair("city", fCity.getText().toString()));
        cParams.add(new BasicNameValuePair("county", fCodCou));
        cParams.add(new BasicNameValuePair("country", fCodC));
        cParams.add(new BasicNameValuePair("personalCode", fCNPText));

        // Runs asynchronously. Moving to the dashboard on success happens in the task's
        // onPostExecute.
        NewProfileTask NewPTask = new NewProfileTask(this,pDialog,cParams);
        NewPTask.execute();
	}
	

	/**
	 * Shows text as a long toast. responseCode does not affect the message.
	 */
	public void showProfilesStatus(int responseCode, String text){
        Context context = getApplicationContext();
        Toast toast;
        int duration = Toast.LENGTH_LONG;
        
        toast = Toast.makeText(context, text, duration);
        toast.show();
	}
	
    @Override
    protected void onResume()
    {
        super.onResume();
    }	
}
