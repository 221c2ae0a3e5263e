/*
 * Long-running service that reads the device location through the platform LocationManager and
 * hands each fix to one LocationListener. requestSingleUpdate asks for one fix, setUpdatesActive
 * switches repeated updates on or off. A fix less accurate than WEAK_SIGNAL_ACCURACY metres is
 * reported as a weak signal. Without a location permission or an enabled provider, a single
 * update request answers with a null location at once. Its base shows the Google Play services
 * error screen when the service starts on a device without them.
 */
package com.zalvavik.whitelabel.service.location;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.gtbase.googleplayservices.GTGooglePlayServicesService;

public class LocationService extends GTGooglePlayServicesService
{
    /**
     * Repeated updates come at most once a minute and only after a move of 10 metres.
     */
    private static final long UPDATE_INTERVAL = 60 * 1000;
    private static final float UPDATE_DISTANCE = 10;
    private static final float WEAK_SIGNAL_ACCURACY = 100;

    private final IBinder mBinder = new LocationServiceBinder();
    private LocationManager mLocationManager;
    private LocationListener mListener;

    public class LocationServiceBinder extends Binder
    {
        public LocationService getService()
        {
            return LocationService.this;
        }
    }

    /**
     * The platform listener; the provider callbacks must be implemented on API levels before 30.
     */
    private final android.location.LocationListener mPlatformListener = new android.location.LocationListener()
    {
        @Override
        public void onLocationChanged(Location location)
        {
            deliver(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras)
        {
        }

        @Override
        public void onProviderEnabled(String provider)
        {
        }

        @Override
        public void onProviderDisabled(String provider)
        {
            if (mListener != null)
                mListener.onWeakSignal(true);
        }
    };

    /**
     * @return true if the device has GPS or network location switched on
     */
    public static boolean isLocationServicesOn()
    {
        LocationManager manager = (LocationManager) App.getContext().getSystemService(Context.LOCATION_SERVICE);
        return manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return mBinder;
    }

    @Override
    public void onDestroy()
    {
        setUpdatesActive(false);
        super.onDestroy();
    }

    /**
     * A null listener stops the callbacks; updates already requested keep running.
     */
    public void setListener(LocationListener listener)
    {
        mListener = listener;
    }

    public void requestSingleUpdate()
    {
        String provider = getPermittedProvider();
        if (provider == null)
        {
            deliver(null);
            return;
        }
        mLocationManager.requestSingleUpdate(provider, mPlatformListener, Looper.getMainLooper());
    }

    /**
     * Earlier requests, a pending single update included, are always removed first, so activating
     * twice does not double the updates.
     */
    public void setUpdatesActive(boolean active)
    {
        mLocationManager.removeUpdates(mPlatformListener);
        String provider = active ? getPermittedProvider() : null;
        if (provider != null)
        {
            mLocationManager.requestLocationUpdates(provider, UPDATE_INTERVAL, UPDATE_DISTANCE, mPlatformListener);
        }
    }

    /**
     * GPS needs the fine location permission, the network provider either of the two.
     */
    private String getPermittedProvider()
    {
        boolean fine = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        boolean coarse = fine || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;

        if (fine && mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
            return LocationManager.GPS_PROVIDER;
        if (coarse && mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
            return LocationManager.NETWORK_PROVIDER;
        return null;
    }

    private void deliver(Location location)
    {
        if (mListener == null)
            return;

        if (location != null)
        {
            mListener.onWeakSignal(!location.hasAccuracy() || location.getAccuracy() > WEAK_SIGNAL_ACCURACY);
            mListener.onSignalStrengthUpdate(Math.round(location.getAccuracy()) + " m");
        }
        mListener.onLocationChanged(location);
    }
}
