/*
 * Holds a Context and uses it to reach system services and settings. It reads and sets whether the
 * GPS provider is enabled, and asks PowerManager to reboot the device.
 */
package com.jalsafen.perksecurity.adunblocker;

import android.annotation.TargetApi;
import android.content.Context;
import android.location.LocationManager;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

public class SystemCommands {
	
	Context context;

	public SystemCommands(Context context) {
		this.context = context;
	}

	/**
	 * Reports only whether the GPS provider is enabled; it does not tell whether a location fix
	 * exists.
	 */
	public boolean getGPS() {
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		
		return locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	@TargetApi(Build.VERSION_CODES.FROYO)
	public void setGPS(boolean value) {
		// Writing this secure setting needs the WRITE_SECURE_SETTINGS permission.
		Settings.Secure.setLocationProviderEnabled(context.getContentResolver(),
				LocationManager.GPS_PROVIDER, value);
	}

	@TargetApi(Build.VERSION_CODES.FROYO)
	public void reboot() {
		PowerManager pm = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);
		// PowerManager.reboot needs the REBOOT permission; a null reason is a normal restart.
		pm.reboot(null);

	}
}
