/*
 * Shows a read-only summary of an order built on earlier screens and forwards it to payment once
 * the terms box is checked. onCreate reads the order keys from the launching intent's extras. It
 * looks up display names for the category, country and period, plus the current exchange rate, in
 * the local database, then fills the summary views. The submit listener passes the extras on to
 * PaymentActivity in a fresh task, and back returns to OrderProfileActivity, also in a fresh task.
 */
package com.obdaro.erovinieta;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.util.HashMap;

public class SubmitOrderActivity extends Activity implements View.OnClickListener {
	private static DatabaseAdapter mDbHelper;
	private Button submitButton;
	private CheckBox approveCheckbox;
	/**
	 * Read from the database in onCreate and multiplied by the period's value to get the total
	 * shown in lei.
	 */
	private float exchangerate = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_submit);
		approveCheckbox = (CheckBox) findViewById(R.id.approveCheckbox);
		// The label is built as HTML with a link anchor, and the movement method set next makes
		// that link clickable inside the checkbox text.
		approveCheckbox.setText(Html.fromHtml(getText(R.string.termsLinkText1) + " " + "<a href=\"" + getText(R.string.termsLink) + "\">" 
				+ getText(R.string.termsLinkText2) + "</a>" + " " + getText(R.string.termsLinkText3)));
		approveCheckbox.setMovementMethod(LinkMovementMethod.getInstance());
		mDbHelper = new DatabaseAdapter(getApplicationContext());
		
		// The launching intent must carry extras, and chasisNo and the period's value must be
		// present, because both are dereferenced below.
		final Bundle extras = getIntent().getExtras();
		
		// Each lookup opens and closes the adapter on its own.
		mDbHelper.open();
		HashMap<String, String> categoryData = mDbHelper.getCategoryDisplay(extras.getString("categoryID"));
		mDbHelper.close();
		
		mDbHelper.open();
		HashMap<String, String> countryData = mDbHelper.getCountryDisplay(extras.getString("vehicleCountry"));
		mDbHelper.close();
		
		mDbHelper.open();
		HashMap<String, String> period = mDbHelper.getPeriodName(extras.getString("priceID"));
		mDbHelper.close();
		
		mDbHelper.open();
		exchangerate = mDbHelper.getCurrentExchange();
		mDbHelper.close();
		
		String chasisNo = extras.getString("chasisNo");
		// An empty chassis number is only displayed as notAvailable; the original extra is still
		// what gets forwarded to payment.
		if (chasisNo.isEmpty()) {
			chasisNo = getResources().getString(R.string.notAvailable);
		}
		
		DecimalFormat form = new DecimalFormat("0.00");
		// Formats to two decimals. For example, a value of "3.5" at a rate of 4.5 gives 15.75,
		// shown as "15.75 lei".
		String sum = form.format(Float.parseFloat(period.get("value")) * exchangerate);
		
		TextView vehicleNumberHolder = (TextView) findViewById(R.id.vehicleNumberHolder);
		TextView categoryNameHolder = (TextView) findViewById(R.id.categoryNameHolder);
		TextView categoryDescriptionHolder = (TextView) findViewById(R.id.categoryDescriptionHolder);
		TextView chasisNumberHolder = (TextView) findViewById(R.id.chasisNumberHolder);
		TextView countryHolder = (TextView) findViewById(R.id.countryHolder);
		TextView periodHolder = (TextView) findViewById(R.id.periodHolder);
		TextView startDateHolder = (TextView) findViewById(R.id.startDateHolder);
		TextView totalHolder = (TextView) findViewById(R.id.totalHolder);
		submitButton = (Button) findViewById(R.id.submitOrder);
		
		vehicleNumberHolder.setText(extras.getString("vehicleNo"));
		categoryNameHolder.setText(categoryData.get("name"));
		categoryDescriptionHolder.setText(categoryData.get("description"));
		chasisNumberHolder.setText(chasisNo);
		countryHolder.setText(countryData.get("name") + " (" + countryData.get("code") + ")");
		startDateHolder.setText(extras.getString("startDate"));
		periodHolder.setText(period.get("name"));
		totalHolder.setText(sum + " lei");
		// The submit handling lives in this anonymous listener, since the activity's own onClick
		// is empty.
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean isAgree = false;
				if (approveCheckbox.isChecked()) {
					isAgree = true;
				}
				if (!isAgree) {
					CharSequence error = getResources().getText(R.string.agreeTerms);
					Toast.makeText(getBaseContext(), error, Toast.LENGTH_LONG).show();
				} else {
					Intent i = new Intent();
					// NEW_TASK with CLEAR_TASK starts payment in a new task and removes this
					// screen, so back from payment cannot land here.
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TASK);
					i.setClass(getApplicationContext(),
							PaymentActivity.class);
					i.putExtra("userToken", extras.getString("userToken"));
					i.putExtra("profileID", extras.getString("profileID"));
					i.putExtra("categoryID", extras.getString("categoryID"));
					i.putExtra("priceID", extras.getString("priceID"));
					i.putExtra("startDate", extras.getString("startDate"));
					i.putExtra("vehicleNo", extras.getString("vehicleNo"));
					i.putExtra("chasisNo", extras.getString("chasisNo"));
					i.putExtra("vehicleCountry", extras.getString("vehicleCountry"));
					// The price forwarded is the priceLei extra, not the total computed above.
					i.putExtra("priceLei", extras.getString("priceLei"));
					i.putExtra("lang", extras.getString("lang"));
					startActivity(i);
					finish();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		
	}

	@Override
	public void onBackPressed() {
		// Back does not pop the stack; it restarts OrderProfileActivity in a cleared task.
		Intent dash = new Intent(getApplicationContext(),
				OrderProfileActivity.class);
		dash.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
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
