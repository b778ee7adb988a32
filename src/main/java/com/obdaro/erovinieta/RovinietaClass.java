/*
 * Holds application-wide flags for connectivity, first open and push permission, which activities
 * and fragments read by casting the application context. Starts the push library when the process
 * is created.
 */
package com.obdaro.erovinieta;

import android.app.Application;

import com.urbanairship.AirshipConfigOptions;
import com.urbanairship.UAirship;

public class RovinietaClass extends Application {
	private boolean isConnected = true;
	public static DatabaseAdapter mDbHelper;
	private boolean isFirstOpen;
	public boolean isAllowPush = false;

	public boolean getConnected() {
		return isConnected;
	}

	public void setConnected(boolean connected) {
		this.isConnected = connected;
	}

	public boolean getIsFirstOpen() {
		return isFirstOpen;
	}

	public void setIsFirstOpen(boolean isFirstOpen) {
		this.isFirstOpen = isFirstOpen;
	}

	public void setIsAllowPush(boolean isAllowPush) {
		this.isAllowPush = isAllowPush;
	}

	public boolean getIsAllowedPush() {
		return isAllowPush;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Create AirshipConfigOptions
		AirshipConfigOptions options = AirshipConfigOptions
				.loadDefaultOptions(this);
		UAirship.takeOff(this, options);
		// These flags are not persisted, so each process start sets isFirstOpen to true and
		// isAllowPush back to false.
		isFirstOpen = true;
	}
}
