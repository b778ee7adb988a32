/*
 * Fetches the country list on a background thread and adds each country to the local database as
 * an idcountry, code and name row. Nothing is cleared first. The result is 1 when the server sent
 * success 1 and the whole array was handed to addCountry, otherwise 0.
 */
package com.obdaro.erovinieta;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NomenclatorTariTask extends AsyncTask<String, Void, Integer> {
    public static DatabaseAdapter mDbHelper;
    private static String KEY_SUCCESS = "success";
    private int responseCode = 0;
    /**
     * Application context from the dashboard activity, used here only when the adapter is built.
     */
    private Context ctx;

    public NomenclatorTariTask(DashboardActivity dashboardActivity) {
        ctx = dashboardActivity.getApplicationContext();
        // Replaces the adapter held in the static field that every instance shares.
        mDbHelper = new DatabaseAdapter(ctx);
    }

    protected Integer doInBackground(String... args) {
        UserFunctions userFunction = new UserFunctions();
        JSONObject json = userFunction.nomenclatorCountries();
        try {
            if (json.getString(KEY_SUCCESS) != null) {
                String res = json.getString(KEY_SUCCESS);
                if (Integer.parseInt(res) == 1) {
                    String response = json.getString("countries");
                    JSONArray tari = new JSONArray(response);
                    int len = tari.length();
                    // Each element is reparsed from its string form; a missing id, code or name
                    // throws JSONException and ends the loop early.
                    for (int i = 0; i < len; i++) {
                        String taraData = tari.getString(i);
                        JSONObject tara = new JSONObject(taraData);
                        ContentValues TaraInfo = new ContentValues();
                        TaraInfo.put("idcountry", tara.getInt("id"));
                        TaraInfo.put("code", tara.getString("code"));
                        TaraInfo.put("name", tara.getString("name"));
                        mDbHelper.open();
                        mDbHelper.addCountry(TaraInfo);
                        mDbHelper.close();
                    }
                    // An empty countries array also reaches this line and reports success.
                    responseCode = 1;
                } else {
                    responseCode = 0;
                }
            } else {
                responseCode = 0;
            }
        } catch (NullPointerException e) {
            // A null response from nomenclatorCountries ends up here, leaving responseCode at 0.
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mDbHelper.close();
        return responseCode;
    }

}
