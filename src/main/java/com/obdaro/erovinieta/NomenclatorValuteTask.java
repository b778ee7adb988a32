/*
 * Replaces the stored exchange values on a background thread. It clears the table, fetches the
 * exchange array through UserFunctions and inserts each entry as a valID, valPrice and valName
 * row. The result is 1 when success was 1 and every entry was stored, and 0 otherwise.
 */
package com.obdaro.erovinieta;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NomenclatorValuteTask extends AsyncTask<String, Void, Integer> {
    /**
     * Shared by all instances, because it is static; each constructor assigns a fresh adapter.
     */
    public static DatabaseAdapter mDbHelper;
    private static String KEY_SUCCESS = "success";
    private int responseCode = 0;

    public NomenclatorValuteTask(Context ctx) {
        mDbHelper = new DatabaseAdapter(ctx);
    }

    protected Integer doInBackground(String... args) {
        mDbHelper.open();
        UserFunctions userFunction = new UserFunctions();
        // Emptied before the request, so a failed download leaves no exchange values stored.
        mDbHelper.clearValute();
        mDbHelper.close();

        JSONObject json = userFunction.nomenclatorValute();
        try {
            if (json.getString(KEY_SUCCESS) != null) {
                String res = json.getString(KEY_SUCCESS);
                if (Integer.parseInt(res) == 1) {
                    // The entries come from the exchange key, not from a key named after the
                    // table.
                    String response = json.getString("exchange");
                    JSONArray valute = new JSONArray(response);
                    int len = valute.length();
                    for (int i = 0; i < len; i++) {
                        String valuteData = valute.getString(i);
                        JSONObject valuta = new JSONObject(valuteData);
                        ContentValues ValutaInfo = new ContentValues();
                        ValutaInfo.put("valID", valuta.getInt("id"));
                        // The JSON keys valoare and valuta fill valPrice and valName as strings;
                        // only id is read as an integer.
                        ValutaInfo.put("valPrice", valuta.getString("valoare"));
                        ValutaInfo.put("valName", valuta.getString("valuta"));
                        mDbHelper.open();
                        mDbHelper.addValuta(ValutaInfo);
                        mDbHelper.close();
                    }
                    // Set only after every entry was inserted.
                    responseCode = 1;
                } else {
                    responseCode = 0;
                }
            } else {
                responseCode = 0;
            }
        } catch (NullPointerException e) {
            // A null response raises NullPointerException here; responseCode stays at its initial
            // 0.
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mDbHelper.close();
        return responseCode;
    }

}
