package com.obdaro.erovinieta;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.content.Intent;
import android.support.v4.app.ListFragment;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

public class DashboardTest extends ShopTestCase {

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
		orderElsewhere("2", "6", "B99XYZ");

		dashboard.onOptionsItemSelected(new RoboMenuItem(R.id.btn_reload));
		waitFor(() -> rows("eOrders") == 4 && rows("eVehicles") == 2);
		settle();
		assertEquals(2, vehicles.getCount());
		assertEquals(4, showTab(dashboard, 1).getCount());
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
		assertEquals(0, rows("eLogin") + rows("eOrders") + rows("eVehicles") + rows("eProfiles"));
	}
}
