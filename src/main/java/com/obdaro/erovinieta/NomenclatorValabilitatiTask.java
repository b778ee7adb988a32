/*
 * Replaces the stored validity periods on a background thread. It clears the table, fetches the
 * list through UserFunctions and inserts one row per entry. Each row holds the integer id plus
 * time unit, unit type, Romanian and English descriptions, a required flag and an active flag, all
 * as strings. The result is 1 only when the server sent success 1 and every entry was stored.
 */
package com.obdaro.erovinieta;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NomenclatorValabilitatiTask extends AsyncTask<String, Void, Integer> {
    /**
     * Static, so one adapter is shared by all instances and replaced by each constructor.
     */
    public static DatabaseAdapter mDbHelper;
    private static String KEY_SUCCESS = "success";
    private int responseCode = 0;

    public NomenclatorValabilitatiTask(Context ctx) {
        mDbHelper = new DatabaseAdapter(ctx);
    }

    protected Integer doInBackground(String... args) {
        mDbHelper.open();
        // Runs before the fetch, so after a failed request the table is left empty.
        mDbHelper.clearValabilities();
        mDbHelper.close();

        UserFunctions userFunction = new UserFunctions();
        JSONObject json = userFunction.nomenclatorValabilities();
        try {
            if (json.getString(KEY_SUCCESS) != null) {
                String res = json.getString(KEY_SUCCESS);
                if (Integer.parseInt(res) == 1) {
                    // The array is read from the valabilities key and then reparsed as a JSONArray
                    // from its string form.
                    String response = json.getString("valabilities");
                    JSONArray valabilities = new JSONArray(response);
                    int len = valabilities.length();
                    for (int i = 0; i < len; i++) {
                        String valabilityData = valabilities.getString(i);
                        // Every one of the seven keys must be present; a single missing key throws
                        // JSONException, stops the loop and leaves the rows already inserted.
                        JSONObject valability = new JSONObject(valabilityData);
                        ContentValues valabilityInfo = new ContentValues();
                        valabilityInfo.put("valID", valability.getInt("id"));
                        valabilityInfo.put("timeUnit", valability.getString("time_unit"));
                        valabilityInfo.put("timeUnitType", valability.getString("time_unit_type"));
                        valabilityInfo.put("description_ro", valability.getString("description"));
                        valabilityInfo.put("description_en", valability.getString("description_en"));
                        valabilityInfo.put("flagRequired", valability.getString("flag_required"));
                        // The description keys map to description_ro and description_en, and the
                        // keys time_unit, time_unit_type and flag_required map to camel-case
                        // column names.
                        valabilityInfo.put("active", valability.getString("active"));

                        mDbHelper.open();
                        mDbHelper.addValability(valabilityInfo);
                        mDbHelper.close();
                    }
                    // Reached only after the loop completes; an empty array also gives 1.
                    responseCode = 1;
                } else {
                    responseCode = 0;
                }
            } else {
                responseCode = 0;
            }
        } catch (NullPointerException e) {
            // A null JSON response is caught here; the result stays 0, as it does after a JSON
            // error.
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mDbHelper.close();
        return responseCode;
    }

}
