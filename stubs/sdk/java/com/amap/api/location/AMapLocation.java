// Stand-in for AMap location's AMapLocation: a fix (city, province, adCode, latitude, longitude) or an error.
package com.amap.api.location;

/**
 * Unlike AMap's class, which extends android.location.Location, this stub extends nothing and can
 * be built only inside its package.
 */
public class AMapLocation {
    private int errorCode;
    private String errorInfo = "success";
    private String city, province, adCode;
    private double latitude, longitude;

    AMapLocation(int errorCode, String errorInfo) {
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }

    AMapLocation(String city, String province, String adCode, double latitude, double longitude) {
        this.city = city;
        this.province = province;
        this.adCode = adCode;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public String getCity() {
        return city;
    }

    public String getProvince() {
        return province;
    }

    public String getAdCode() {
        return adCode;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
