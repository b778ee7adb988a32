/*
 * Stand-in for the Urban Airship push SDK's push manager (see UAirship). enablePush registers at
 * once with a new APID and hands the app's intent receiver the registration-finished intent; no
 * push service is reached, so pushes come only from intents sent to that receiver.
 */
package com.urbanairship.push;

import android.content.Context;
import android.content.Intent;

import com.urbanairship.UAirship;

import java.util.UUID;

public class PushManager {
	public static final String ACTION_REGISTRATION_FINISHED = "com.urbanairship.push.REGISTRATION_FINISHED";
	public static final String ACTION_PUSH_RECEIVED = "com.urbanairship.push.PUSH_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "com.urbanairship.push.NOTIFICATION_OPENED";

	private static final PushManager shared = new PushManager();
	private Class<?> intentReceiver;
	private String apid;

	public static PushManager shared() {
		return shared;
	}

	public void setIntentReceiver(Class<?> intentReceiver) {
		this.intentReceiver = intentReceiver;
	}

	public String getAPID() {
		return apid;
	}

	public static void enablePush() {
		shared.apid = UUID.randomUUID().toString();
		Context context = UAirship.shared().getApplicationContext();
		Intent registered = new Intent(ACTION_REGISTRATION_FINISHED);
		registered.setClass(context, shared.intentReceiver);
		context.sendBroadcast(registered);
	}

	public static void disablePush() {
		shared.apid = null;
	}
}
