/*
 * Fragment with an order button that allows ordering only when the device is connected and the
 * user's push ID is registered. onCreateView registers a receiver for APID_REGISTER_NOTIFICATION
 * and captures the connectivity flag, and onDestroyView unregisters it. When the stored isSetAPID
 * value is "yes", pressing the button opens an info dialog that leads to OrderProfileActivity.
 * Otherwise a dialog offers to turn push on: it marks push as allowed in the application, shows a
 * progress dialog and re-enables push. When the notification arrives, the receiver starts a
 * RegisterAPID task, and that task's success path continues to ordering.
 */
package com.obdaro.erovinieta;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.urbanairship.AirshipConfigOptions;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushManager;

public class TopOrderFragment extends Fragment implements View.OnClickListener {
	/**
	 * Read once in onCreateView, so a change in connectivity is seen only when the view is created
	 * again.
	 */
	private boolean isConnect;
	public static DatabaseAdapter mDbHelper;
	AirshipConfigOptions options;
	public ProgressDialog progressDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Registered with each view creation and unregistered in onDestroyView, so the two calls
		// must stay paired.
		IntentFilter filter = new IntentFilter("APID_REGISTER_NOTIFICATION");
		getActivity().registerReceiver(myApidRegisterReceiver, filter);
		View rootView = inflater.inflate(R.layout.fragment_order, container,
				false);
		Button b = (Button) rootView.findViewById(R.id.btnOrder);
		b.setOnClickListener(this);

		// Reference Airship library
		options = UAirship.shared().getAirshipConfigOptions();

		// The container must be non-null here, because its context is used to reach the
		// application.
		isConnect = ((RovinietaClass) container.getContext()
				.getApplicationContext()).getConnected();
		return rootView;
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("InflateParams")
	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.btnOrder:
			// A new adapter is created on each press and stored in the static field.
			mDbHelper = new DatabaseAdapter(v.getContext());
			mDbHelper.open();
			String userToken = mDbHelper.getToken();
			mDbHelper.close();

			mDbHelper.open();
			// Only "yes", ignoring case, counts as registered. The returned string must be
			// non-null, or equalsIgnoreCase below throws.
			String setAPID = mDbHelper.isSetAPID(userToken);
			mDbHelper.close();

			// The offline check comes first, so neither dialog opens without a connection.
			if (!isConnect) {
				CharSequence error = getResources().getText(R.string.nointernet);
				Toast.makeText(v.getContext(), error, Toast.LENGTH_LONG).show();
			} else {
				if (setAPID.equalsIgnoreCase("yes")) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							getActivity())
							.setTitle(
									getResources()
											.getText(R.string.orderDialog0))
							.setMessage(
									getResources().getText(
											R.string.orderDialog1)
											+ "\n\n"
											+ getResources().getText(
													R.string.orderDialog2)
											+ "\n\n"
											+ getResources().getText(
													R.string.orderDialog3)
											+ "\n\n")
							.setPositiveButton(
									getResources().getText(
											R.string.buttonGotIt),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											Intent dash = new Intent(v
													.getContext(),
													OrderProfileActivity.class);
											dash.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
													| Intent.FLAG_ACTIVITY_CLEAR_TASK);
											startActivity(dash);
											((Activity) v.getContext())
													.finish();
										}
									})
							.setNegativeButton(
									getResources().getText(
											R.string.buttonCancel),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											// do nothing
										}
									});
					// The message view is looked up after show(), once the dialog has built its
					// views, and the size 13 applies to the whole combined message.
					AlertDialog alertShow = builder.show();
					// Set message font size
					TextView messageText = (TextView) alertShow
							.findViewById(android.R.id.message);
					messageText.setTextSize(13);
				} else {
					LayoutInflater li = LayoutInflater.from(v.getContext());
					View promptView = li
							.inflate(R.layout.activate_push, null);
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
							v.getContext());

					alertDialogBuilder.setView(promptView);

					alertDialogBuilder
							.setCancelable(false)
							.setPositiveButton(
									getResources().getText(
											R.string.activatePushNow),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											// Push is turned off here and back on at the end of
											// this handler. Nothing in this class dismisses the
											// progress dialog; RegisterAPID's success path
											// finishes the activity instead.
											PushManager.disablePush();
											dialog.cancel();
											((RovinietaClass) v.getContext()
													.getApplicationContext())
													.setIsAllowPush(true);

											progressDialog = new ProgressDialog(
													v.getContext());
											progressDialog
													.setMessage(getResources()
															.getText(
																	R.string.activatingAPID));
											progressDialog
													.setCancelable(false);
											progressDialog.show();

											PushManager.enablePush();
										}
									}).setNegativeButton(
									getResources().getText(
											R.string.buttonCancel),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											dialog.cancel();
										}
									});
					AlertDialog alertD = alertDialogBuilder.create();
					alertD.show();
				}
			}
			break;
		}
	}

	/** Return object if non-null, else default */
	public static <T> T replaceIfNull(T objectToCheck, T defaultValue) {
		// For example, replaceIfNull(null, "x") returns "x", and replaceIfNull("a", "x") returns
		// "a".
		return objectToCheck != null ? objectToCheck : defaultValue;
	}

	private BroadcastReceiver myApidRegisterReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			// The APID is read from the push manager at the moment the notification is received.
			String apid = PushManager.shared().getAPID();
			Runnable runnableRegID = new Runnable() {
				@Override
				public void run() {
					// getActivity() is evaluated when the new thread runs, so the fragment must
					// still be attached at that point.
					RegisterAPID regApid = new RegisterAPID(getActivity(), apid);
					regApid.execute();
				}
			};
			new Thread(runnableRegID).start();
		}
	};
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Must match the registration in onCreateView, since unregistering a receiver that is not
		// registered throws.
		getActivity().unregisterReceiver(myApidRegisterReceiver);
	}
}
