package com.obdaro.erovinieta;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.urbanairship.push.PushManager;

/**
 * Receives the push SDK's intents and passes them on inside the app: a finished registration as
 * "apiIdReceived", an order push as "pushReceived" with the extras DashboardActivity reads.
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
			push.putExtra("isUpdate", Boolean.parseBoolean(intent.getStringExtra("isUpdate")));
			push.putExtra("orderSerie", intent.getStringExtra("orderSerie"));
			push.putExtra("orderStatus", intent.getStringExtra("orderStatus"));
			localBroadcast.sendBroadcast(push);
		}
	}
}
