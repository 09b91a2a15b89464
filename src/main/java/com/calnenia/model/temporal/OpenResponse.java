/*
 * Maps the configuration object that the web service returns for a collector device: ids for
 * collector, route, partner and country, the device serial and password, money limits, loan rules,
 * and a set of feature and validation switches. Gson fills each field from the key in its
 * SerializedName annotation, so a Java name can differ from its wire name, as countryCode from
 * id_Country or callCenter from ValidationCallManagement. Most switches are kept as the raw
 * strings sent; this class never interprets them and leaves that to callers. Getters and setters
 * give unchecked access, and toString prints every field.
 */
package com.calnenia.model.temporal;

import com.google.gson.annotations.SerializedName;

/**
 * Clase para mapear la respuesta recibida del WS.
 */

public class OpenResponse
{
    /**
     * ID del recaudador.
     */
    @SerializedName("id_cash")
    int idCash;

    /**
     * ID de la ruta asignada a este recaudador.
     */
    @SerializedName("id_Route")
    int idRoute;

    /**
     * Es el serial del hardware del dispositivo.
     */
    @SerializedName("Phone_IMEI")
    String IMEI;

    /**
     * Password del dispositivo.
     */
    @SerializedName("Phone_Password")
    String password;

    /**
     * Identificador de la empresa.
     */
    @SerializedName("id_Partner")
    int partner;

    /**
     * Monto máximo que puede asignarse a un prestamo.
     */
    @SerializedName("Limit_LoanValue")
    double limitLoanValue;

    /**
     * Monto máximo por día que puede ser registrado en gastos
     */
    @SerializedName("Limit_ExpenseDaily")
    double limitExpenseDaily;

    /**
     * Máximo monto diario de retiro que un recaudador puede retirar.
     */
    @SerializedName("Limit_WithdrawalDaily")
    double limitWithdrawalDaily;

    /**
     * Indica la versión de la app.
     */
    @SerializedName("AppVersion")
    int appVersion;

    /**
     * Campo que indica si se debe utilizar o no el GPS.
     */
    @SerializedName("UseGPS")
    String isGPSNeeded;


    /**
     * Indica la tasa de interés minima que se puede colocar al momento de generar un
     * prestamo.
     */
    @SerializedName("Interest_rate_min")
    double minInterestRate;

    /**
     * Frecuencias de pago permitidas.
     */
    @SerializedName("Pay_frequencies")
    String payFreqsAllowed;


    /**
     * Indica el máximo de cuotas que se puede poner a un prestamo.
     */
    @SerializedName("maxFees")
    int maxFees;


    /**
     * The fields from here down have no javadoc and are not set by the constructor; only Gson or
     * the setters give them values, otherwise they stay null or 0.
     */
    @SerializedName("imageModule")
    private String imageModule;

    /**
     * mapModule, like imageModule, is a raw string switch with no fixed set of values enforced
     * here.
     */
    @SerializedName("mapModule")
    private String mapModule;

    /**
     * updateInfo is likewise a raw string from the JSON, with no default beyond null.
     */
    @SerializedName("updateInfo")
    private String updateInfo;

    /**
     * Read from its own AppVersionActual key alongside appVersion; the class keeps both and never
     * compares them.
     */
    @SerializedName("AppVersionActual")
    private int appVersionActual;

    /**
     * sellValidation and sellValidationType arrive as separate strings; nothing here ties the type
     * to the flag or checks the pair together.
     */
    @SerializedName("sellValidation")
    private String sellValidation;

    @SerializedName("sellValidationType")
    private String sellValidationType;

    /**
     * Reachable only through getDeviceCountry and has no setter, so once deserialized it cannot be
     * changed through this class.
     */
    @SerializedName("id_Country")
    private int countryCode;

    @SerializedName("ValidationKey")
    private String validationKey;

    /**
     * Kept as pattern text; nothing here compiles it or tests a number against it.
     */
    @SerializedName("PhoneRegex")
    private String phoneRegex;

    /**
     * The Java name differs from its PaymentSms key; when tracing the JSON, search by the
     * annotation, not by the field name.
     */
    @SerializedName("PaymentSms")
    private String notifyPayToCustomer;

    /**
     * Like the other switches, it is stored as a string, and no set of allowed values is enforced.
     */
    @SerializedName("isOpenValidation")
    private String isOpenValidation;

    /**
     * Capitalized field name; its setter assigns it without this, because the lower-case parameter
     * name does not shadow it.
     */
    @SerializedName("ValidationCall")
    private String ValidationCall;

    @SerializedName("Campaign")
    private String Campaign;

    @SerializedName("imageExpense")
    private String imageExpense;

    /**
     * Read from ValidationCallManagement; getCallCenter and setCallCenter are its only accessors.
     */
    @SerializedName("ValidationCallManagement")
    private String callCenter;

    @SerializedName("VerifyConnectionWifi")
    private String verifyConnectionWifi;

    @SerializedName("AutomaticKeys")
    private String automaticKeys;

    @SerializedName("UpdateCustomerInfo")
    private String updateCustomerInfo;


    /**
     * Sets twelve fields; maxFees and every field declared after it stay at 0 or null. The
     * parameter order differs from the declaration order: limitWithdrawalDaily comes last, so
     * positional calls must follow this list. The class has no no-argument constructor, so Gson
     * skips this constructor when it deserializes and writes the fields directly; keys missing
     * from the response leave their fields at 0, 0.0 or null.
     */
    public OpenResponse(int idCash, int idRoute, String IMEI, String password, int partner, double limitLoanValue, double limitExpenseDaily, int appVersion, String isGPSNeeded, double minInterestRate, String payFreqsAllowed, double limitWithdrawalDaily) {
        this.idCash = idCash;
        this.idRoute = idRoute;
        this.IMEI = IMEI;
        this.password = password;
        this.partner = partner;
        this.limitLoanValue = limitLoanValue;
        this.limitExpenseDaily = limitExpenseDaily;
        this.appVersion = appVersion;
        this.isGPSNeeded = isGPSNeeded;
        this.minInterestRate = minInterestRate;
        this.payFreqsAllowed = payFreqsAllowed;
        this.limitWithdrawalDaily = limitWithdrawalDaily;
    }

    public int getIdRoute() {
        return idRoute;
    }

    public void setIdRoute(int idRoute) {
        this.idRoute = idRoute;
    }

    /**
     * idCash maps from id_cash with a lower-case c, while id_Route, id_Partner and id_Country are
     * capitalized after the underscore; Gson matches these keys case-sensitively, so each must
     * match the JSON exactly.
     */
    public int getIdCash() {
        return idCash;
    }

    public void setIdCash(int idCash) {
        this.idCash = idCash;
    }

    /**
     * Returns the device serial exactly as the service sent it; no format check is made.
     */
    public String getIMEI() {
        return IMEI;
    }

    public void setIMEI(String IMEI) {
        this.IMEI = IMEI;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getPartner() {
        return partner;
    }

    public void setPartner(int partner) {
        this.partner = partner;
    }

    /**
     * The limits are doubles stored as received; no getter or setter checks them against zero or
     * against each other.
     */
    public double getLimitLoanValue() {
        return limitLoanValue;
    }

    public void setLimitLoanValue(double limitLoanValue) {
        this.limitLoanValue = limitLoanValue;
    }

    public double getLimitExpenseDaily() {
        return limitExpenseDaily;
    }

    public void setLimitExpenseDaily(double limitExpenseDaily) {
        this.limitExpenseDaily = limitExpenseDaily;
    }

    public int getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(int appVersion) {
        this.appVersion = appVersion;
    }

    /**
     * Returns the raw UseGPS string; callers decide which values mean GPS is required.
     */
    public String getIsGPSNeeded() {
        return isGPSNeeded;
    }

    public void setIsGPSNeeded(String isGPSNeeded) {
        this.isGPSNeeded = isGPSNeeded;
    }

    /**
     * Stored as sent; the class does not say whether the rate is a fraction or a percentage, and
     * it enforces no minimum itself.
     */
    public double getMinInterestRate() {
        return minInterestRate;
    }

    public void setMinInterestRate(double minInterestRate) {
        this.minInterestRate = minInterestRate;
    }

    /**
     * The allowed frequencies arrive as one string; splitting or parsing them is left to callers.
     */
    public String getPayFreqsAllowed() {
        return payFreqsAllowed;
    }

    public void setPayFreqsAllowed(String payFreqsAllowed) {
        this.payFreqsAllowed = payFreqsAllowed;
    }

    /**
     * maxFees has a setter but no constructor parameter, so an instance built by the constructor
     * reports 0 until it is set.
     */
    public int getMaxFees() {
        return maxFees;
    }

    public void setMaxFees(int maxFees) {
        this.maxFees = maxFees;
    }

    public String getUpdateInfo() {
        return updateInfo;
    }

    public void setUpdateInfo(String updateInfo) {
        this.updateInfo = updateInfo;
    }

    public String getImageModule() {
        return imageModule;
    }

    public void setImageModule(String imageModule) {
        this.imageModule = imageModule;
    }

    public int getAppVersionActual() {
        return appVersionActual;
    }

    public void setAppVersionActual(int appVersionActual) {
        this.appVersionActual = appVersionActual;
    }

    public String getSellValidation() {
        return sellValidation;
    }

    public void setSellValidation(String sellValidation) {
        this.sellValidation = sellValidation;
    }

    public String getSellValidationType() {
        return sellValidationType;
    }

    public void setSellValidationType(String sellValidationType) {
        this.sellValidationType = sellValidationType;
    }

    public String getMapModule() {
        return mapModule;
    }

    public void setMapModule(String mapModule) {
        this.mapModule = mapModule;
    }

    /**
     * Returns the value Gson read from id_Country; the getter name differs from both the field
     * name and the JSON key.
     */
    public int getDeviceCountry() {
        return countryCode;
    }

    public String getValidationKey() {
        return validationKey;
    }

    public void setValidationKey(String validationKey) {
        this.validationKey = validationKey;
    }

    public String getPhoneRegex() {
        return phoneRegex;
    }

    public void setPhoneRegex(String phoneRegex) {
        this.phoneRegex = phoneRegex;
    }

    public String getNotifyPayToCustomer() {
        return notifyPayToCustomer;
    }

    public void setNotifyPayToCustomer(String notifyPayToCustomer) {
        this.notifyPayToCustomer = notifyPayToCustomer;
    }

    public String getIsOpenValidation() {
        return isOpenValidation;
    }

    public void setIsOpenValidation(String isOpenValidation) {
        this.isOpenValidation = isOpenValidation;
    }

    public String getValidationCall() {
        return ValidationCall;
    }

    public void setValidationCall(String validationCall) {
        ValidationCall = validationCall;
    }

    public String getCampaign() {
        return Campaign;
    }

    public void setCampaign(String campaign) {
        Campaign = campaign;
    }

    public String getImageExpense() {
        return imageExpense;
    }

    public void setImageExpense(String imageExpense) {
        this.imageExpense = imageExpense;
    }

    public String getCallCenter() {
        return callCenter;
    }

    public void setCallCenter(String callCenter) {
        this.callCenter = callCenter;
    }

    public String getVerifyConnectionWifi() {
        return verifyConnectionWifi;
    }

    public void setVerifyConnectionWifi(String verifyConnectionWifi) {
        this.verifyConnectionWifi = verifyConnectionWifi;
    }

    public String getAutomaticKeys() {
        return automaticKeys;
    }

    public void setAutomaticKeys(String automaticKeys) {
        this.automaticKeys = automaticKeys;
    }

    public String getUpdateCustomerInfo() {
        return updateCustomerInfo;
    }

    public void setUpdateCustomerInfo(String updateCustomerInfo) {
        this.updateCustomerInfo = updateCustomerInfo;
    }

    public double getLimitWithdrawalDaily() {
        return limitWithdrawalDaily;
    }

    public void setLimitWithdrawalDaily(double limitWithdrawalDaily) {
        this.limitWithdrawalDaily = limitWithdrawalDaily;
    }

    /**
     * Builds one line that names every field, with string values in single quotes and numbers
     * bare; unset strings print as null.
     */
    @Override
    public String toString() {
        return "OpenResponse{" +
                "idCash=" + idCash +
                ", idRoute=" + idRoute +
                ", IMEI='" + IMEI + '\'' +
                ", password='" + password + '\'' +
                ", partner=" + partner +
                ", limitLoanValue=" + limitLoanValue +
                ", limitExpenseDaily=" + limitExpenseDaily +
                ", appVersion=" + appVersion +
                ", isGPSNeeded='" + isGPSNeeded + '\'' +
                ", minInterestRate=" + minInterestRate +
                ", payFreqsAllowed='" + payFreqsAllowed + '\'' +
                ", maxFees=" + maxFees +
                ", imageModule='" + imageModule + '\'' +
                ", mapModule='" + mapModule + '\'' +
                ", updateInfo='" + updateInfo + '\'' +
                ", appVersionActual=" + appVersionActual +
                ", sellValidation='" + sellValidation + '\'' +
                ", sellValidationType='" + sellValidationType + '\'' +
                ", countryCode=" + countryCode +
                ", validationKey='" + validationKey + '\'' +
                ", phoneRegex='" + phoneRegex + '\'' +
                ", notifyPayToCustomer='" + notifyPayToCustomer + '\'' +
                ", isOpenValidation='" + isOpenValidation + '\'' +
                ", ValidationCall='" + ValidationCall + '\'' +
                ", Campaign='" + Campaign + '\'' +
                ", imageExpense='" + imageExpense + '\'' +
                ", callCenter='" + callCenter + '\'' +
                ", verifyConnectionWifi='" + verifyConnectionWifi + '\'' +
                ", AutomaticKeys='" + automaticKeys + '\'' +
                ", UpdateCustomerInfo='" + updateCustomerInfo + '\'' +
                ", limitWithdrawalDaily=" + limitWithdrawalDaily +
                '}';
    }
}
