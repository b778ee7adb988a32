/*
 * Replaces the stored price list on a background thread. It clears the prices table, fetches
 * prices through UserFunctions and inserts one row per JSON entry, keeping id as an integer and
 * value, currency, validity ID, vehicle ID and active flag as strings. The result is 1 when
 * success was 1 and the whole array was stored, else 0.
 */
package com.obdaro.erovinieta;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NomenclatorPreturiTask extends AsyncTask<String, Void, Integer> {
    /**
     * Static and shared by all instances; the latest constructor call decides which context it
     * uses.
     */
    public static DatabaseAdapter mDbHelper;
    private static String KEY_SUCCESS = "success";
    private int responseCode = 0;

    public NomenclatorPreturiTask(Context ctx) {
        mDbHelper = new DatabaseAdapter(ctx);
    }

    protected Integer doInBackground(String... args) {
        mDbHelper.open();
        // Clearing comes first, so any failure afterwards leaves the table empty or holding only
        // the entries inserted before the failure.
        mDbHelper.clearPrices();
        mDbHelper.close();

        UserFunctions userFunction = new UserFunctions();
        JSONObject json = userFunction.nomenclatorPrices();
        try {
            if (json.getString(KEY_SUCCESS) != null) {
                String res = json.getString(KEY_SUCCESS);
                if (Integer.parseInt(res) == 1) {
                    String response = json.getString("prices");
                    JSONArray prices = new JSONArray(response);
                    int len = prices.length();
                    for (int i = 0; i < len; i++) {
                        String pricesData = prices.getString(i);
                        JSONObject price = new JSONObject(pricesData);
                        ContentValues priceInfo = new ContentValues();
                        priceInfo.put("pID", price.getInt("id"));
                        // getString on Android's org.json coerces a JSON number to its text, so a
                        // value of 12.5 is stored as the string 12.5.
                        priceInfo.put("value", price.getString("value"));
                        priceInfo.put("currency", price.getString("currency"));
                        priceInfo.put("valabilityID", price.getString("valability_id"));
                        priceInfo.put("vehicleID", price.getString("vehicle_id"));
                        priceInfo.put("active", price.getString("active"));

                        // The database is opened and closed around every single insert rather than
                        // once for the whole batch.
                        mDbHelper.open();
                        mDbHelper.addPrice(priceInfo);
                        mDbHelper.close();
                    }
                    responseCode = 1;
                } else {
                    responseCode = 0;
                }
            } else {
                responseCode = 0;
            }
        } catch (NullPointerException e) {
            // Catches a null response from nomenclatorPrices; responseCode keeps its initial 0, as
            // it does for a JSONException.
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mDbHelper.close();
        return responseCode;
    }
}
