/*
 * Lets the user edit a stored company profile. onCreate reads the profile row and the county and
 * country lists from the local database, then fills the form and both spinners. The county fields
 * are shown only when the country position is 1, and picking a country toggles them while the form
 * is open. Saving checks the fields in a fixed order, looks up the ids for the chosen country and
 * county names, reads the user token, and passes an ordered parameter list to EditProfileTask,
 * which sends it and then updates the local row. Cancel, back and a successful save each open
 * DashboardActivity with the FromProfiles extra set.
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

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class EditCompanyActivity extends Activity {
	/**
	 * Static, so every instance shares one adapter: each onCreate replaces it, and saveProfile
	 * uses whichever adapter was created last.
	 */
	private static DatabaseAdapter mDbHelper;
	private Spinner spinnerCounties;
	private Spinner spinnerCountries;
	private TextView topTitle;
	private TextView textCounties;
	/**
	 * Local row id from the "_id" extra. It is used to read the profile here and is passed to
	 * EditProfileTask so the same row gets updated. It stays 0 when the intent has no extras.
	 */
	private long profileID;
	/**
	 * Profile id from the "pID" extra, sent as the "pid" parameter. It stays null when the intent
	 * has no extras.
	 */
	private String profilePID;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	setContentView(R.layout.new_company);
    	
    	topTitle = (TextView) findViewById(R.id.toptitle);
    	topTitle.setText(getApplication().getResources().getText(R.string.titleEditCompany));
		
		Bundle extras = getIntent().getExtras();
		if(extras !=null)
		{
			profileID = extras.getLong("_id");
			profilePID = extras.getString("pID");
		}
    	TextView companyName = (TextView) findViewById(R.id.profileCompanyName);
		
    	TextView fiscalCode = (TextView) findViewById(R.id.profileCodFiscal);
    	TextView regCom = (TextView) findViewById(R.id.profileRegCom);
    	
    	spinnerCounties = (Spinner) findViewById(R.id.profileCounties);
    	spinnerCountries = (Spinner) findViewById(R.id.profileCountries);
    	TextView city = (TextView) findViewById(R.id.profileCity);
    	TextView address = (TextView) findViewById(R.id.profileAddress);
    	// Label for the county spinner; every visibility change below sets it together with that
    	// spinner.
    	textCounties = (TextView) findViewById(R.id.textView9);
    	
    	mDbHelper = new DatabaseAdapter(getApplicationContext());
		mDbHelper.open();
		Cursor profileInfo = mDbHelper.editProfileInfo(profileID);
		// startManagingCursor hands the cursor's lifetime to the activity, so it is deactivated
		// and closed along with it.
		startManagingCursor(profileInfo); 
		mDbHelper.open();
    	// Each list is read inside its own open/close pair. These lists back the spinners, so a
    	// list index is the spinner position tested below.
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
          
        
        
        // Each text field is copied from the cursor's current row, looked up by column name.
        companyName.setText(profileInfo.getString(profileInfo.getColumnIndex("companyName")));
        city.setText(profileInfo.getString(profileInfo.getColumnIndex("city")));
        address.setText(profileInfo.getString(profileInfo.getColumnIndex("address")));
        int country = profileInfo.getInt(profileInfo.getColumnIndex("country"));
        int county = profileInfo.getInt(profileInfo.getColumnIndex("county"));
        // The stored country integer is used directly as the spinner position, so it has to line
        // up with the order getAllCountries returns; for example, a stored 1 selects the second
        // entry.
        spinnerCountries.setSelection(country);
        
        // Position 1 is the only country for which a county, fiscal code and regCom are required
        // on save. So only then is the county picker shown and its stored position restored;
        // otherwise the county fields keep the layout's visibility.
        if(country == 1)
        {
            spinnerCounties.setVisibility(View.VISIBLE);
            spinnerCounties.setSelection(county);
            textCounties.setVisibility(View.VISIBLE);
        }
        
        regCom.setText(profileInfo.getString(profileInfo.getColumnIndex("regCom")));
        fiscalCode.setText(profileInfo.getString(profileInfo.getColumnIndex("fiscalCode")));
        
        spinnerCountries.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long arg3) {
				// Focus is dropped after each pick. saveProfile turns focusability back on before
				// requestFocus, because a view that is not focusable cannot take focus.
				spinnerCountries.setFocusable(false);
				spinnerCountries.setFocusableInTouchMode(false);
				spinnerCountries.clearFocus();
				// ArrayAdapter returns the position as the item id, so this matches the position-1
				// checks used on load and on save.
				if(parent.getSelectedItemId() == 1)
				{
					spinnerCounties.setVisibility(View.VISIBLE);
					textCounties.setVisibility(View.VISIBLE);
				}
				else
				{
					// GONE removes the county fields from the layout, not just from view, so the
					// rows below move up.
					spinnerCounties.setVisibility(View.GONE);
					textCounties.setVisibility(View.GONE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
        });
    }
        
    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
    	getMenuInflater().inflate(R.menu.menu_profile, menu);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean Response = false;
        switch (item.getItemId()) {
    		case R.id.profile_cancel:
    			Intent dash = new Intent(getApplicationContext(), DashboardActivity.class);
    			// CLEAR_TOP finishes any activities stacked above an existing dashboard, and
    			// finish() removes this screen without saving anything.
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
		// NEW_TASK together with CLEAR_TASK clears the whole task before the dashboard starts. The
		// dashboard becomes the only activity, so back cannot return here.
		dash.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		dash.putExtra("FromProfiles",true);
		startActivity(dash);
		finish();
	}
    
    /**
     * Checks the form, builds the request and starts EditProfileTask. On the first failed check it
     * focuses that field, shows a toast and returns without saving. For example, an empty company
     * name with no country chosen reports only the name.
     */
    private void saveProfile()
    {
    	EditText companyName = (EditText) findViewById(R.id.profileCompanyName);
    	Spinner countries = (Spinner) findViewById(R.id.profileCountries);
    	Spinner counties = (Spinner) findViewById(R.id.profileCounties);
    	EditText profileCity = (EditText) findViewById(R.id.profileCity);
    	EditText profileAddress = (EditText) findViewById(R.id.profileAddress);
    	EditText fiscalCode = (EditText) findViewById(R.id.profileCodFiscal);
    	EditText regCom = (EditText) findViewById(R.id.profileRegCom);
    	int duration = Toast.LENGTH_LONG;
    	
    	if(companyName.length() < 1)
    	{
    		companyName.requestFocus();
    		Context context = getApplicationContext();
    		Toast toast = Toast.makeText(context, getResources().getText(R.string.fillCompanyName), duration);
    		toast.show();
    		return;
    	}
    	else if(countries.getSelectedItemPosition() == 0)
    	{
    		// The spinner is made focusable again because the selection listener turns
    		// focusability off after every pick.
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
    	
    	// Fiscal code and regCom are checked only for country position 1; for any other country
    	// their text is not sent at all.
    	if(countries.getSelectedItemPosition() == 1)
    	{
    		if(fiscalCode.length() < 1)
    		{
    			fiscalCode.requestFocus();
    			Context context = getApplicationContext();
    			Toast toast = Toast.makeText(context, getResources().getText(R.string.fillFiscalCode), duration);
    			toast.show();
    			return;
    		}
    		else if(regCom.length() < 1)
        	{
        		regCom.requestFocus();
        		Context context = getApplicationContext();
        		Toast toast = Toast.makeText(context, getResources().getText(R.string.fillRegCom), duration);
        		toast.show();
        		return;
        	}
    	}
    	
    	// The dialog is created here but shown and dismissed by EditProfileTask. It is not
    	// cancelable, so the user waits until the request ends.
    	ProgressDialog progressDialog = new ProgressDialog(this);
    	progressDialog.setMessage(getResources().getText(R.string.savingProfile));
    	progressDialog.setCancelable(false);
    	
    	// The spinners hold names, so the ids sent come from looking these names up in the
    	// database and taking the first matching row.
    	String countryname = (String) spinnerCountries.getSelectedItem();
    	String countyname = (String) spinnerCounties.getSelectedItem();
    	mDbHelper.open();
    	Cursor countryInfo = mDbHelper.getCountryID(countryname);
    	countryInfo.moveToFirst();
    	String countryID = countryInfo.getString(countryInfo.getColumnIndex("idcountry"));
    	countryInfo.close();
    	// Values sent when the country is not position 1: county "-1" and an empty fiscal code and
    	// regCom, whatever the hidden fields contain.
    	String countyID = "-1";
    	String fiscalCodeNew = "";
    	String regComNew = "";
    	
    	if(countries.getSelectedItemPosition() == 1)
    	{
        	Cursor countyInfo = mDbHelper.getCountyID(countyname);
        	countyInfo.moveToFirst();
        	countyID = countyInfo.getString(countyInfo.getColumnIndex("idcounty"));
        	countyInfo.close();
        	fiscalCodeNew = fiscalCode.getText().toString();
        	regComNew = regCom.getText().toString();
    	}
    	// The stored user's token goes into the request as the "token" parameter.
    	Cursor userInfo = mDbHelper.getUserInfo();
    	String userToken = userInfo.getString(userInfo.getColumnIndex("token"));
    	userInfo.close();
    	mDbHelper.close();
    	
    	// Order matters because EditProfileTask reads these entries by index: type must stay at 2,
    	// and for a company companyName sits at 4 and regCom at 10. Inserting or moving an entry
    	// shifts the local update onto the wrong columns.
    	List<NameValuePair> ProfileParams = new ArrayList<NameValuePair>();
    	ProfileParams.add(new BasicNameValuePair("tag", "profile_modify"));
    	ProfileParams.add(new BasicNameValuePair("token", userToken));
    	ProfileParams.add(new BasicNameValuePair("type", "0"));
    	ProfileParams.add(new BasicNameValuePair("pid", profilePID));
    	ProfileParams.add(new BasicNameValuePair("companyName", companyName.getText().toString()));
    	ProfileParams.add(new BasicNameValuePair("address", profileAddress.getText().toString()));
    	ProfileParams.add(new BasicNameValuePair("city", profileCity.getText().toString()));
    	ProfileParams.add(new BasicNameValuePair("county", countyID));
    	ProfileParams.add(new BasicNameValuePair("country", countryID));
    	ProfileParams.add(new BasicNameValuePair("fiscalCode", fiscalCodeNew));
    	ProfileParams.add(new BasicNameValuePair("regCom", regComNew));
    	
    	
    	// The request runs in the background. On success the task updates the local row for
    	// profileID and returns to the dashboard; otherwise the user stays on this form.
    	EditProfileTask profileTask = new EditProfileTask(this, profileID, progressDialog,  ProfileParams);
		profileTask.execute();
    	
    }
    
    
    @Override
	protected void onResume() {
		super.onResume();
	}
}
