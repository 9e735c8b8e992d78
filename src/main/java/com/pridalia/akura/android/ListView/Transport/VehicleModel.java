package com.pridalia.akura.android.ListView.Transport;

/**
 * One dispatched vehicle with its driver and last position (longitude before latitude). The image
 * and bookingId passed are not kept, as nothing reads them.
 */
public class VehicleModel {

    private String plate;
    private String name;
    private String mobile;
    private String message;
    private double lon;
    private double lat;

    public VehicleModel(String plate, String name, String mobile, String message, double lon, double lat, String image, String bookingId) {
        this.plate = plate;
        this.name = name;
        this.mobile = mobile;
        this.message = message;
        this.lon = lon;
        this.lat = lat;
    }

    public String getPlate() {
        return plate;
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getMessage() {
        return message;
    }

    public double getLon() {
        return lon;
    }

    public double getLat() {
        return lat;
    }
}
