/*
 * Short-lived service that obtains one location fix and hands it to App. On start it starts and
 * binds LocationService; once the binding connects, it installs a CurrentLocationListener and
 * requests a single update. A non-null fix is stored through App.setCurrentLocation, and then both
 * services are stopped. A null callback keeps updates active and schedules a stop after
 * MAX_LOCATION_LISTENING_TIME. The listener and the connection reach the service only through weak
 * references, so they do not keep it alive after it stops.
 */
package com.zalvavik.whitelabel.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Location;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.callback.GeneralWeakReferenceContainer;
import com.zalvavik.whitelabel.service.location.LocationListener;
import com.zalvavik.whitelabel.service.location.LocationService;
import com.zalvavik.whitelabel.util.LogUtil;

public class AppResumeLocationUpdateService extends Service
{
    /**
     * 3 * 60 * 1000 = 180000 milliseconds, the longest the service waits after a null location
     * before stopping itself.
     */
    private static final int MAX_LOCATION_LISTENING_TIME = 3 * 60 * 1000;
    private Location currentLocation = null;

    /**
     * Assigned by LocationServiceConnection when binding completes and cleared on disconnect, so
     * it is null until the connection arrives.
     */
    private LocationService mLocationSvc;
    /**
     * Result of bindService. stopAndUnbindLocationService unbinds only when this is true, because
     * unbinding a connection that was never registered throws.
     */
    private boolean mLocationSvcBound;
    private LocationServiceConnection mLocationSvcConnection;

    //local binder
    private final IBinder mBinder = new AppResumeLocationUpdateServiceBinder();
    public class AppResumeLocationUpdateServiceBinder extends Binder
    {
        public AppResumeLocationUpdateService getService()
        {
            return AppResumeLocationUpdateService.this;
        }
    }


    @Override
    public IBinder onBind(Intent intent)
    {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        return super.onUnbind(intent);
    }

    /**
     * Runs from onServiceConnected after mLocationSvc is assigned; the null check covers a binder
     * that returned no service.
     */
    private void onBindingToLocationService()
    {
        if(mLocationSvc == null)
        {
            return;
        }

        //set listener and start listening for single location update
        CurrentLocationListener listener = new CurrentLocationListener(this);
        mLocationSvc.setListener(listener);
        mLocationSvc.requestSingleUpdate();
    }

    /**
     * Called on disconnect: the listener is removed and updates are switched off, so
     * LocationService stops calling back into this instance.
     */
    private void onUnbindingFromLocationService()
    {
        if(mLocationSvc == null)
        {
            return;
        }
        mLocationSvc.setListener(null);
        mLocationSvc.setUpdatesActive(false);
        mLocationSvc = null;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        //basic stuffs
        int sticky = super.onStartCommand(intent, flags, startId);
        // A null intent means the system recreated the service after killing its process. The
        // service then stops itself at once without touching LocationService and asks not to be
        // restarted.
        if (intent == null) {// service is started again with a null intent because the process was killed by the system
            terminateAppResumeLocationUpdateService(false);
            return START_NOT_STICKY;
        }

        startAndBindLocationService();
        return sticky;
    }

    /**
     * Any earlier binding is torn down first, so repeated start commands do not leave a second
     * connection. LocationService is started as well as bound, so it keeps running apart from this
     * binding until stopService.
     */
    private void startAndBindLocationService()
    {
        stopAndUnbindLocationService();
        Intent intent = new Intent(this, LocationService.class);
        startService(intent);// Get an instance of the long running LocationService
        mLocationSvcConnection = new LocationServiceConnection(this); // Get an instance of the LocationServiceConnection
        mLocationSvcBound = bindService(intent, mLocationSvcConnection, Context.BIND_AUTO_CREATE); // Bind to the LocationService with the LocationService Connection
    }

    private void stopAndUnbindLocationService()
    {
        if (mLocationSvcBound)
        {
            unbindService(mLocationSvcConnection);
            mLocationSvcBound = false;
        }
        Intent intent = new Intent(this, LocationService.class);
        stopService(intent);
    }





    @Override
    public void onDestroy()
    {
        stopAndUnbindLocationService();
        LogUtil.log("AppResumeLocationUpdateService", "Shutting down...");
        super.onDestroy();
    }




    /**
     * On success, updateLocationInApp stops and unbinds, which clears mLocationSvcBound, so the
     * final check skips setUpdatesActive. On null, updates stay active (location == null is true)
     * and a delayed stop is posted; every null callback posts another one.
     */
    private void addNewLocation(Location location)
    {
        if(location != null)
        {
            currentLocation = location;
            updateLocationInApp();
        }
        else
        {
            // No location yet: terminate the service after MAX_LOCATION_LISTENING_TIME (3 minutes), no matter what.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run()
                {
                    terminateAppResumeLocationUpdateService(true);
                }
            }, MAX_LOCATION_LISTENING_TIME);
        }

        //single location update
        //end tracking once a location was received
        if(mLocationSvcBound && mLocationSvc != null)
            mLocationSvc.setUpdatesActive(location == null);
    }

    private void updateLocationInApp()
    {
        //set location and terminate service if existed
        if (currentLocation != null)
        {
            App.setCurrentLocation(currentLocation);
            Location newCurrentLocation = App.getCurrentLocation();
            System.out.println("SUCCESS! App current location set to - Lat " + newCurrentLocation.getLatitude() + " and Long " + newCurrentLocation.getLongitude());
            terminateAppResumeLocationUpdateService(true);
        }

    }

    public void terminateAppResumeLocationUpdateService(boolean bLocationServiceStop)
    {
        if(bLocationServiceStop)
            stopAndUnbindLocationService();

        // stopForeground(true) removes any foreground notification before stopSelf ends the
        // service.
        stopForeground(true);
        stopSelf();//stop the service
    }






    /**
     * Location callbacks reach the service through the weak reference and are dropped if it has
     * been collected; the signal callbacks are ignored.
     */
    private static class CurrentLocationListener extends AppResumeLocationUpdateServiceContainer implements LocationListener
    {
        private CurrentLocationListener(AppResumeLocationUpdateService service)
        {
            super(service);
        }

        @Override
        public void onLocationChanged(Location location)
        {
            AppResumeLocationUpdateService service = getReference();
            if(service != null)
            {
                service.addNewLocation(location);
            }
        }

        @Override
        public void onWeakSignal(boolean b)
        {

        }

        @Override
        public void onSignalStrengthUpdate(String s)
        {

        }
    }

    private static class AppResumeLocationUpdateServiceContainer extends GeneralWeakReferenceContainer<AppResumeLocationUpdateService>
    {
        private AppResumeLocationUpdateServiceContainer(AppResumeLocationUpdateService service)
        {
            super(service);
        }
    }

    private static class LocationServiceConnection extends AppResumeLocationUpdateServiceContainer implements ServiceConnection
    {
        private LocationServiceConnection(AppResumeLocationUpdateService service)
        {
            super(service);
        }

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder)
        {
            AppResumeLocationUpdateService service = getReference();

            if(service != null)
            {
                // We've bound to LocationService, cast the IBinder and get LocationService instance
                LocationService.LocationServiceBinder binder = (LocationService.LocationServiceBinder) iBinder;
                service.mLocationSvc = binder.getService();
                service.onBindingToLocationService();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName)
        {
            AppResumeLocationUpdateService service = getReference();
            if(service != null)
                service.onUnbindingFromLocationService();
        }
    }
}
