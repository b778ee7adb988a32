package com.obdaro.erovinieta;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import com.urbanairship.push.PushManager;

public class PushTest extends ShopTestCase {

	/** A push as the push SDK hands it to the app's receiver. */
	private void push(String orderID, String isUpdate, String serie, String status) {
		Intent push = new Intent(PushManager.ACTION_PUSH_RECEIVED).setClass(context, IntentReceiver.class)
				.putExtra("orderID", orderID).putExtra("isUpdate", isUpdate)
				.putExtra("orderSerie", serie).putExtra("orderStatus", status);
		context.sendBroadcast(push);
	}

	@Test
	public void statusUpdateChangesTheOrder() throws Exception {
		DashboardActivity dashboard = openSyncedDashboard().get();
		DashboardTest.showTab(dashboard, 3);
		// The pager's scroll ends as drawing would end it on a device, and the My vignettes page
		// loses its view.
		ViewPager pager = (ViewPager) dashboard.findViewById(R.id.pager);
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		pager.computeScroll();
		pager.computeScroll();
		push("2", "true", "A1000002", "15");
		waitFor(() -> "15".equals(value("SELECT status FROM eOrders WHERE oID = 2")));
		settle();
		ListView orders = DashboardTest.showTab(dashboard, 1);
		assertEquals("Issued", DashboardTest.rowText(orders, 1, R.id.orderStatus));
		assertEquals("Series : A1000002", DashboardTest.rowText(orders, 1, R.id.serie));
	}

	@Test
	public void newOrderPushFetchesTheOrder() throws Exception {
		DashboardActivity dashboard = openSyncedDashboard().get();
		orderElsewhere("1", "1", "CJ01ABC");

		push("99", "false", null, null);
		settle();
		assertEquals(3, rows("eOrders"));

		push("4", "false", null, null);
		waitFor(() -> rows("eOrders") == 4);
		settle();
		ListView orders = DashboardTest.showTab(dashboard, 1);
		assertEquals(4, orders.getCount());
		assertEquals("Order #4", DashboardTest.rowText(orders, 0, R.id.orderID));
		assertEquals("Not paid", DashboardTest.rowText(orders, 0, R.id.orderStatus));
	}

	@Test
	public void pushReachesOnlyTheOpenDashboard() throws Exception {
		ActivityController<DashboardActivity> first = openSyncedDashboard();
		first.get().onOptionsItemSelected(new RoboMenuItem(R.id.btn_about_us_mobi));
		Intent about = shadowOf(first.get()).getNextStartedActivity();
		first.pause().stop().destroy();
		AboutMobiActivity aboutActivity = Robolectric.buildActivity(AboutMobiActivity.class, about).setup().get();
		aboutActivity.onBackPressed();
		Robolectric.buildActivity(DashboardActivity.class, shadowOf(aboutActivity).getNextStartedActivity()).setup();
		waitFor(this::synced);
		settle();

		orderElsewhere("1", "1", "CJ01ABC");
		push("4", "false", null, null);
		waitFor(() -> rows("eOrders") >= 4);
		settle();
		assertEquals(4, rows("eOrders"));
	}

	@Test
	public void openedNotificationShowsTheOrders() throws Exception {
		storeLogin();
		context.sendBroadcast(new Intent(PushManager.ACTION_NOTIFICATION_OPENED).setClass(context, IntentReceiver.class));
		settle();
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("FromPush", false));
		DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, next).setup().get();
		assertEquals(1, dashboard.getActionBar().getSelectedNavigationIndex());
	}
}
