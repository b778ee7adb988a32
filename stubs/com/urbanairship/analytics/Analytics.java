/*
 * Stand-in for the Urban Airship push SDK's analytics (see UAirship): it records nothing.
 */
package com.urbanairship.analytics;

import android.app.Activity;

public class Analytics {

	public void activityStarted(Activity activity) {
	}

	public void activityStopped(Activity activity) {
	}
}
