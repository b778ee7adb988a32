/*
 * Loads a single order from the server in the background, saves it to the local orders table and
 * then tells listeners through a broadcast. There is no progress dialog and no onPostExecute, so
 * the broadcast is the only signal any screen gets.
 */
package com.obdaro.erovinieta;

import android.content.Intent;
import android.os.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches one order named by a push, stores it as OrdersTask stores each order, and sends
 * ORDERS_UPDATE_NOTIFICATION. Returns 1 on success and 0 otherwise.
 */
public class GetOrderDataTask extends AsyncTask<String, Void, Integer> {
	public static DatabaseAdapter mDbHelper;
	private static String KEY_SUCCESS = "success";
	private int responseCode = 0;

	private DashboardActivity activity;
	private String orderID;
	private String userToken;

	public GetOrderDataTask(DashboardActivity activity, String orderID, String userToken) {
		mDbHelper = new DatabaseAdapter(activity.getApplicationContext());
		this.activity = activity;
		this.orderID = orderID;
		this.userToken = userToken;
	}

	@Override
	protected Integer doInBackground(String... params) {
		UserFunctions userFunction = new UserFunctions();
		JSONObject json = userFunction.getOrderById(userToken, orderID);
		try {
			if (Integer.parseInt(json.getString(KEY_SUCCESS)) == 1) {
				// getString also returns an embedded object as its JSON text, so the order is
				// accepted whether the server nests it or sends it as a string.
				JSONObject order = new JSONObject(json.getString("order"));
				mDbHelper.open();
				mDbHelper.addOrder(OrdersTask.orderInfo(order));
				mDbHelper.close();

				Intent intent = new Intent();
				intent.setAction("ORDERS_UPDATE_NOTIFICATION");
				activity.sendBroadcast(intent);
				responseCode = 1;
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return responseCode;
	}
}
