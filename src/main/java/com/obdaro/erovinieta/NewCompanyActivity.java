/*
 * Collects a company profile from a form and submits it in the background. onCreate fills the
 * country and county spinners from the local database. It shows the county spinner only while the
 * second country entry is selected. The save menu item runs saveProfile, which checks the fields
 * in order and stops at the first gap with a toast. It then maps the chosen names to database ids,
 * reads the user token and hands an ordered parameter list to NewProfileTask. Cancel and back both
 * return to the dashboard.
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

public class NewCompanyActivity extends Activity {

	/**
	 * Static handle, replaced on each onCreate. Every lookup in this class opens it just before a
	 * query and closes it right after.
	 */
	public static DatabaseAdapter mDbHelper;
	private Spinner spinnerCountries;
	private Spinner spinnerCounties;
	private TextView topTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_company);

    	topTitle = (TextView) findViewById(R.id.toptitle);
    	topTitle.setText(getApplication().getResources().getText(R.string.titleNewCompany));

		spinnerCounties = (Spinner) findViewById(R.id.profileCounties);
		spinnerCountries = (Spinner) findViewById(R.id.profileCountries);

        // Each list is read inside its own open/close pair, so no connection stays open while the
        // form is on screen.
        mDbHelper = new DatabaseAdapter(getApplicationContext());
        mDbHelper.open();
        List<String> listCounties = mDbHelper.getAllCounties();
        mDbHelper.close();
        mDbHelper.open();
        List<String> listCountries = mDbHelper.getAllCountries();
        mDbHelper.close();

        // Both spinners show the lists exactly as returned. saveProfile treats position 0 of each
        // list as no choice, so the first entry can never pass validation.
        ArrayAdapter<String> dataAdapterCounties = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, listCounties);
        ArrayAdapter<String> dataAdapterCountries = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, listCountries);
     
        dataAdapterCounties.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        dataAdapterCountries.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCounties.setAdapter(dataAdapterCounties);
        spinnerCountries.setAdapter(dataAdapterCountries);
        
        spinnerCountries.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View arg1,int arg2, long arg3) {
                // The country spinner loses focusability after every choice. saveProfile makes it
                // focusable again only to move focus onto it when the country check fails.
                spinnerCountries.setFocusable(false);
                spinnerCountries.setFocusableInTouchMode(false);
                spinnerCountries.clearFocus();
                // counties are only shown for the second entry of the country list
                if (parent.getSelectedItemId() == 1)
                	spinnerCounties.setVisibility(View.VISIBLE);
                else
                	spinnerCounties.setVisibility(View.GONE);
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
       });
	}

    @Override
    protected void onStart() {
      super.onStart();
      // Paired with activityStopped in onStop, so analytics sees each visible period of this
      // screen.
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
	        	// Cancel goes back to an existing dashboard instance, since CLEAR_TOP drops any
	        	// activities above it. FromProfiles tells the dashboard where the return came
	        	// from.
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
    	Intent intentD = new Intent(getApplicationContext(), DashboardActivity.class);
    	// Back differs from cancel: it starts the dashboard in a fresh task that replaces the
    	// whole back stack, and it sends no FromProfiles extra.
    	intentD.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    	startActivity(intentD);
    	finish();
    }

	/**
	 * The order of checks sets which field gets focus: name, country, county, city, address, then
	 * fiscal code and regCom. County, fiscal code and regCom are checked only for the second
	 * country entry. Each failure shows a toast and returns before any database read or network
	 * call.
	 */
	private void saveProfile()
	{
		EditText cName = (EditText) findViewById(R.id.profileCompanyName);
		Spinner cCountry = (Spinner) findViewById(R.id.profileCountries);
		Spinner cCounty = (Spinner) findViewById(R.id.profileCounties);
		EditText cCity = (EditText) findViewById(R.id.profileCity);
		EditText cAddress = (EditText) findViewById(R.id.profileAddress);
		EditText cFiscalCode = (EditText) findViewById(R.id.profileCodFiscal);
		EditText cRegCom = (EditText) findViewById(R.id.profileRegCom);		
		Context context = getApplicationContext();
		Toast toast;
		
		if (cName.length() < 1) {
			cName.requestFocus();
			toast = Toast.makeText(context,getResources().getText(R.string.companyNameRequired), Toast.LENGTH_LONG);
			toast.show();
			return;
		}
		// Position 0 counts as no country. Example: country at 1 with county at 0 fails the next
		// check. Country at 2 skips the county, fiscal code and regCom checks entirely.
		if (cCountry.getSelectedItemPosition() == 0){
			spinnerCountries.setFocusable(true);
	    	spinnerCountries.setFocusableInTouchMode(true);
	    	spinnerCountries.requestFocus();
			toast = Toast.makeText(context,getResources().getText(R.string.countryRequired), Toast.LENGTH_LONG);
			toast.show();
			return;
		}
		if (cCountry.getSelectedItemPosition() == 1 && cCounty.getSelectedItemPosition() == 0) {
			spinnerCounties.setFocusable(true);
	    	spinnerCounties.setFocusableInTouchMode(true);
	    	spinnerCounties.requestFocus();
			toast = Toast.makeText(context,getResources().getText(R.string.countyRequired), Toast.LENGTH_LONG);
			toast.show();
			return;
		}
		if (cCity.length() < 1) {
			cCity.requestFocus();
			toast = Toast.makeText(context,getResources().getText(R.string.cityRequired), Toast.LENGTH_LONG);
			toast.show();
			return;
		}
		if (cAddress.length() < 1) {
			cAddress.requestFocus();
			toast = Toast.makeText(context,getResources().getText(R.string.addressRequired), Toast.LENGTH_LONG);
			toast.show();
			return;
		}
		if (cCountry.getSelectedItemPosition() == 1) {
			if (cFiscalCode.length() < 1) {
				cFiscalCode.requestFocus();
				toast = Toast.makeText(context,getResources().getText(R.string.cuiRequired), Toast.LENGTH_LONG);
				toast.show();
				return;
			}
			if (cRegCom.length() < 1) {
				cRegCom.requestFocus();
				toast = Toast.makeText(context,getResources().getText(R.string.tradeRegRequired), Toast.LENGTH_LONG);
				toast.show();
				return;
			}
		}
		
		// Built here but shown by the task in onPreExecute and dismissed in onPostExecute. It is
		// not cancelable, so the user cannot dismiss it while the request runs.
		ProgressDialog pDialog = new ProgressDialog(this);
		pDialog.setMessage(getResources().getText(R.string.waitActualizare));
		pDialog.setCancelable(false);
		
		String cCName = (String) cCountry.getSelectedItem(); //get country name
		String cCCou = (String) cCounty.getSelectedItem(); // get county name
		String cCodC = null;
		// -1 is sent as the county whenever the country is not the second entry, because no county
		// lookup runs then.
		String cCodCou = "-1";

        mDbHelper.open(); //get country code from local database
        // moveToFirst places the cursor on the row for the chosen country name before its
        // idcountry column is read.
        Cursor cCC = mDbHelper.getCountryID(cCName);
        cCC.moveToFirst();
        mDbHelper.close();		
		cCodC = cCC.getString(cCC.getColumnIndex("idcountry"));
		cCC.close();

		
		// Mirrors the validation rule: only the second country entry has a county id. For every
		// other country, cCodCou keeps -1.
		if (cCountry.getSelectedItemPosition() == 1){ //get county code from local database
	        mDbHelper.open();
	        Cursor cCCo = mDbHelper.getCountyID(cCCou);
	        cCCo.moveToFirst();
	        mDbHelper.close();
			
			cCodCou = cCCo.getString(cCCo.getColumnIndex("idcounty"));
			cCCo.close();
		} 
		mDbHelper.open(); // get user token from local database
        // The token is taken from the user info cursor's token column.
        Cursor uInfo = mDbHelper.getUserInfo();
		String uToken = uInfo.getString(uInfo.getColumnIndex("token"));
		uInfo.close();
		mDbHelper.close();
		
        // The order of these pairs is a contract. NewProfileTask reads them by index: 2 is the
        // type, and with type 0 it reads 3 to 9 as companyName, address, city, county, country,
        // fiscalCode, regCom. Inserting or moving an entry here shifts what is stored locally.
        List<NameValuePair> cParams = new ArrayList<NameValuePair>();
        cParams.add(new BasicNameValuePair("tag", "profile_new"));
        cParams.add(new BasicNameValuePair("token", uToken));
        cParams.add(new BasicNameValuePair("type", "0"));
        cParams.add(new BasicNameValuePair("companyName", cName.getText().toString()));
        cParams.add(new BasicNameValuePair("address", cAddress.getText().toString()));
        cParams.add(new BasicNameValuePair("city", cCity.getText().toString()));
        cParams.add(new BasicNameValuePair("county", cCodCou));
        cParams.add(new BasicNameValuePair("country", cCodC));
        // Fiscal code and regCom are sent as typed even for countries where they are not required,
        // so they may be empty strings.
        cParams.add(new BasicNameValuePair("fiscalCode", cFiscalCode.getText().toString()));
        cParams.add(new BasicNameValuePair("regCom", cRegCom.getText().toString()));

        // Runs asynchronously. saveProfile returns at once, and on success the task, not this
        // activity, moves on to the dashboard.
        NewProfileTask NewPTask = new NewProfileTask(this,pDialog,cParams);
        NewPTask.execute();
	}
	

    @Override
    protected void onResume()
    {
        super.onResume();
    }
}
