/*
 * Stand-in for the Urban Airship push SDK, which no registry serves in the form this app calls:
 * only the members the app uses, enough for its code to run. It talks to no push service.
 */
package com.urbanairship;

import android.app.Application;
import android.content.Context;

import com.urbanairship.analytics.Analytics;

public class UAirship {
	private static UAirship shared;
	private final Context applicationContext;
	private final AirshipConfigOptions options;
	private final Analytics analytics = new Analytics();

	private UAirship(Application application, AirshipConfigOptions options) {
		this.applicationContext = application.getApplicationContext();
		this.options = options;
	}

	public static void takeOff(Application application, AirshipConfigOptions options) {
		shared = new UAirship(application, options);
	}

	public static UAirship shared() {
		return shared;
	}

	public Context getApplicationContext() {
		return applicationContext;
	}

	public AirshipConfigOptions getAirshipConfigOptions() {
		return options;
	}

	public Analytics getAnalytics() {
		return analytics;
	}
}
