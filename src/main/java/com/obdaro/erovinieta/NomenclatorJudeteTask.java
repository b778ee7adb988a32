/*
 * Downloads the county list on a background thread and inserts each county as an idcounty, code
 * and name row, returning 1 when the server sent success 1 and every entry was stored, else 0. No
 * table is cleared first: each run hands every received county to addCounty.
 */
package com.obdaro.erovinieta;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NomenclatorJudeteTask extends AsyncTask<String, Void, Integer> {
    public static DatabaseAdapter mDbHelper;
    private static String KEY_SUCCESS = "success";
    private int responseCode = 0;
    /**
     * Application context taken from the dashboard activity; here it is only used to build the
     * adapter.
     */
    private Context ctx;

    public NomenclatorJudeteTask(DashboardActivity dashboardActivity) {
        ctx = dashboardActivity.getApplicationContext();
        // Assigns the static adapter that every instance of this class shares.
        mDbHelper = new DatabaseAdapter(ctx);
    }

    protected void onPreExecute() {
    }

    protected Integer doInBackground(String... args) {
        UserFunctions userFunction = new UserFunctions();
        JSONObject json = userFunction.nomenclatorCounties();
        try {
            if (json.getString(KEY_SUCCESS) != null) {
                String res = json.getString(KEY_SUCCESS);
                if (Integer.parseInt(res) == 1) {
                    String response = json.getString("counties");
                    JSONArray judete = new JSONArray(response);
                    int len = judete.length();
                    // An element lacking id, code or name throws JSONException, which stops the
                    // loop with the counties before it already inserted.
                    for (int i = 0; i < len; i++) {
                        String judeteData = judete.getString(i);
                        JSONObject judet = new JSONObject(judeteData);
                        ContentValues judeteInfo = new ContentValues();
                        judeteInfo.put("idcounty", judet.getInt("id"));
                        judeteInfo.put("code", judet.getString("code"));
                        judeteInfo.put("name", judet.getString("name"));
                        mDbHelper.open();
                        mDbHelper.addCounty(judeteInfo);
                        mDbHelper.close();
                    }
                    // Set only when the loop finished over the whole array; an empty array still
                    // yields 1.
                    responseCode = 1;
                } else {
                    responseCode = 0;
                }
            } else {
                responseCode = 0;
            }
        } catch (NullPointerException e) {
            // A null response surfaces as a NullPointerException; like a JSON error it leaves the
            // result at 0.
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mDbHelper.close();
        return responseCode;
    }

}
