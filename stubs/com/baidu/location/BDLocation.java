// Stand-in for the Baidu location SDK's BDLocation: a device stand-in holding the platform's GPS
// fix and the address the platform Geocoder gives for it. Filled by LocationClient.
package com.baidu.location;

public class BDLocation {

    // 61 for a GPS fix (the only kind reported).
    int locType;
    double latitude;
    double longitude;
    String province;
    String city;
    String district;

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }
}
