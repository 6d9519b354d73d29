/*
 * Registers itself with each location provider that is on when startLocationUpdates runs, asking
 * for every fix with no time or distance limit, delivered on the main thread. Each fix overwrites
 * location, latitude and longitude together; stopLocationUpdates, also reached through onDestroy,
 * removes all of these requests at once. Owners such as AudioRecorderActivity start updates, poll
 * hasLocation, then read latitude and longitude.
 */
package app.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * Follows the device's location through the framework LocationManager. location holds the last fix
 * received since updates started, null before the first one.
 */
public final class LocationTracker implements LocationListener {
    public final Context context;
    public final LocationManager locationManager;
    // A location provider is on.
    public final boolean locationAvailable;
    /**
     * Volatile because a background thread may poll hasLocation while fixes arrive on the main
     * thread.
     */
    public volatile Location location;
    /**
     * Both stay 0.0 until the first fix.
     */
    public double latitude, longitude;

    public LocationTracker(Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Read once here; a provider switched on or off later does not change it.
        locationAvailable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    @SuppressLint("MissingPermission")
    public void startLocationUpdates() {
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (locationManager.isProviderEnabled(provider)) {
                locationManager.requestLocationUpdates(provider, 0, 0, this, Looper.getMainLooper());
            }
        }
    }

    public void stopLocationUpdates() {
        locationManager.removeUpdates(this);
    }

    public boolean hasLocation() {
        return location != null;
    }

    public void onDestroy() {
        stopLocationUpdates();
    }

    @Override
    public void onLocationChanged(Location fix) {
        location = fix;
        latitude = fix.getLatitude();
        longitude = fix.getLongitude();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
