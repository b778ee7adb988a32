/*
 * Collects the details of an order for one vehicle and starts it. onCreate fills the category and
 * country spinners from DatabaseAdapter and reads the current exchange rate. For a vehicle already
 * on file it also fills and locks the vehicle's fields. Choosing a category reloads the period
 * spinner with that category's periods, looked up with the stored rate. The spinner callbacks keep
 * local ids in categoryID, periodID and vehicleCountryID, and the order button checks them and the
 * text fields. makeInitiationRequest then maps them to server ids through the database and hands
 * the activity to InitiateTask.
 */
package com.obdaro.erovinieta;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Registered as the item-selected listener of all three spinners; onItemSelected tells them apart
 * by the tags set in onCreate.
 */
public class OrderVehicleActivity extends Activity implements View.OnClickListener, AdapterView.OnItemSelectedListener  {
	private TextView startDate;
    private TextView vehicleNo;
    private TextView chasisNo;
    private Spinner categorySpinner;
    private Spinner periodSpinner;
    private Spinner Countries;
    private Button buttonInitiate;
    private int myear;
    private int mmonth;
    private int mday;
	private String userToken;
	private String profileDBID;

    /**
     * Filled by makeInitiationRequest: server-side ids looked up from the local spinner ids, plus
     * the start date, plate and chassis text, all exposed through the public getters.
     */
    private String userStartDate;
    private String userProfileID;
    private String userPriceID;
    private String userCategoryID;
    private String userCountryID;
    private String userVehicleNo;
    private String userChasisNo;

    /**
     * Read once in onCreate and passed to getCategoryPeriods each time a category is chosen, so
     * later rate changes in the database are not seen until the activity is created again.
     */
    private float exchangerate = 0;

    public String getUserVehicleNo() {
		return userVehicleNo;
	}
	public void setUserVehicleNo(String userVehicleNo) {
		this.userVehicleNo = userVehicleNo;
	}
	public String getUserChasisNo() {
		return userChasisNo;
	}
	public void setUserChasisNo(String userChasisNo) {
		this.userChasisNo = userChasisNo;
	}
	public String getUserStartDate() {
		return userStartDate;
	}
	public void setUserStartDate(String userStartDate) {
		this.userStartDate = userStartDate;
	}
	public String getUserProfileID() {
		return userProfileID;
	}
	public void setUserProfileID(String userProfileID) {
		this.userProfileID = userProfileID;
	}
	public String getUserCountryID() {
		return userCountryID;
	}

	public void setUserCountryID(String userCountryID) {
		this.userCountryID = userCountryID;
	}
	public String getUserPriceID() {
		return userPriceID;
	}
	public void setUserPriceID(String userPriceID) {
		this.userPriceID = userPriceID;
	}
	public String getUserCategoryID() {
		return userCategoryID;
	}
	public void setUserCategoryID(String userCategoryID) {
		this.userCategoryID = userCategoryID;
	}
	public String getUserToken() {
		return userToken;
	}
	public void setUserToken(String userToken) {
		this.userToken = userToken;
	}

	public String getPeriodName() {
		return periodName;
	}
	public void setPeriodName(String periodName) {
		this.periodName = periodName;
	}
    private String periodName;

	public String getPriceLei() {
		return priceLei;
	}
	public void setPriceLei(String priceLei) {
		this.priceLei = priceLei;
	}
	private String priceLei;

	/**
	 * Request code passed to showDialog by the startDate click listener and matched in
	 * onCreateDialog.
	 */
	static final int DATE_DIALOG_ID = 999;
	/**
	 * Local ids parsed from the getId strings of the chosen spinner items; they start at 0 until
	 * onItemSelected reports a choice, and a negative value fails the order button's checks.
	 */
	public int categoryID;
	public int periodID;
	public int vehicleCountryID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.order_vehicle);

        // Must run before addListenerOnButton, because this is where startDate is assigned.
        setCurrentDateOnView();
		categorySpinner = (Spinner) findViewById(R.id.categorySpinner);
		periodSpinner = (Spinner) findViewById(R.id.periodSpinner);
		Countries = (Spinner) findViewById(R.id.spinnerCountries);
		vehicleNo = (TextView) findViewById(R.id.vehicleNo);
		chasisNo = (TextView) findViewById(R.id.chasisNo);
		buttonInitiate = (Button) findViewById(R.id.buttonInitiate);
		// These tags are the keys onItemSelected switches on, so renaming one means changing the
		// matching case there.
		categorySpinner.setTag("categorySpinner");
		periodSpinner.setTag("periodSpinner");
		Countries.setTag("Countries");
		// Stays disabled until a category with a non-negative id is chosen.
		periodSpinner.setEnabled(false);

		mDbHelper = new DatabaseAdapter(getApplicationContext());

		mDbHelper.open();
		List<CategoriesObject> categoriesInfo = mDbHelper.getAllCategories();
		ArrayAdapter<CategoriesObject> dataCategoriesAdapter = new ArrayAdapter<CategoriesObject>(OrderVehicleActivity.this, android.R.layout.simple_spinner_item, categoriesInfo);
		dataCategoriesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		categorySpinner.setAdapter(dataCategoriesAdapter);
		categorySpinner.setOnItemSelectedListener(this);

		mDbHelper.open();
		List<CountriesObject> countries = mDbHelper.getVehicleCountries();
		ArrayAdapter<CountriesObject> dataAdapterCountries = new ArrayAdapter<CountriesObject>(OrderVehicleActivity.this, android.R.layout.simple_spinner_item, countries);
		dataAdapterCountries.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Countries.setAdapter(dataAdapterCountries);
		Countries.setOnItemSelectedListener(this);
		periodSpinner.setOnItemSelectedListener(this);
		mDbHelper.open();
		exchangerate = mDbHelper.getCurrentExchange();

		addListenerOnButton();

		// Expects profileID, vehicleID and newVehicle extras; setVehicleData runs after the
		// spinners have adapters so its setSelection calls have items to select.
		Bundle extras = getIntent().getExtras();
		setVehicleData(extras.get("profileID").toString(), extras.get("vehicleID").toString(), extras.getBoolean("newVehicle"));

		buttonInitiate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Checks run in a fixed order and only the first failure is shown: category,
				// period, plate, chassis when required, then country.
				if(categoryID<0) Toast.makeText(getBaseContext(), OrderVehicleActivity.this.getResources().getText(R.string.vehicleCategoryRequired), Toast.LENGTH_LONG).show();
				else if(periodID<0) Toast.makeText(getBaseContext(), OrderVehicleActivity.this.getResources().getText(R.string.vehiclePeriodRequired), Toast.LENGTH_LONG).show();
				else if(vehicleNo.getText().toString().length()<1) Toast.makeText(getBaseContext(), OrderVehicleActivity.this.getResources().getText(R.string.vehicleNoRequired), Toast.LENGTH_LONG).show();
				else {
					mDbHelper.open();
					// The flag stored for the chosen period decides whether a chassis number must
					// be typed.
					Boolean isChasisRequired = mDbHelper.getFlagActive(periodID);
					mDbHelper.close();
					if(isChasisRequired && chasisNo.getText().toString().length()<1) Toast.makeText(getBaseContext(), OrderVehicleActivity.this.getResources().getText(R.string.vehicleChasisNoRequired), Toast.LENGTH_LONG).show();
					else if(vehicleCountryID<0) Toast.makeText(getBaseContext(), OrderVehicleActivity.this.getResources().getText(R.string.vehicleCountryRequired), Toast.LENGTH_LONG).show();
					else makeInitiationRequest();
				}
			}
		});
	}

	/**
	 * For a new vehicle only the profile id is kept; otherwise the stored vehicle is loaded into
	 * the form and its category, plate and country fields are locked against editing.
	 */
	public void setVehicleData(String profileID, String vehicleID, Boolean isnew) {
		profileDBID = profileID;
		if(!isnew) {
			mDbHelper.open();

			Cursor vehicleData = mDbHelper.getVehicleData(vehicleID);
			 // startManagingCursor ties the cursor to this activity's lifecycle, so it is closed
			 // along with the activity.
			 this.startManagingCursor(vehicleData);
			 Integer categoryVehicleID = vehicleData.getInt(vehicleData.getColumnIndex("categoryID"));
			 
			 categorySpinner.setEnabled(false);
			 vehicleNo.setEnabled(false);
			 Countries.setEnabled(false);
			 // The chassis field is locked only when a chassis is stored, so a vehicle saved
			 // without one can still be given one here.
			 if(!"".equals(vehicleData.getString(vehicleData.getColumnIndex("chasis")))) {
				 chasisNo.setEnabled(false);
			 }
			 
			 // The stored categoryID and country values are used directly as spinner positions, so
			 // they must line up with the order of the lists loaded in onCreate.
			 categorySpinner.setSelection(categoryVehicleID);
			 vehicleNo.setText(vehicleData.getString(vehicleData.getColumnIndex("plateNo")));
			 chasisNo.setText(vehicleData.getString(vehicleData.getColumnIndex("chasis")));
			 Countries.setSelection(vehicleData.getInt(vehicleData.getColumnIndex("country")));
			mDbHelper.close();
		}
	}

    /**
     * Each lookup opens and closes the helper around a single call. The local ids become the ids
     * the server expects and the typed text is copied into the user fields. Only then is
     * InitiateTask started with a non-cancellable progress dialog, so every field is already set
     * when it runs.
     */
    public void makeInitiationRequest() {
        mDbHelper.open();
		this.setUserToken(mDbHelper.getToken());
        mDbHelper.close();

        mDbHelper.open();
		this.setUserCategoryID(mDbHelper.getCategoryID(String.valueOf(categoryID)));
        mDbHelper.close();

        mDbHelper.open();
		this.setUserPriceID(mDbHelper.getPriceID(String.valueOf(periodID)));
        mDbHelper.close();

        mDbHelper.open();
		this.setPriceLei(mDbHelper.getPriceLei(String.valueOf(periodID)));
        mDbHelper.close();

        mDbHelper.open();
		this.setUserCountryID(mDbHelper.getCountryIDS(String.valueOf(vehicleCountryID)));
        mDbHelper.close();

        mDbHelper.open();
		this.setUserProfileID(mDbHelper.getProfileIDS(profileDBID));
        mDbHelper.close();

		// The start date text keeps the trailing space added wherever it is written.
		this.setUserStartDate(startDate.getText().toString());
		this.setUserVehicleNo(vehicleNo.getText().toString());
		this.setUserChasisNo(chasisNo.getText().toString());

		ProgressDialog progressDialog = new ProgressDialog(OrderVehicleActivity.this);
		progressDialog.setMessage(OrderVehicleActivity.this.getResources().getText(R.string.waitSimple));
		progressDialog.setCancelable(false);
		InitiateTask initiateTask = new InitiateTask(OrderVehicleActivity.this, progressDialog);
		initiateTask.execute();
	}

	public void addListenerOnButton() {
		startDate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(DATE_DIALOG_ID);
			}
		});
	}

	/**
	 * Calendar months count from 0, hence mmonth + 1: day 5 of month index 2 shows as 5-3-
	 * followed by the year and a space. myear, mmonth and mday also seed the date dialog.
	 */
	public void setCurrentDateOnView() {
		startDate = (TextView) findViewById(R.id.startDate);
		final Calendar c = Calendar.getInstance();
		myear = c.get(Calendar.YEAR);
		mmonth = c.get(Calendar.MONTH);
		mday = c.get(Calendar.DAY_OF_MONTH);
		startDate.setText(new StringBuilder().append(mday).append("-").append(mmonth + 1).append("-").append(myear).append(" "));
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DATE_DIALOG_ID:
			// The dialog opens at the last chosen date, since onDateSet writes myear, mmonth and
			// mday back.
			DatePickerDialog ciDate = new DatePickerDialog(this, datePickerListener, myear, mmonth, mday) {
				// Only dates from today up to 30 days ahead are accepted; anything else resets to today.
				@Override
				public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					Calendar c = Calendar.getInstance();
					c.set(Calendar.YEAR, year);
					c.set(Calendar.MONTH, monthOfYear);
					c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
					Calendar cToday = Calendar.getInstance();
					// The day count is the millisecond gap divided by 86,400,000 with whole-number
					// division: a date 31 days ahead gives 31 and is reset, while one 30 days
					// ahead gives 30 and stays.
					if( ( Math.abs(cToday.getTimeInMillis() - c.getTimeInMillis()) /  ( 1000*60*60*24 )) > 30  || c.getTimeInMillis() < cToday.getTimeInMillis()){
						view.updateDate(cToday.get(Calendar.YEAR), cToday.get(Calendar.MONTH), cToday.get(Calendar.DAY_OF_MONTH));
					}
				}
			};
			return ciDate;
		}
		return null;
	}

	/**
	 * Stores the picked date and rewrites the label in the same day-month-year form as
	 * setCurrentDateOnView.
	 */
	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
			myear = selectedYear;
			mmonth = selectedMonth;
			mday = selectedDay;
			startDate.setText(new StringBuilder().append(mday).append("-").append(mmonth + 1).append("-").append(myear).append(" "));
		}
	};
	
	 @Override
     public void onClick(View view) {
     }

	/**
	 * Static, so one helper is shared by every instance of the activity, and each onCreate
	 * replaces it.
	 */
	private static DatabaseAdapter mDbHelper;
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		switch (parent.getTag().toString()) {
			case "periodSpinner":
                periodID = Integer.parseInt(((PeriodsObject) periodSpinner.getSelectedItem()).getId());
                break;
            case "Countries":
                vehicleCountryID = Integer.parseInt(((CountriesObject) Countries.getSelectedItem()).getId());
                break;
            case "categorySpinner":
                categoryID = Integer.parseInt(((CategoriesObject) categorySpinner.getSelectedItem()).getId());
                // A negative category id puts a single placeholder period with id -1 in the period
                // spinner and disables it; if that placeholder is reported as selected, periodID
                // becomes -1 and the order button stops there.
                if (categoryID < 0) {
                    List<PeriodsObject> list = new ArrayList<PeriodsObject>();
                    list.add(new PeriodsObject("-1", OrderVehicleActivity.this.getResources().getText(R.string.selectcategory).toString()));
                    ArrayAdapter<PeriodsObject> dataPeriodsAdapter = new ArrayAdapter<PeriodsObject>(OrderVehicleActivity.this, android.R.layout.simple_spinner_item, list);
                    dataPeriodsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    periodSpinner.setAdapter(dataPeriodsAdapter);
                    periodSpinner.setEnabled(false);
                } else {
                    // Any other category loads its periods with the stored exchange rate and
                    // enables the spinner.
                    periodSpinner.setAdapter(null);
                    mDbHelper.open();
					List<PeriodsObject> categoriesInfo = mDbHelper.getCategoryPeriods(categoryID, exchangerate);
					ArrayAdapter<PeriodsObject> dataPeriodsAdapter = new ArrayAdapter<PeriodsObject>(OrderVehicleActivity.this, android.R.layout.simple_spinner_item, categoriesInfo);
					dataPeriodsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					periodSpinner.setAdapter(dataPeriodsAdapter);
					periodSpinner.setOnItemSelectedListener(OrderVehicleActivity.this);
					dataPeriodsAdapter.notifyDataSetChanged();
					periodSpinner.setEnabled(true);
				}
				break;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {}

	@Override
	public void onBackPressed() {
		// Restarts OrderProfileActivity in a fresh task, clearing this screen and the rest of the
		// back stack instead of just popping back.
		Intent dash = new Intent(getApplicationContext(), OrderProfileActivity.class);
		dash.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(dash);

		finish();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
