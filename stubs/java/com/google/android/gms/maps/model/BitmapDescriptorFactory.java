// Stand-in for Google Maps (com.google.android.gms:play-services-maps): a map renderer needs
// Google's servers and the served versions are AndroidX-only.
package com.google.android.gms.maps.model;

public class BitmapDescriptorFactory {

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
