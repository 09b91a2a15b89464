/*
 * Plain holder of device and account details, every field typed as String, including numeric
 * values such as limits and ids. It has no constructor, so every field starts as null. Four
 * getters (partner, route, server URL, password) return "" instead of null, so callers can
 * concatenate or compare them without a null check; the others return null when unset.
 */
package com.calnenia.model;

public class dtDeviceInfo {

    String ID;
    String Brand;
    String Device_Name;
    String Model;
    String OSVersion;
    String IMEI;
    String id_Partner;
    String id_Route;
    String URLServer;
    String Password;
    String UseGPS;
    /**
     * Loan and expense limits are kept as text here, unlike the double limits in dtConfig, so
     * callers must parse them before doing arithmetic.
     */
    String Limit_LoanValue;
    String Limit_ExpenseDaily;
    String listSaved_Keys;
    String NetworkCountryISO;
    String NetworkOperatorName;
    String keyAskOverdueNumPayment;
    String daysNumberMaxLoan;

    public String getID() {
        return ID;
    }
    public void setID(String iD) {
        ID = iD;
    }

    public String getBrand() {
        return Brand;
    }
    public void setBrand(String brand) {
        Brand = brand;
    }

    public String getDevice_Name() {
        return Device_Name;
    }
    public void setDevice_Name(String device_Name) {
        Device_Name = device_Name;
    }

    public String getModel() {
        return Model;
    }
    public void setModel(String model) {
        Model = model;
    }

    public String getOSVersion() {
        return OSVersion;
    }
    public void setOSVersion(String oSVersion) {
        OSVersion = oSVersion;
    }

    public String getIMEI() {
        return IMEI;
    }
    public void setIMEI(String iMEI) {
        IMEI = iMEI;
    }

    /**
     * Returns "" when no partner id has been set, so callers never see null from this getter.
     */
    public String getId_Partner() {
        if (id_Partner == null){
            return "";
        }
        return id_Partner;
    }
    public void setId_Partner(String id_Partner) {
        this.id_Partner = id_Partner;
    }

    /**
     * Same null-to-"" rule as getId_Partner.
     */
    public String getId_Route() {
        if (id_Route == null){
            return "";
        }
        return id_Route;
    }
    public void setId_Route(String id_Route) {
        this.id_Route = id_Route;
    }

    /**
     * Returns "" rather than null for an unset server URL, which lets callers check with isEmpty
     * instead of a null test.
     */
    public String getURLServer() {
        if (URLServer == null){
            return "";
        }
        return URLServer;
    }
    public void setURLServer(String uRLServer) {
        URLServer = uRLServer;
    }

    /**
     * Same null-to-"" rule; an unset password comes back as "".
     */
    public String getPassword() {
        if (Password == null){
            return "";
        }
        return Password;
    }
    public void setPassword(String password) {
        Password = password;
    }

    /**
     * Unlike the four getters above, this and the remaining getters pass null through when the
     * value was never set.
     */
    public String getUseGPS() {
        return UseGPS;
    }
    public void setUseGPS(String useGPS) {
        UseGPS = useGPS;
    }

    public String getLimit_LoanValue() {
        return Limit_LoanValue;
    }
    public void setLimit_LoanValue(String limit_LoanValue) {
        Limit_LoanValue = limit_LoanValue;
    }

    public String getLimit_ExpenseDaily() {
        return Limit_ExpenseDaily;
    }
    public void setLimit_ExpenseDaily(String limit_ExpenseDaily) {
        Limit_ExpenseDaily = limit_ExpenseDaily;
    }

    public String getListSaved_Keys() {
        return listSaved_Keys;
    }
    public void setListSaved_Keys(String listSaved_Keys) {
        this.listSaved_Keys = listSaved_Keys;
    }

    public String getNetworkCountryISO() {
        return NetworkCountryISO;
    }

    public void setNetworkCountryISO(String networkCountryISO) {
        NetworkCountryISO = networkCountryISO;
    }

    public String getNetworkOperatorName() {
        return NetworkOperatorName;
    }

    public void setNetworkOperatorName(String networkOperatorName) {
        NetworkOperatorName = networkOperatorName;
    }

    public String getKeyAskOverdueNumPayment() {
        return keyAskOverdueNumPayment;
    }

    public void setKeyAskOverdueNumPayment(String keyAskOverdueNumPayment) {
        this.keyAskOverdueNumPayment = keyAskOverdueNumPayment;
    }

	public String getDaysNumberMaxLoan() {
		return daysNumberMaxLoan;
	}

	public void setDaysNumberMaxLoan(String daysNumberMaxLoan) {
		this.daysNumberMaxLoan = daysNumberMaxLoan;
	}
}
