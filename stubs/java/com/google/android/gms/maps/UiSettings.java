// Stand-in for Google Maps (com.google.android.gms:play-services-maps): a map renderer needs
// Google's servers and the served versions are AndroidX-only.
package com.google.android.gms.maps;

public class UiSettings {

    // This map draws no location button, so there is nothing to show or hide.
    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
