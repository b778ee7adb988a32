/*
 * Turns the push SDK's three actions into app behaviour and ignores any other action.
 * LocalBroadcastManager delivers the two in-app intents only inside this process, to receivers
 * registered with it.
 */
package com.obdaro.erovinieta;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.urbanairship.push.PushManager;

/**
 * Receives the push SDK's intents and passes them on inside the app: a finished registration as
 * "apiIdReceived", an order push as "pushReceived" with the extras DashboardActivity reads. A
 * tapped notification opens the dashboard on the orders tab.
 */
public class IntentReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		LocalBroadcastManager localBroadcast = LocalBroadcastManager.getInstance(context);
		if (PushManager.ACTION_REGISTRATION_FINISHED.equals(intent.getAction())) {
			localBroadcast.sendBroadcast(new Intent("apiIdReceived"));
		} else if (PushManager.ACTION_PUSH_RECEIVED.equals(intent.getAction())) {
			Intent push = new Intent("pushReceived");
			push.putExtra("orderID", intent.getStringExtra("orderID"));
			// parseBoolean yields true only for the text true in any letter case; a missing or any
			// other value gives false.
			push.putExtra("isUpdate", Boolean.parseBoolean(intent.getStringExtra("isUpdate")));
			push.putExtra("orderSerie", intent.getStringExtra("orderSerie"));
			push.putExtra("orderStatus", intent.getStringExtra("orderStatus"));
			localBroadcast.sendBroadcast(push);
		} else if (PushManager.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			Intent dash = new Intent(context, DashboardActivity.class);
			// A receiver's context is not an activity, so NEW_TASK is needed to start one from
			// here; CLEAR_TASK drops whatever screens the task held.
			dash.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			dash.putExtra("FromPush", true);
			context.startActivity(dash);
		}
	}
}
