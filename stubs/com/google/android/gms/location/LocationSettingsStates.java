// Stand-in for Google Play services location's LocationSettingsStates.
package com.google.android.gms.location;

public final class LocationSettingsStates {

    LocationSettingsStates() {
    }
}
