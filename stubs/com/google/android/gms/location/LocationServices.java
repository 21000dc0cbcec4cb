// Stand-in for Google Play services location's LocationServices: this device's location settings
// satisfy every request, so the settings check answers SUCCESS.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class LocationServices {

    public static final Api API = new Api();

    public static final SettingsApi SettingsApi = new SettingsApi() {
        @Override
        public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client, LocationSettingsRequest request) {
            return new PendingResult<LocationSettingsResult>(
                    new LocationSettingsResult(new Status(LocationSettingsStatusCodes.SUCCESS), new LocationSettingsStates()));
        }
    };

    // Hands the device's GPS fixes to the listener while the client stays connected
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi() {
        @Override
        public PendingResult<Status> requestLocationUpdates(final GoogleApiClient client, LocationRequest request,
                                                            final LocationListener listener) {
            final LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
            // The request's priority and intervals are ignored: every GPS fix, with no minimum
            // time or distance, is passed on.
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0f, new android.location.LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    if (client.isConnected()) {
                        listener.onLocationChanged(location);
                    } else {
                        // Updates stop only at the first fix after the client disconnects.
                        manager.removeUpdates(this);
                    }
                }
            });
            return new PendingResult<Status>(new Status(LocationSettingsStatusCodes.SUCCESS));
        }
    };

    private LocationServices() {
    }
}
