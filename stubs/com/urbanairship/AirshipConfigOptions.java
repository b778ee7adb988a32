/*
 * Stand-in for the Urban Airship push SDK's options (see UAirship): the app only loads and passes
 * them on.
 */
package com.urbanairship;

import android.content.Context;

public class AirshipConfigOptions {

	public static AirshipConfigOptions loadDefaultOptions(Context context) {
		return new AirshipConfigOptions();
	}
}
