/*
 * Writes the last day of the current month, formatted as dd/MM/yyyy, through updateValid to the
 * record whose ID fetchValidID returns. It runs on a background thread, makes no network call and
 * reports 1 when it returns.
 */
package com.obdaro.erovinieta;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class NomenclatorUpdateValid extends AsyncTask<String, Void, Integer> {
    public static DatabaseAdapter mDbHelper;
    /**
     * Never changed anywhere, so the task reports 1 whenever doInBackground returns.
     */
    private int responseCode = 1;

    public NomenclatorUpdateValid(Context ctx) {
        mDbHelper = new DatabaseAdapter(ctx);
    }

    @SuppressLint("SimpleDateFormat")
    protected Integer doInBackground(String... args) {
        mDbHelper.open();
        Date nowDate = new Date();
        Date nextDate = getNextDate(nowDate);
        // SimpleDateFormat uses the default locale and time zone; the lint warning about that is
        // suppressed on the method.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        String endDate = sdf.format(nextDate);
        int iden = mDbHelper.fetchValidID();
        mDbHelper.open();
        mDbHelper.updateValid(endDate, iden);
        mDbHelper.close();
        return responseCode;
    }

    protected void onPostExecute(Integer return_value) {
    }

    /**
     * Moves the date to the last day of its month and keeps the time of day. A day in a 30-day
     * month becomes day 30; a day in February becomes day 28 or 29, depending on the year.
     */
    private static Date getNextDate(Date nowDate) {
        Calendar c = Calendar.getInstance();
        c.setTime(nowDate);

        // move to the last day of the current month
        c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
        return c.getTime();
    }

}
