// Stand-in for Google Maps (com.google.android.gms:play-services-maps): a map renderer needs
// Google's servers and the served versions are AndroidX-only.
package com.google.android.gms.maps;

public class UiSettings {

    private boolean myLocationButtonEnabled = true;

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public boolean isMyLocationButtonEnabled() {
        return myLocationButtonEnabled;
    }
}
