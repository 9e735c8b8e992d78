// Stand-in for Google Maps (com.google.android.gms:play-services-maps): a map renderer needs
// Google's servers and the served versions are AndroidX-only.
package com.google.android.gms.maps.model;

public class CameraPosition {

    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    public static class Builder {

        private LatLng target;
        private float zoom;

        public Builder target(LatLng target) {
            this.target = target;
            return this;
        }

        public Builder zoom(float zoom) {
            this.zoom = zoom;
            return this;
        }

        // This map never tilts or turns, so tilt and bearing are not kept.
        public Builder tilt(float tilt) {
            return this;
        }

        public Builder bearing(float bearing) {
            return this;
        }

        public CameraPosition build() {
            return new CameraPosition(target, zoom);
        }
    }
}
