/*
 * Drives DashboardActivity under Robolectric from the data openSyncedDashboard leaves, checking
 * the tab lists, reload, logout and navigation. Tab contents are read from real list rows after
 * forcing a layout, and background work is awaited with waitFor and settle before asserting.
 */
package com.obdaro.erovinieta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.ListFragment;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class DashboardTest extends ShopTestCase {

	/**
	 * Selects a tab through the action bar, then finds its page by the tag FragmentPagerAdapter
	 * gives it: android:switcher:, the pager id and the position. Measuring and laying out with a
	 * 4000-pixel height makes the ListView create a child view for every row, so getChildAt can
	 * reach rows it would otherwise not create.
	 */
	static ListView showTab(DashboardActivity dashboard, int position) throws Exception {
		ActionBar bar = dashboard.getActionBar();
		bar.selectTab(bar.getTabAt(position));
		settle();
		ListFragment page = (ListFragment) dashboard.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
		ListView list = page.getListView();
		list.measure(0, 0);
		list.layout(0, 0, 480, 4000);
		return list;
	}

	/**
	 * row is a child index, which equals the adapter position only because showTab lays the list
	 * out from its top.
	 */
	static String rowText(ListView list, int row, int viewId) {
		return ((TextView) list.getChildAt(row).findViewById(viewId)).getText().toString();
	}

	@Test
	public void tabsShowTheirRows() throws Exception {
		DashboardActivity dashboard = openSyncedDashboard().get();
		assertEquals(4, dashboard.getActionBar().getTabCount());

		ListView orders = showTab(dashboard, 1);
		assertEquals(3, orders.getCount());
		assertEquals("Order #3", rowText(orders, 0, R.id.orderID));
		assertEquals("Rejected", rowText(orders, 0, R.id.orderStatus));
		assertEquals("Issued", rowText(orders, 2, R.id.orderStatus));

		ListView profiles = showTab(dashboard, 2);
		assertEquals(2, profiles.getCount());
		assertEquals("Ion Popescu", rowText(profiles, 0, R.id.profileRowName));
		assertEquals("Str. Lunga 1, Cluj-Napoca, Cluj, Romania", rowText(profiles, 0, R.id.profileAddress));

		ListView vehicles = showTab(dashboard, 3);
		assertEquals(1, vehicles.getCount());
		assertEquals("A", rowText(vehicles, 0, R.id.categoryName));
	}

	@Test
	public void reloadReadsTheServerAgain() throws Exception {
		DashboardActivity dashboard = openSyncedDashboard().get();
		ListView vehicles = showTab(dashboard, 3);
		// The vehicles list is kept from before the reload, so the later count shows that the open
		// page refreshes in place.
		orderElsewhere("2", "6", "B99XYZ");

		dashboard.onOptionsItemSelected(new RoboMenuItem(R.id.btn_reload));
		// Waits until the local tables hold the new order and vehicle, then settles so the lists
		// redraw before counting.
		waitFor(() -> rows("eOrders") == 4 && rows("eVehicles") == 2);
		settle();
		assertEquals(2, vehicles.getCount());
		assertEquals(4, showTab(dashboard, 1).getCount());
	}

	@Test
	public void failedReloadLeavesNoDialogOpen() throws Exception {
		DashboardActivity dashboard = openSyncedDashboard().get();
		SQLiteDatabase db = context.openOrCreateDatabase("erovinieta", 0, null);
		// Replacing the stored token makes the reload's server calls fail.
		db.execSQL("UPDATE eLogin SET token = ?", new Object[] { "expired" });
		db.close();

		dashboard.onOptionsItemSelected(new RoboMenuItem(R.id.btn_reload));
		// The reload's failures show three toasts; a separate OrdersTask with its second argument
		// true must add a fourth, errorUpdatingOrders, and every dialog shown on the way must be
		// closed afterwards.
		waitFor(() -> ShadowToast.shownToastCount() == 3);
		new OrdersTask(dashboard, true).execute();
		waitFor(() -> ShadowToast.shownToastCount() == 4);
		assertEquals(context.getString(R.string.errorUpdatingOrders), ShadowToast.getTextOfLatestToast());
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			assertFalse(dialog.isShowing());
	}

	/** Each reference list download, with the server's address answering nothing. */
	@Test
	public void failedReferenceDownloadsReportFailure() throws Exception {
		DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).get();
		// apiURL is static, so it is changed by reflection and restored in finally; otherwise
		// every later test in the same process would use the wrong address.
		Field apiURL = UserFunctions.class.getDeclaredField("apiURL");
		apiURL.setAccessible(true);
		String api = (String) apiURL.get(null);
		// Replacing /get with /missing changes only the path, so no call gets a usable reply,
		// JSONParser returns null and each task must return 0.
		apiURL.set(null, api.replace("/get", "/missing"));
		try {
			assertEquals(0, (int) new NomenclatorTariTask(dashboard).execute().get());
			assertEquals(0, (int) new NomenclatorJudeteTask(dashboard).execute().get());
			assertEquals(0, (int) new NomenclatorCategoriesTask(context).execute().get());
			assertEquals(0, (int) new NomenclatorValuteTask(context).execute().get());
			assertEquals(0, (int) new NomenclatorValabilitatiTask(context).execute().get());
			assertEquals(0, (int) new NomenclatorPreturiTask(context).execute().get());
		} finally {
			apiURL.set(null, api);
		}
	}

	@Test
	public void withoutLoginOpensLogin() throws Exception {
		// No login is stored, so setup alone must start LoginActivity and finish the dashboard.
		DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
		assertEquals(LoginActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
		assertTrue(dashboard.isFinishing());
		settle();
	}

	@Test
	public void aboutOpensAndBackReturns() throws Exception {
		DashboardActivity dashboard = openSyncedDashboard().get();
		dashboard.onOptionsItemSelected(new RoboMenuItem(R.id.btn_about_us_mobi));
		Intent about = shadowOf(dashboard).getNextStartedActivity();
		assertEquals(AboutMobiActivity.class.getName(), about.getComponent().getClassName());

		AboutMobiActivity aboutActivity = Robolectric.buildActivity(AboutMobiActivity.class, about).setup().get();
		aboutActivity.onBackPressed();
		Intent back = shadowOf(aboutActivity).getNextStartedActivity();
		assertEquals(DashboardActivity.class.getName(), back.getComponent().getClassName());
	}

	@Test
	public void logoutClearsTheUserAndShowsLogin() throws Exception {
		ActivityController<DashboardActivity> controller = openSyncedDashboard();
		DashboardActivity dashboard = controller.get();
		dashboard.onOptionsItemSelected(new RoboMenuItem(R.id.btn_logout));
		assertEquals(LoginActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
		// The four row counts are summed, so any leftover row in login, orders, vehicles or
		// profiles fails the test.
		assertEquals(0, rows("eLogin") + rows("eOrders") + rows("eVehicles") + rows("eProfiles"));
	}
}
