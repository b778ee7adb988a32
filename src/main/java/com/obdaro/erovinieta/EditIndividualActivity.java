/*
 * Lets the user edit a stored individual profile. onCreate fills first and last name, city,
 * address and the country and county spinners from the local database. The county spinner and the
 * personal code field are shown and filled only when the stored country position is 1. Saving
 * checks the fields in a fixed order, including a 13-character personal code for country position
 * 1, looks up the country and county ids and the user token, and passes an ordered parameter list
 * with type "1" to EditProfileTask. Cancel, back and a successful save each open DashboardActivity
 * with the FromProfiles extra.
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
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class EditIndividualActivity extends Activity {
	/**
	 * Static, so all instances share one adapter: each onCreate replaces it, and saveProfile uses
	 * the most recent one.
	 */
	private static DatabaseAdapter mDbHelper;
	private Spinner spinnerCounties;
	private Spinner spinnerCountries;
	private TextView topTitle;
	/**
	 * Kept as a field because whether it is shown and filled depends on the stored country.
	 */
	private TextView personalCode;
	/**
	 * Local row id from the "_id" extra. It selects the profile read here and the row
	 * EditProfileTask updates, and stays 0 without extras.
	 */
	private long profileID;
	/**
	 * Profile id from the "pID" extra, sent as "pid"; it stays null without extras.
	 */
	private String profilePID;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	setContentView(R.layout.new_individual);
    	topTitle = (TextView) findViewById(R.id.toptitle);
    	topTitle.setText(getApplication().getResources().getText(R.string.createNewIndividual));
    	
		Bundle extras = getIntent().getExtras();
		if(extras !=null)
		{
			profileID = extras.getLong("_id");
			profilePID = extras.getString("pID");
		}
		
    	TextView firstName = (TextView) findViewById(R.id.profileFirstName);
    	TextView lastName = (TextView) findViewById(R.id.profileLastName);
    	personalCode = (TextView) findViewById(R.id.profileCNP);
    	spinnerCounties = (Spinner) findViewById(R.id.profileCounties);
    	spinnerCountries = (Spinner) findViewById(R.id.profileCountries);
    	TextView city = (TextView) findViewById(R.id.profileCity);
    	TextView address = (TextView) findViewById(R.id.profileAddress);
    	
    	mDbHelper = new DatabaseAdapter(getApplicationContext());
    	mDbHelper.open();
		Cursor profileInfo = mDbHelper.editProfileInfo(profileID);
		// startManagingCursor makes the activity responsible for deactivating and closing this
		// cursor.
		startManagingCursor(profileInfo); 
		mDbHelper.close();
		mDbHelper.open();
    	// Each list read gets its own open/close pair. List order becomes spinner order, which the
    	// position checks below rely on.
    	List<String> counties = mDbHelper.getAllCounties();
		mDbHelper.close();
		mDbHelper.open();
    	List<String> countries = mDbHelper.getAllCountries();
		mDbHelper.close();
        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapterCounties = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, counties);
        ArrayAdapter<String> dataAdapterCountries = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, countries);
        
        // Drop down layout style
        dataAdapterCounties.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        dataAdapterCountries.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
         
        // attaching data adapter to spinner
        spinnerCounties.setAdapter(dataAdapterCounties);
        spinnerCountries.setAdapter(dataAdapterCountries);
        
        // Text is copied from the cursor's current row, looked up by column name.
        firstName.setText(profileInfo.getString(profileInfo.getColumnIndex("firstName")));
        lastName.setText(profileInfo.getString(profileInfo.getColumnIndex("lastName")));
        city.setText(profileInfo.getString(profileInfo.getColumnIndex("city")));
        address.setText(profileInfo.getString(profileInfo.getColumnIndex("address")));
        int country = profileInfo.getInt(profileInfo.getColumnIndex("country"));
        int county = profileInfo.getInt(profileInfo.getColumnIndex("county"));
        // The stored country integer is used directly as a spinner position; for example, a stored
        // 1 selects the second entry returned by getAllCountries.
        spinnerCountries.setSelection(country);
        
        // Only for country position 1 are the county spinner and personal code field shown and
        // filled. Otherwise they keep the layout's visibility and the personal code is not loaded.
        if(country == 1)
        {
            spinnerCounties.setVisibility(View.VISIBLE);
            personalCode.setVisibility(View.VISIBLE);
            spinnerCounties.setSelection(county);
            personalCode.setText(profileInfo.getString(profileInfo.getColumnIndex("personalCode")));
        }
    }
        
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	getMenuInflater().inflate(R.menu.menu_profile, menu);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean Response = false;
        switch (item.getItemId()) {
    		case R.id.profile_cancel:
    			Intent dash = new Intent(getApplicationContext(), DashboardActivity.class);
    			// CLEAR_TOP finishes anything above an existing dashboard, and finish() drops this
    			// form without saving.
    			dash.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    			dash.putExtra("FromProfiles",true);
    			startActivity(dash);
    			finish();
    			Response = true;
    			break;
    		case R.id.profile_save:
    			saveProfile();
				Response = true;
    			break;
    		default:
    			Response = super.onOptionsItemSelected(item);
        }
        
        return Response;
    }
    
    @Override
	public void onBackPressed() {
    	Intent dash = new Intent(getApplicationContext(), DashboardActivity.class);
		// NEW_TASK with CLEAR_TASK empties the task first, so the dashboard is left alone in it
		// and back cannot return to this form.
		dash.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		dash.putExtra("FromProfiles",true);
		startActivity(dash);
		finish();
	}
    
    /**
     * Checks the fields from top to bottom and stops at the first failure: it focuses that field,
     * shows a toast and returns. Only when every check passes does it build the parameters and
     * start EditProfileTask.
     */
    private void saveProfile()
    {
    	EditText firstName = (EditText) findViewById(R.id.profileFirstName);
    	EditText lastName = (EditText) findViewById(R.id.profileLastName);
    	Spinner countries = (Spinner) findViewById(R.id.profileCountries);
    	Spinner counties = (Spinner) findViewById(R.id.profileCounties);
    	EditText profileCity = (EditText) findViewById(R.id.profileCity);
    	EditText profileAddress = (EditText) findViewById(R.id.profileAddress);
    	EditText profileCNP = (EditText) findViewById(R.id.profileCNP);
    	int duration = Toast.LENGTH_LONG;
    	
    	if(firstName.length() < 1)
    	{
    		firstName.requestFocus();
    		Context context = getApplicationContext();
    		Toast toast = Toast.makeText(context, getResources().getText(R.string.fillFirstName), duration);
    		toast.show();
    		return;
    	}
    	else if(lastName.length() < 1)
    	{
    		lastName.requestFocus();
    		Context context = getApplicationContext();
    		Toast toast = Toast.makeText(context, getResources().getText(R.string.fillLastName), duration);
    		toast.show();
    		return;
    	}
    	else if(countries.getSelectedItemPosition() == 0)
    	{
    		// Focusability has to be set before requestFocus, or the request has no effect on a
    		// non-focusable spinner.
    		spinnerCountries.setFocusable(true);
    		spinnerCountries.setFocusableInTouchMode(true);
    		spinnerCountries.requestFocus();
    		Context context = getApplicationContext();
    		Toast toast = Toast.makeText(context, getResources().getText(R.string.fillCountry), duration);
    		toast.show();
    		return;
    	}
    	else if(countries.getSelectedItemPosition() == 1 && counties.getSelectedItemPosition() == 0)
    	{
        	spinnerCounties.setFocusable(true);
        	spinnerCounties.setFocusableInTouchMode(true);
        	spinnerCounties.requestFocus();
        	Context context = getApplicationContext();
        	Toast toast = Toast.makeText(context, getResources().getText(R.string.fillCounty), duration);
        	toast.show();
        	return;
    	}
    	else if(profileCity.length() < 1)
    	{
    		profileCity.requestFocus();
    		Context context = getApplicationContext();
    		Toast toast = Toast.makeText(context, getResources().getText(R.string.fillCity), duration);
    		toast.show();
    		return;
    	}
    	else if(profileAddress.length() < 1)
    	{
    		profileAddress.requestFocus();
    		Context context = getApplicationContext();
    		Toast toast = Toast.makeText(context, getResources().getText(R.string.fillAddress), duration);
    		toast.show();
    		return;
    	}
    	
    	// The personal code is checked only for country position 1: it must be non-empty, then
    	// exactly 13 characters long. For example, 12 characters pass the first check and fail the
    	// second with the fillCNPLenght message.
    	if(countries.getSelectedItemPosition() == 1)
    	{
    		if(profileCNP.length() < 1)
    		{
    			profileCNP.requestFocus();
    			Context context = getApplicationContext();
    			Toast toast = Toast.makeText(context, getResources().getText(R.string.fillCNP), duration);
    			toast.show();
    			return;
    		}
    		else if(profileCNP.length() != 13)
    		{
    			profileCNP.requestFocus();
    			Context context = getApplicationContext();
    			Toast toast = Toast.makeText(context, getResources().getText(R.string.fillCNPLenght), duration);
    			toast.show();
    			return;
    		}
    	}
    	
    	// EditProfileTask shows and dismisses this dialog. It cannot be cancelled, so the user
    	// waits for the request.
    	ProgressDialog progressDialog = new ProgressDialog(this);
    	progressDialog.setMessage(getResources().getText(R.string.savingProfile));
    	progressDialog.setCancelable(false);
    	
    	// The spinners hold names; the ids that are sent come from the first row each name lookup
    	// returns.
    	String countryname = (String) spinnerCountries.getSelectedItem();
    	String countyname = (String) spinnerCounties.getSelectedItem();
    	mDbHelper.open();
    	Cursor countryInfo = mDbHelper.getCountryID(countryname);
    	countryInfo.moveToFirst();
    	String countryID = countryInfo.getString(countryInfo.getColumnIndex("idcountry"));
    	countryInfo.close();
    	// Values sent when the country is not position 1: county "-1" and an empty personal code,
    	// even if the field still holds text.
    	String countyID = "-1";
    	String personalCodeNew = "";
    	if(countries.getSelectedItemPosition() == 1)
    	{
        	Cursor countyInfo = mDbHelper.getCountyID(countyname);
        	countyInfo.moveToFirst();
        	countyID = countyInfo.getString(countyInfo.getColumnIndex("idcounty"));
        	countyInfo.close();
        	personalCodeNew = profileCNP.getText().toString();
    	}
    	// The stored user's token is sent as the "token" parameter.
    	Cursor userInfo = mDbHelper.getUserInfo();
    	String userToken = userInfo.getString(userInfo.getColumnIndex("token"));
    	userInfo.close();
    	mDbHelper.close();
    	
    	// EditProfileTask reads these by index, so the order must hold: 2 type "1", 4 firstName, 5
    	// lastName, 6 address, 7 city, 8 county, 9 country, 10 personalCode.
    	List<NameValuePair> ProfileParams = new ArrayList<NameValuePair>();
    	ProfileParams.add(new BasicNameValuePair("tag", "profile_modify"));
    	ProfileParams.add(new BasicNameValuePair("token", userToken));
    	ProfileParams.add(new BasicNameValuePair("type", "1"));
    	ProfileParams.add(new BasicNameValuePair("pid", profilePID));
    	ProfileParams.add(new BasicNameValuePair("firstName", firstName.getText().toString()));
    	ProfileParams.add(new BasicNameValuePair("lastName", lastName.getText().toString()));
    	ProfileParams.add(new BasicNameValuePair("address", profileAddress.getText().toString()));
    	ProfileParams.add(new BasicNameValuePair("city", profileCity.getText().toString()));
    	ProfileParams.add(new BasicNameValuePair("county", countyID));
    	ProfileParams.add(new BasicNameValuePair("country", countryID));
    	ProfileParams.add(new BasicNameValuePair("personalCode", personalCodeNew));
    	
    	// The request runs off the UI thread. Only on success does the task update the local row
    	// for profileID and leave this form.
    	EditProfileTask profileTask = new EditProfileTask(this, profileID, progressDialog,  ProfileParams);
		profileTask.execute();
    	
    }
    
    
    @Override
	protected void onResume() {
		super.onResume();
	}
}
