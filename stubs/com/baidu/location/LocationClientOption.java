// Stand-in for the Baidu location SDK's LocationClientOption: holds the settings the app's
// LocationService gives its LocationClient. Only the address flag changes what is reported.
package com.baidu.location;

public class LocationClientOption {

    boolean isNeedAddress;
    String coorType;
    boolean openGps;

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }
}
