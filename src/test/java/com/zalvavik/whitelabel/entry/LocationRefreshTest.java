/*
 * Checks that starting AppResumeLocationUpdateService gets one device fix through a bound
 * LocationService, stores it as the app's current location, and then stops itself. The test grants
 * fine location and turns the GPS provider on. It makes a LocationService instance answer bind
 * requests, starts the refresh service, and then simulates a single GPS fix.
 */
package com.zalvavik.whitelabel.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.service.AppResumeLocationUpdateService;
import com.zalvavik.whitelabel.service.location.LocationService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** The refresh service is started (as a location challenge does) and binds LocationService; the system's GPS gives one fix. */
public class LocationRefreshTest extends EntryTestCase {

	@Test
	public void refreshDeviceLocation() throws Exception {
		Application vApp = RuntimeEnvironment.getApplication();
		// Permission and an enabled GPS provider are set before either service is created.
		shadowOf(vApp).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager vManager = (LocationManager) vApp.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(vManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		LocationService vLocation = Robolectric.buildService(LocationService.class).create().get();
		Intent vBind = new Intent(vApp, LocationService.class);
		// Mapping this intent to vLocation's binder makes a bind to LocationService receive this
		// very instance.
		shadowOf(vApp).setComponentNameAndServiceForBindServiceForIntent(vBind, new ComponentName(vApp, LocationService.class), vLocation.onBind(vBind));

		ServiceController<AppResumeLocationUpdateService> vRefresh = Robolectric
				.buildService(AppResumeLocationUpdateService.class, new Intent(vApp, AppResumeLocationUpdateService.class)).create().startCommand(0, 1);
		// The fix is simulated only after this idle, once the start work has been processed.
		idle();
		Location vFix = new Location(LocationManager.GPS_PROVIDER);
		vFix.setLatitude(1.2966);
		vFix.setLongitude(103.7764);
		vFix.setAccuracy(8);
		// The shadow manager hands the fix to the listeners registered on it.
		shadowOf(vManager).simulateLocation(vFix);
		idle();

		// The 1e-9 tolerance allows only floating-point noise, so the stored location must carry
		// this fix's latitude.
		assertEquals(1.2966, App.getCurrentLocation().getLatitude(), 1e-9);
		// The service stopping itself shows that the one fix ended the refresh.
		assertTrue(shadowOf(vRefresh.get()).isStoppedBySelf());
	}
}
