/*
 * Walks the order flow under Robolectric from the dashboard's order button through the profile and
 * vehicle forms, the summary and the payment page, each time building the next activity from the
 * intent the previous one started. Form checks are read from toasts and server effects from
 * UserFunctions calls. The payment page is replaced by a shadow that records the POST instead of
 * loading it.
 */
package com.obdaro.erovinieta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

public class OrderTest extends ShopTestCase {

	/** Records what the payment page is sent; the page itself is not loaded. */
	@Implements(WebView.class)
	public static class PostingWebView extends ShadowWebView {
		/**
		 * Hold the last postUrl arguments; data is decoded from the posted bytes so it can be
		 * compared as text.
		 */
		String url;
		String data;

		@Implementation
		protected void postUrl(String url, byte[] data) {
			this.url = url;
			this.data = new String(data);
		}
	}

	private static Intent started(Activity activity, Class<?> expected) throws Exception {
		// peek waits without consuming; the following get removes the intent, so a later call sees
		// the next one.
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return next;
	}

	private static void choose(Activity activity, int spinnerId, int position) throws Exception {
		((Spinner) activity.findViewById(spinnerId)).setSelection(position);
		settle();
	}

	private static String toastAfterClick(Activity activity, int buttonId) {
		activity.findViewById(buttonId).performClick();
		// Reads the latest toast of the whole test without waiting, so it suits only checks that
		// toast during the click itself; a click that shows none returns the previous message.
		return ShadowToast.getTextOfLatestToast();
	}

	private OrderVehicleActivity openVehicleForm(int vehicleID, boolean newVehicle) throws Exception {
		// profileID is an int extra and vehicleID an Integer, both read back with getIntExtra; -1
		// with newVehicle true opens the form without a stored vehicle.
		Intent intent = new Intent(context, OrderVehicleActivity.class).putExtra("profileID", 1)
				.putExtra("vehicleID", Integer.valueOf(vehicleID)).putExtra("newVehicle", newVehicle);
		OrderVehicleActivity form = Robolectric.buildActivity(OrderVehicleActivity.class, intent).setup().get();
		settle();
		return form;
	}

	@Test
	public void orderButtonActivatesPushOnceThenInforms() throws Exception {
		DashboardActivity dashboard = openSyncedDashboard().get();
		dashboard.findViewById(R.id.btnOrder).performClick();
		// The order button first asks through an alert; confirming it is what leads to the profile
		// form.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		started(dashboard, OrderProfileActivity.class);
		assertEquals("yes", value("SELECT apid FROM eLogin"));

		// A second tap, with apid already stored, still shows an alert and still reaches the
		// profile form.
		dashboard.findViewById(R.id.btnOrder).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		started(dashboard, OrderProfileActivity.class);
	}

	@Test
	public void profileAndVehicleAreRequired() throws Exception {
		openSyncedDashboard();
		OrderProfileActivity form = Robolectric.setupActivity(OrderProfileActivity.class);
		settle();
		assertEquals(context.getString(R.string.noProfileSelected), toastAfterClick(form, R.id.orderProfileButton));
		// Position 0 of each spinner is the prompt entry, so position 1 is the first stored
		// profile or vehicle, sent on as the int 1.
		choose(form, R.id.spinnerProfiles, 1);
		assertEquals(context.getString(R.string.noVechileSelected), toastAfterClick(form, R.id.orderProfileButton));
		choose(form, R.id.spinnerVehicles, 1);
		form.findViewById(R.id.orderProfileButton).performClick();
		Intent next = started(form, OrderVehicleActivity.class);
		assertEquals(1, next.getIntExtra("profileID", 0));
		assertEquals(1, next.getIntExtra("vehicleID", 0));
	}

	@Test
	public void storedVehicleReachesTheSummary() throws Exception {
		openSyncedDashboard();
		OrderVehicleActivity form = openVehicleForm(1, false);
		EditText plate = (EditText) form.findViewById(R.id.vehicleNo);
		// A stored vehicle fills the plate from the database and locks the field.
		assertEquals("CJ01ABC", plate.getText().toString());
		assertFalse(plate.isEnabled());
		Spinner periods = (Spinner) form.findViewById(R.id.periodSpinner);
		assertEquals(5, periods.getCount());
		assertEquals("30 days - 34.83 lei (7 EUR)", periods.getItemAtPosition(2).toString());
		assertEquals("12 months - 139.30 lei (28 EUR)", periods.getItemAtPosition(4).toString());

		choose(form, R.id.periodSpinner, 2);
		form.findViewById(R.id.buttonInitiate).performClick();
		Intent summary = started(form, SubmitOrderActivity.class);
		assertEquals("34.83", summary.getStringExtra("priceLei"));
		// The initiate request itself records an order on the server, raising the user's orders to
		// four before any payment.
		assertEquals(4, new UserFunctions().userOrders(token()).getJSONArray("orders").length());

		SubmitOrderActivity submit = Robolectric.buildActivity(SubmitOrderActivity.class, summary).setup().get();
		assertEquals("34.83 lei", ((TextView) submit.findViewById(R.id.totalHolder)).getText().toString());
		assertEquals("Passenger cars", ((TextView) submit.findViewById(R.id.categoryDescriptionHolder)).getText().toString());
		// Before the terms box is checked the click only toasts agreeTerms; once it is checked the
		// same click opens payment.
		assertEquals(context.getString(R.string.agreeTerms), toastAfterClick(submit, R.id.submitOrder));
		((CheckBox) submit.findViewById(R.id.approveCheckbox)).setChecked(true);
		submit.findViewById(R.id.submitOrder).performClick();
		Intent payment = started(submit, PaymentActivity.class);
		assertEquals("CJ01ABC", payment.getStringExtra("vehicleNo"));
	}

	@Test
	public void newVehicleFormChecksThenRecordsTheVehicle() throws Exception {
		openSyncedDashboard();
		OrderVehicleActivity form = openVehicleForm(-1, true);
		// Each click reports only the first missing field, in this order: category, period, plate,
		// chassis, country; filling one moves the message to the next.
		assertEquals(context.getString(R.string.vehicleCategoryRequired), toastAfterClick(form, R.id.buttonInitiate));
		choose(form, R.id.categorySpinner, 2);
		assertEquals(context.getString(R.string.vehiclePeriodRequired), toastAfterClick(form, R.id.buttonInitiate));
		choose(form, R.id.periodSpinner, 4);
		assertEquals(context.getString(R.string.vehicleNoRequired), toastAfterClick(form, R.id.buttonInitiate));
		((EditText) form.findViewById(R.id.vehicleNo)).setText("B77NEW");
		assertEquals(context.getString(R.string.vehicleChasisNoRequired), toastAfterClick(form, R.id.buttonInitiate));
		((EditText) form.findViewById(R.id.chasisNo)).setText("VF1AAAAA000000002");
		assertEquals(context.getString(R.string.vehicleCountryRequired), toastAfterClick(form, R.id.buttonInitiate));
		choose(form, R.id.spinnerCountries, 2);
		form.findViewById(R.id.buttonInitiate).performClick();
		Intent summary = started(form, SubmitOrderActivity.class);
		// Country position 2 is sent as the id string 2, and the server then counts two vehicles
		// for the user.
		assertEquals("2", summary.getStringExtra("vehicleCountry"));
		assertEquals(2, new UserFunctions().userVechiles(token()).getInt("count"));
	}

	@Test
	public void refusedOrderStaysOnTheForm() throws Exception {
		openSyncedDashboard();
		// Deleting profile 1 on the server while its local row stays makes the initiate request
		// refused.
		new UserFunctions().deleteProfile(token(), "1");
		OrderVehicleActivity form = openVehicleForm(1, false);
		choose(form, R.id.periodSpinner, 1);
		form.findViewById(R.id.buttonInitiate).performClick();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(context.getString(R.string.errorInitiate), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(form).getNextStartedActivity());
	}

	@Test
	public void startDateStaysWithinThirtyDays() throws Exception {
		openSyncedDashboard();
		OrderVehicleActivity form = openVehicleForm(1, false);
		TextView startDate = (TextView) form.findViewById(R.id.startDate);
		String today = startDate.getText().toString();
		startDate.performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar day = Calendar.getInstance();
		// 45 days ahead is past the allowed window, so confirming it leaves the shown date
		// unchanged.
		day.add(Calendar.DAY_OF_MONTH, 45);
		dialog.getDatePicker().updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals(today, startDate.getText().toString());

		startDate.performClick();
		// Going back 35 days gives today plus 10, inside the window; the field then shows
		// day-month-year with no zero padding and a trailing space, the month being Calendar's
		// zero-based value plus one.
		day.add(Calendar.DAY_OF_MONTH, -35);
		dialog.getDatePicker().updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals(day.get(Calendar.DAY_OF_MONTH) + "-" + (day.get(Calendar.MONTH) + 1) + "-" + day.get(Calendar.YEAR) + " ",
				startDate.getText().toString());
	}

	@Test
	@Config(shadows = PostingWebView.class)
	public void paymentPostsTheOrderAndLandsOnOrders() throws Exception {
		openSyncedDashboard();
		// Extras are given as strings here, as InitiateTask passes them, and startDate keeps its
		// trailing space.
		Intent order = new Intent(context, PaymentActivity.class).putExtra("userToken", "t1")
				.putExtra("profileID", "1").putExtra("categoryID", "1").putExtra("priceID", "2")
				.putExtra("startDate", "20-12-2026 ").putExtra("vehicleNo", "CJ01ABC")
				.putExtra("chasisNo", "").putExtra("vehicleCountry", "1");
		PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, order).setup().get();
		PostingWebView page = Shadow.extract(payment.findViewById(R.id.webpay));
		assertEquals("https://www.payportal.example/en/apps/payment", page.url);
		// The posted body is the extras in a fixed order, URL-encoded so the space becomes +,
		// followed by device and tag fields the activity adds itself.
		assertEquals("token=t1&profileID=1&categoryID=1&priceID=2&startDate=20-12-2026+&vehicleNo=CJ01ABC"
				+ "&chasisNo=&vehicleCountry=1&device=android&tag=emission", page.data);

		WebView view = (WebView) payment.findViewById(R.id.webpay);
		// Loading the failed result address counts as a declined order: it toasts orderDeclined
		// and returns to the dashboard with newOrder set.
		page.getWebViewClient().onLoadResource(view, "https://www.payportal.example/mobile/failed");
		assertEquals(context.getString(R.string.orderDeclined), ShadowToast.getTextOfLatestToast());
		Intent dashboard = started(payment, DashboardActivity.class);
		assertTrue(dashboard.getBooleanExtra("newOrder", false));
		DashboardActivity orders = Robolectric.buildActivity(DashboardActivity.class, dashboard).setup().get();
		// newOrder makes the dashboard open on tab 1, the orders list.
		assertEquals(1, orders.getActionBar().getSelectedNavigationIndex());

		// A pending result address is taken as a placed order and also returns to the dashboard.
		page.getWebViewClient().onLoadResource(view, "https://www.payportal.example/mobile/pending?id=4");
		assertEquals(context.getString(R.string.orderPlaced), ShadowToast.getTextOfLatestToast());
		started(payment, DashboardActivity.class);
	}
}
