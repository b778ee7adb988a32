/*
 * Reads the order fields from OrderVehicleActivity's getters, posts them with initiateVignette on
 * a background thread and maps the server's success field to 1 or 0. The progress dialog is shown
 * before the request and dismissed before the result is acted on. onPostExecute reads the same
 * getters again for the extras, so the next screen gets what the form holds when the reply
 * arrives.
 */
package com.obdaro.erovinieta;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the order form's values to the server. When it accepts them, the summary screen opens
 * with the extras that it and the payment screen read; otherwise the form stays and says so.
 */
public class InitiateTask extends AsyncTask<String, Void, Integer> {
	private static String KEY_SUCCESS = "success";
	private int responseCode = 0;

	private OrderVehicleActivity activity;
	private ProgressDialog progressDialog;

	public InitiateTask(OrderVehicleActivity activity, ProgressDialog progressDialog) {
		this.activity = activity;
		this.progressDialog = progressDialog;
	}

	@Override
	protected void onPreExecute() {
		progressDialog.show();
	}

	@Override
	protected Integer doInBackground(String... args) {
		// Each pair becomes one name=value field of the POST body; a null getter result is sent as
		// the text null, because JSONParser passes values through String.valueOf.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("token", activity.getUserToken()));
		params.add(new BasicNameValuePair("profileID", activity.getUserProfileID()));
		params.add(new BasicNameValuePair("categoryID", activity.getUserCategoryID()));
		params.add(new BasicNameValuePair("priceID", activity.getUserPriceID()));
		params.add(new BasicNameValuePair("startDate", activity.getUserStartDate()));
		params.add(new BasicNameValuePair("vehicleNo", activity.getUserVehicleNo()));
		params.add(new BasicNameValuePair("chasisNo", activity.getUserChasisNo()));
		params.add(new BasicNameValuePair("vehicleCountry", activity.getUserCountryID()));

		UserFunctions userFunction = new UserFunctions();
		JSONObject json = userFunction.initiateVignette(params);
		try {
			// A null reply from a failed request makes json.getString throw NullPointerException,
			// caught below, so the result stays 0 and the form shows errorInitiate.
			if (Integer.parseInt(json.getString(KEY_SUCCESS)) == 1) {
				responseCode = 1;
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
		progressDialog.dismiss();
		if (responseCode == 1) {
			Intent i = new Intent();
			// NEW_TASK with CLEAR_TASK leaves the summary as the task's only screen, and finish()
			// ends this form, so back cannot return to an order already sent.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			i.setClass(activity.getApplicationContext(), SubmitOrderActivity.class);
			i.putExtra("userToken", activity.getUserToken());
			i.putExtra("profileID", activity.getUserProfileID());
			i.putExtra("categoryID", activity.getUserCategoryID());
			i.putExtra("priceID", activity.getUserPriceID());
			i.putExtra("startDate", activity.getUserStartDate());
			i.putExtra("vehicleNo", activity.getUserVehicleNo());
			i.putExtra("chasisNo", activity.getUserChasisNo());
			i.putExtra("vehicleCountry", activity.getUserCountryID());
			// priceLei and lang travel only as extras and are not part of the request; getLanguage
			// gives the bare language code, such as en.
			i.putExtra("priceLei", activity.getPriceLei());
			i.putExtra("lang", Locale.getDefault().getLanguage());
			activity.startActivity(i);
			activity.finish();
		} else {
			Toast.makeText(activity, activity.getResources().getText(R.string.errorInitiate),
					Toast.LENGTH_LONG).show();
		}
	}
}
