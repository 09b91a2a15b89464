/*
 * Carries device and network details to and from JSON through Gson: IP, network country and
 * operator name, GPS coordinates and app version. Each SerializedName annotation fixes the wire
 * key, so the Java field names can change without changing the JSON. The constructor sets every
 * field once, getters and setters give unchecked access, and toString lists them all for logging.
 */
package com.calnenia.model.temporal;

import com.google.gson.annotations.SerializedName;

public class OpenData
{

    @SerializedName("IP")
    private String IP;

    @SerializedName("NetworkCountryISO")
    private String networkCountryISO;

    @SerializedName("NetworkOperatorName")
    private String networkOperatorName;

    /**
     * Coordinates are held as strings, so no numeric range or format is enforced here; Gson writes
     * exactly the text it was given.
     */
    @SerializedName("Phone_GPS_Lat")
    private String latitude;

    @SerializedName("Phone_GPS_Lon")
    private String longitude;

    /**
     * The field is named versionCode in Java but sent under the AppVersion key; renaming the field
     * leaves the JSON unchanged, while changing the annotation changes it.
     */
    @SerializedName("AppVersion")
    private int versionCode;


    public OpenData(String IP, String networkCountryISO, String networkOperatorName, String latitude, String longitude, int versionCode) {
        this.IP = IP;
        this.networkCountryISO = networkCountryISO;
        this.networkOperatorName = networkOperatorName;
        this.latitude = latitude;
        this.longitude = longitude;
        this.versionCode = versionCode;
    }

    public String getIP() {
        return IP;
    }

    public void setIP(String IP) {
        this.IP = IP;
    }

    public String getNetworkCountryISO() {
        return networkCountryISO;
    }

    public void setNetworkCountryISO(String networkCountryISO) {
        this.networkCountryISO = networkCountryISO;
    }

    public String getNetworkOperatorName() {
        return networkOperatorName;
    }

    public void setNetworkOperatorName(String networkOperatorName) {
        this.networkOperatorName = networkOperatorName;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    /**
     * The int versionCode is put in single quotes here like the string fields; this affects only
     * this text, not the JSON.
     */
    @Override
    public String toString() {
        return "OpenData{" +
                "IP='" + IP + '\'' +
                ", networkCountryISO='" + networkCountryISO + '\'' +
                ", networkOperatorName='" + networkOperatorName + '\'' +
                ", latitude='" + latitude + '\'' +
                ", longitude='" + longitude + '\'' +
                ", versionCode='" + versionCode + '\'' +
                '}';
    }
}
