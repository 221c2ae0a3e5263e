package com.zalvavik.whitelabel.service.location;

import android.location.Location;

/**
 * Receives what LocationService learns: each fix (null when none can be had), whether the signal
 * is weak, and the accuracy of the last fix as text.
 */
public interface LocationListener
{
    void onLocationChanged(Location location);

    void onWeakSignal(boolean weak);

    void onSignalStrengthUpdate(String strength);
}
