package com.jaldevo.testing;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * Stand-in for the phone's GPS receiver, which has a fix at the latitude and longitude given (as
 * the receiver reports it, WGS-84). On Robolectric's LocationManager (this shadow, registered in
 * robolectric.properties) the GPS provider hands the fix to a listener as it registers, as a
 * receiver already tracking satellites does, and to all its listeners once a second after that.
 * AMap's client listens there; it registers on its own thread and asks for a network fix right
 * after, so the first fix reaches it there at once (a network fix needs a cell or Wi-Fi the
 * phone here lacks). Without a fix given the provider reports nothing.
 */
@Implements(LocationManager.class)
public class Gps extends ShadowLocationManager {

    /** The receiver's position {latitude, longitude}, or null while it has no fix. */
    private static volatile double[] position;

    /** Gives the phone a fix at "LAT,LNG" (e.g. 30.27,120.15). */
    public static void install(Context app, String latLng) {
        String[] at = latLng.split(",");
        position = new double[]{Double.parseDouble(at[0].trim()), Double.parseDouble(at[1].trim())};
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Handler main = new Handler(Looper.getMainLooper());
        main.post(new Runnable() {
            @Override
            public void run() {
                if (position != null) {
                    shadowOf(manager).simulateLocation(fix());
                    main.postDelayed(this, 1000);
                }
            }
        });
    }

    /** Each test's phone starts without a fix. */
    @Resetter
    public static synchronized void reset() {
        position = null;
        ShadowLocationManager.reset();
    }

    @Implementation
    @Override
    protected void requestLocationUpdates(String provider, long minTime, float minDistance, LocationListener listener,
                                          Looper looper) {
        super.requestLocationUpdates(provider, minTime, minDistance, listener, looper);
        if (position != null && LocationManager.GPS_PROVIDER.equals(provider)) {
            Location fix = fix();
            if (looper == Looper.myLooper()) {
                listener.onLocationChanged(fix);
            } else {
                new Handler(looper).post(() -> listener.onLocationChanged(fix));
            }
        }
    }

    /** A fix as a receiver gives it: with an altitude and the number of satellites used. */
    private static Location fix() {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(position[0]);
        fix.setLongitude(position[1]);
        fix.setAltitude(12);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        Bundle extras = new Bundle();
        extras.putInt("satellites", 9);
        fix.setExtras(extras);
        return fix;
    }
}
