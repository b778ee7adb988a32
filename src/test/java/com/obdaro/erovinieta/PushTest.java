package com.obdaro.erovinieta;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;


import org.junit.Test;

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
		DashboardTest.showTab(dashboard, 1);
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
}
