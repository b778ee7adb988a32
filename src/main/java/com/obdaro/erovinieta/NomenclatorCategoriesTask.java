/*
 * Refreshes the stored category list on a background thread. It empties the categories table,
 * fetches the list through UserFunctions, turns each JSON entry into a ContentValues row with
 * Romanian and English name and description columns, and inserts it. The Integer result is 1 only
 * when the server sent success 1 and every entry was inserted; otherwise it is 0.
 */
package com.obdaro.erovinieta;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NomenclatorCategoriesTask extends AsyncTask<String, Void, Integer> {
    /**
     * Static, so all instances share one adapter, and each constructor replaces it with one built
     * on its own context.
     */
    public static DatabaseAdapter mDbHelper;
    private static String KEY_SUCCESS = "success";
    private int responseCode = 0;

    public NomenclatorCategoriesTask(Context ctx) {
        mDbHelper = new DatabaseAdapter(ctx);
    }

    protected Integer doInBackground(String... args) {
        mDbHelper.open();
        // The table is emptied before the network call, so a failed fetch or a success value other
        // than 1 leaves no categories stored.
        mDbHelper.clearCategories();
        mDbHelper.close();

        UserFunctions userFunction = new UserFunctions();
        JSONObject json = userFunction.nomenclatorCategories();
        try {
            if (json.getString(KEY_SUCCESS) != null) {
                String res = json.getString(KEY_SUCCESS);
                if (Integer.parseInt(res) == 1) {
                    String response = json.getString("categories");
                    JSONArray categories = new JSONArray(response);
                    int len = categories.length();
                    // Each element is read as a string and reparsed into a JSONObject; an element
                    // missing any of the five keys throws JSONException and ends the loop, with
                    // the earlier rows already inserted.
                    for (int i = 0; i < len; i++) {
                        String categoriesData = categories.getString(i);
                        JSONObject category = new JSONObject(categoriesData);
                        ContentValues categoryInfo = new ContentValues();
                        categoryInfo.put("categID", category.getInt("id"));
                        categoryInfo.put("categName_ro", category.getString("name"));
                        categoryInfo.put("categName_en", category.getString("name_en"));
                        categoryInfo.put("categDesc_ro", category.getString("description"));
                        categoryInfo.put("categDesc_en", category.getString("description_en"));

                        mDbHelper.open();
                        mDbHelper.addCategory(categoryInfo);
                        mDbHelper.close();
                    }
                    // Reached only after the whole array was stored.
                    responseCode = 1;
                } else {
                    responseCode = 0;
                }
            } else {
                responseCode = 0;
            }
        } catch (NullPointerException e) {
            // A null response lands here as a NullPointerException, and a missing key as a
            // JSONException; in both cases responseCode keeps its initial 0.
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mDbHelper.close();
        return responseCode;
    }
}
