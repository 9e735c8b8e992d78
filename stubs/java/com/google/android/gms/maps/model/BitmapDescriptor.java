// Stand-in for Google Maps (com.google.android.gms:play-services-maps): a map renderer needs
// Google's servers and the served versions are AndroidX-only.
package com.google.android.gms.maps.model;

// An icon named by its drawable resource id.
public class BitmapDescriptor {

    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
