/*
 * Refreshes the locally stored orders from the server in the background. doInBackground reads the
 * saved token and asks UserFunctions.userOrders for the list. On a success value of 1 it empties
 * the orders table, inserts each order through orderInfo and broadcasts
 * ORDERS_UPDATE_NOTIFICATION. The result, 1 in that case and otherwise 0, reaches onPostExecute.
 * That method reports failure through DashboardActivity and closes the dialog opened in
 * onPreExecute when simple is set.
 */
package com.obdaro.erovinieta;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.AsyncTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrdersTask extends AsyncTask<String, Void, Integer> {

	public ProgressDialog progressDialog;
	private DashboardActivity activity;
	/**
	 * Stays 0 unless the server reports success and every order is stored.
	 */
	private int responseCode = 0;
	private boolean simple;
	/**
	 * Each task has its own helper, so a new task leaves the helper of one still running alone.
	 */
	public DatabaseAdapter mDbHelper;
	private static String KEY_SUCCESS = "success";

	public OrdersTask(DashboardActivity activity, boolean simple) {
		mDbHelper = new DatabaseAdapter(activity.getApplicationContext());
		this.activity = activity;
		this.simple = simple;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		// A progress dialog appears only when simple is true. onPostExecute dismisses it.
		if (simple) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// ProgressDialog.show already displays the dialog, which is indeterminate and
					// cannot be cancelled.
					progressDialog = ProgressDialog.show(activity, null, activity.getResources().getText(R.string.waitActualizare), true, false);
					progressDialog.show();
				}
			});

		}
	}

	@Override
	protected Integer doInBackground(String... params) {

		mDbHelper.open();
		String userToken = mDbHelper.getToken();
		mDbHelper.close();


		UserFunctions userFunction = new UserFunctions();
		JSONObject json_orders = userFunction.userOrders(userToken);
		try {
			// A missing success key throws JSONException and a null response throws
			// NullPointerException; both are caught below and leave responseCode at 0.
			if (json_orders.getString(KEY_SUCCESS) != null) {
				String res = json_orders.getString(KEY_SUCCESS);

				if(Integer.parseInt(res) == 1){
					mDbHelper.open();
					// The table is emptied before inserting, so it holds only this response's
					// orders; an error partway through leaves just the orders inserted before it.
					mDbHelper.clearOrders();

					String response = json_orders.getString("orders");
					JSONArray orders;
					orders = new JSONArray(response);
					// Each array entry is read as a string and parsed again into its own
					// JSONObject.
					for(int i=0; i<orders.length();i++){
						String orderData = orders.getString(i);
						JSONObject order = new JSONObject(orderData);

						mDbHelper.open();
						mDbHelper.addOrder(orderInfo(order));
						mDbHelper.close();
					}

					// Sent only after all orders are stored, so receivers read the complete new
					// list.
					Intent intent = new Intent();
					intent.setAction("ORDERS_UPDATE_NOTIFICATION");
					activity.sendBroadcast(intent);

					responseCode = 1;
				}else{
					responseCode = 0;
				}
			}else {
				responseCode = 0;
			}
		} catch (NullPointerException e1) {
			e1.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Closes the helper on every path that reaches here, including the caught exceptions.
		mDbHelper.close();
		return responseCode;

	}

	/**
	 * One server order as a row of the orders table.
	 */
	static ContentValues orderInfo(JSONObject order) throws JSONException {
		ContentValues orderInfo = new ContentValues();
		// Server names differ from column names: orderID becomes oID, vigSerie becomes serie,
		// orderStatus becomes status; a missing field throws JSONException, which ends the loop in
		// doInBackground.
		orderInfo.put("oID", order.getInt("orderID"));
		orderInfo.put("category", order.getString("category"));
		orderInfo.put("period", order.getString("period"));
		orderInfo.put("price", order.getString("price"));
		orderInfo.put("vehicleNo", order.getString("vehicleNo"));
		orderInfo.put("startDate", order.getString("startDate"));
		orderInfo.put("endDate", order.getString("endDate"));
		orderInfo.put("serie", order.getString("vigSerie"));
		orderInfo.put("status", order.getString("orderStatus"));
		return orderInfo;
	}

	@Override
	protected void onPostExecute(Integer responseCode) {
		super.onPostExecute(responseCode);

		// Only failure is shown to the user; in both branches the dialog exists, and is dismissed,
		// only when simple is true.
		if (responseCode == 0) {
			activity.showProfilesStatus(responseCode, activity.getResources().getString(R.string.errorUpdatingOrders));
			if (simple)
				progressDialog.dismiss();
		} else if (simple) {
			progressDialog.dismiss();
		}
	}
}
