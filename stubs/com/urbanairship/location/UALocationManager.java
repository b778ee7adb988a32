/*
 * Stand-in for the Urban Airship push SDK's location manager (see UAirship): it sends no location
 * intents.
 */
package com.urbanairship.location;

public class UALocationManager {
	private static final UALocationManager shared = new UALocationManager();

	public static UALocationManager shared() {
		return shared;
	}

	public void setIntentReceiver(Class<?> intentReceiver) {
	}
}
