package com.obdaro.erovinieta;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.lang.reflect.Field;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import shopserver.ShopServer;

/**
 * Runs the app against the stand-in shop server at the apiURL system property, with the server's
 * data read afresh before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTestCase {
	static final String EMAIL = "demo@example.com";
	static final String PASSWORD = "demo1234";
	private static ShopServer server;

	Context context;

	@Before
	public void startServer() throws Exception {
		if (server == null)
			server = new ShopServer(URI.create(System.getProperty("apiURL")).getPort());
		server.load();
		context = RuntimeEnvironment.getApplication();
		// The broadcast manager is a process-wide singleton: drop the receivers of earlier tests.
		Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	/** Runs the main looper until the condition holds, while background tasks go on. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** Lets the running background tasks end, then runs what they posted. */
	static void settle() throws Exception {
		long end = System.currentTimeMillis() + 500;
		waitFor(() -> System.currentTimeMillis() > end);
	}

	/** Logs in through the server and stores the login as LoginActivity does. */
	String storeLogin() throws Exception {
		JSONObject json = new UserFunctions().loginUser(EMAIL, PASSWORD);
		ContentValues login = new ContentValues();
		login.put("token", json.getString("token"));
		login.put("email", EMAIL);
		DatabaseAdapter db = new DatabaseAdapter(context);
		db.open();
		db.addLogin(login);
		return json.getString("token");
	}

	/** Opens the dashboard after a login and waits for the first sync to fill the database. */
	ActivityController<DashboardActivity> openSyncedDashboard() throws Exception {
		storeLogin();
		Intent intent = new Intent(context, DashboardActivity.class).putExtra("FromLogin", true);
		ActivityController<DashboardActivity> dashboard = Robolectric.buildActivity(DashboardActivity.class, intent).setup();
		waitFor(this::synced);
		settle();
		return dashboard;
	}

	/** Whether the first sync has stored all the server holds for the demo user. */
	boolean synced() {
		return rows("eOrders") == 3 && rows("eVehicles") == 1 && rows("eProfiles") == 2 && rows("ePrices") == 8
				&& rows("eCountries") == 3 && rows("eCounties") == 4;
	}

	String token() {
		return value("SELECT token FROM eLogin");
	}

	/** An order placed on the server from elsewhere, sent as the app's initiate request. */
	void orderElsewhere(String categoryID, String priceID, String vehicleNo) {
		List<NameValuePair> order = new ArrayList<NameValuePair>();
		String[][] fields = { { "token", token() }, { "profileID", "1" }, { "categoryID", categoryID },
				{ "priceID", priceID }, { "startDate", "20-12-2026" }, { "vehicleNo", vehicleNo },
				{ "chasisNo", "" }, { "vehicleCountry", "1" } };
		for (String[] field : fields)
			order.add(new BasicNameValuePair(field[0], field[1]));
		new UserFunctions().initiateVignette(order);
	}

	/** The table's row count, or -1 while a sync drops and creates it again. */
	int rows(String table) {
		try {
			return Integer.parseInt(value("SELECT COUNT(*) FROM " + table));
		} catch (SQLiteException e) {
			return -1;
		}
	}

	/** The first column of the query's first row in the app's database. */
	String value(String sql) {
		SQLiteDatabase db = context.openOrCreateDatabase("erovinieta", 0, null);
		try {
			return DatabaseUtils.stringForQuery(db, sql, null);
		} finally {
			db.close();
		}
	}
}
