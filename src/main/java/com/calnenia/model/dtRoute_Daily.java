/*
 * Holds one row of a daily collection route: customer and loan ids, loan and payment totals,
 * payment dates, key strings, check and sync flags, order indices, GPS text, sale date, collection
 * schedule values and display flags. The no-argument constructor gives most fields a starting
 * value. The full constructor copies its 37 arguments and only turns a null _NewKeys_id into "".
 * addNewKey then grows _NewKeys_id as a comma-separated list. get_OrderIndex, set_OrderIndex,
 * get_OrderIndex_New and set_OrderIndex_New log every call through Log.i.
 */
package com.calnenia.model;

import com.calnenia.services.Log;

import java.util.Date;

public class dtRoute_Daily {
    String Phone;
    /**
     * Twenty-five column names in a fixed order. As an instance field, every object builds its own
     * copy.
     */
    public String[] columns = {"_id", "id", "id_Customer", "id_Loan", "NickName", "FinalValue", "Amount_paid",
            "TotNumPayments", "LastDPayment", "Keys_id", "NewKeys_id", "Payment_number", "TAmount_paid", "Comments",
            "Dateof_Payment", "Checked", "Synchronized", "NumberPayments", "Dateof_Sale", "pay_frequency",
            "Week_Day_Collect", "Fee_Value", "visible", "amount","alarm"};

    /**
     * The explicit 0 here is overwritten by both constructors.
     */
    long _id_Loan = 0;
    long _id0;
    long _id;
    long _id_Customer;
    String _NickName;
    double _FinalValue;
    double _Amount_paid;
    int _TotNumPayments;
    /**
     * Dates in this class are java.util.Date objects, not text as in dtRouteChecked. The
     * no-argument constructor leaves them null, so reading them gives null until a date is set.
     */
    Date _LastDPayment;
    String _Keys_id;
    String _NewKeys_id;
    int _Payment_number;
    double _TAmount_paid;
    String _Comments;
    Date _Dateof_Payment;
    String _Checked;
    String _Synchronized;
    int _NumberPayments;
    String _CollectPmwithKey;
    String _TransactionID;
    double _daysPayment;
    String _Phone;
    int _daysOverdue;
    int _OrderIndex;
    /**
     * _OrderIndex_New and the later OrderIndex_New are two separate ints. get_OrderIndex_New and
     * set_OrderIndex_New use this one, getOrderIndex_New and setOrderIndex_New use the other, and
     * the full constructor writes only this one.
     */
    int _OrderIndex_New;
    String id_RoutePrefix;
    String keyAuth;
    int OrderIndex_New;
    String dataGPS;
    private int rating;
    private int photos;
    private String hasPhotos;
    private double amount;
    String alarm;
    Date dateLoan;
    int payFrequency;
    int WeekDay_Collect;
    double PeriodValue_Collect;
    private String visible;

    /**
     * Starting values: zeros, empty strings, "N" for _Checked, _Synchronized, _CollectPmwithKey,
     * visible and hasPhotos, and null for the three Date fields. Phone and photos are not
     * assigned, so they keep the Java defaults null and 0.
     */
    public dtRoute_Daily(){
        _id0 = 0;
        _id = 0;
        _id_Customer = 0;
        _id_Loan = 0;
        _NickName = "";
        _FinalValue = 0;
        _Amount_paid = 0;
        _TotNumPayments = 0;
        _LastDPayment = null;
        _Keys_id = "";
        _NewKeys_id = "";
        _Payment_number = 0;
        _TAmount_paid = 0;
        _Comments = "";
        _Dateof_Payment = null;
        _Checked = "N";
        _Synchronized = "N";
        _NumberPayments = 0;
        _CollectPmwithKey = "N";
        _TransactionID = "";
        _daysPayment = 0;
        _Phone = "";
        _daysOverdue = 0;
        _OrderIndex = 0;
        // 9999 rather than 0, while OrderIndex_New below starts at 0. A new row therefore begins
        // with different values in its two order-index fields.
        _OrderIndex_New = 9999;
        id_RoutePrefix = "";
        keyAuth = "";
        OrderIndex_New = 0;
        dataGPS = "";
        dateLoan = null;
        payFrequency = 0;
        WeekDay_Collect = 0;
        PeriodValue_Collect = 0;
        // visible, rating, hasPhotos and amount are set through their setters. Those setters only
        // store the value, so the result is the same as a direct assignment.
        this.setVisible("N");
        this.setRating(0);
        this.setHasPhotos("N");
        this.setAmount(0);
        this.alarm = "";
    }

    /**
     * Arguments are copied in order with no checks, so null Strings and Dates are stored as
     * passed; the only exception is _NewKeys_id below. Phone, OrderIndex_New and photos are not
     * parameters and keep their Java defaults (null, 0, 0).
     */
    public dtRoute_Daily(long _id0, long _id, long _id_Customer, long _id_Loan, String _NickName, double _FinalValue,
                         double _Amount_paid, int _TotNumPayments, Date _LastDPayment, String _Keys_id, String _NewKeys_id, int _Payment_number, double _TAmount_paid, String _Comments,
                         Date _Dateof_Payment, String _Checked, String _Synchronized, int _NumberPayments, String _CollectPmwithKey, String _TransactionID,
                         double _daysPayment, String _Phone,int _daysOverdue, int _OrderIndex,int _OrderIndex_New, String _id_RoutePrefix,String _keyAuth,String _dataGPS,Date _dateLoan
            ,int _payFrequency,int _WeekDay_Collect,double _PeriodValue_Collect, String visible, int rating, String hasPhotos,
                         double amount,String alarm) {
        this._id0 = _id0;
        this._id = _id;
        this._id_Customer = _id_Customer;
        this._id_Loan = _id_Loan;
        this._NickName = _NickName;
        this._FinalValue = _FinalValue;
        this._Amount_paid = _Amount_paid;
        this._TotNumPayments = _TotNumPayments;
        this._LastDPayment = _LastDPayment;
        this._Keys_id = _Keys_id;
        this._NewKeys_id = _NewKeys_id;
        this._Payment_number = _Payment_number;
        this._TAmount_paid = _TAmount_paid;
        this._Comments = _Comments;
        this._Dateof_Payment = _Dateof_Payment;
        this._Checked = _Checked;
        this._Synchronized= _Synchronized;
        this._NumberPayments = _NumberPayments;
        this._CollectPmwithKey = _CollectPmwithKey;
        this._TransactionID = _TransactionID;
        this._daysPayment = _daysPayment;
        this._Phone = _Phone;
        this._daysOverdue = _daysOverdue;
        this._OrderIndex = _OrderIndex;
        this._OrderIndex_New = _OrderIndex_New;
        this.id_RoutePrefix = _id_RoutePrefix;
        this.keyAuth = _keyAuth;
        this.dataGPS = _dataGPS;
        // A null _NewKeys_id becomes "" so that addNewKey can call length() on it. Without this,
        // the first addNewKey call would throw NullPointerException. Other null Strings are left
        // as null.
        if (this._NewKeys_id == null) {
            this._NewKeys_id = "";
        }

        this.dateLoan = _dateLoan;
        this.payFrequency = _payFrequency;
        this.WeekDay_Collect = _WeekDay_Collect;
        this.PeriodValue_Collect = _PeriodValue_Collect;
        this.setVisible(visible);
        this.setRating(rating);
        this.setHasPhotos(hasPhotos);
        this.setAmount(amount);
        this.alarm = alarm;
    }

    public String get_TransactionID() {
        return _TransactionID;
    }

    public void set_TransactionID(String _TransactionID) {
        this._TransactionID = _TransactionID;
    }

    public String get_CollectPmwithKey() {
        return _CollectPmwithKey;
    }

    public void set_CollectPmwithKey(String _CollectPmwithKey) {
        this._CollectPmwithKey = _CollectPmwithKey;
    }

    /**
     * getID/setID and get_id/set_id are two pairs of names for the same _id field.
     */
    public long getID() {
        return _id;
    }

    public void setID(long _id) {
        this._id = _id;
    }

    public long get_id() {
        return _id;
    }

    public void set_id(long _id) {
        this._id = _id;
    }

    public String get_NickName() {
        return _NickName;
    }

    public void set_NickName(String _NickName) {
        this._NickName = _NickName;
    }

    public double get_FinalValue() {
        return _FinalValue;
    }

    public void set_FinalValue(double _FinalValue) {
        this._FinalValue = _FinalValue;
    }

    public double get_Amount_paid() {
        return _Amount_paid;
    }

    public void set_Amount_paid(double _Amount_paid) {
        this._Amount_paid = _Amount_paid;
    }

    public int get_TotNumPayments() {
        return _TotNumPayments;
    }

    public void set_TotNumPayments(int _TotNumPayments) {
        this._TotNumPayments = _TotNumPayments;
    }

    public Date get_LastDPayment() {
        return _LastDPayment;
    }

    public void set_LastDPayment(Date _LastDPayment) {
        this._LastDPayment = _LastDPayment;
    }

    public String get_Keys_id() {
        return _Keys_id;
    }

    public void set_Keys_id(String _Keys_id) {
        this._Keys_id = _Keys_id;
    }

    /**
     * Returns "" in place of null, so callers can treat the result as text without checking for
     * null.
     */
    public String get_NewKeys_id() {
        if (_NewKeys_id == null) {
            return "";
        } else {
            return this._NewKeys_id;
        }

    }

    /**
     * Stores the value as is. After set_NewKeys_id(null), get_NewKeys_id still returns "", but
     * addNewKey would throw NullPointerException because it calls length() on the raw field.
     */
    public void set_NewKeys_id(String _NewKeys_id) {
        this._NewKeys_id = _NewKeys_id;
    }

    /**
     * Adds Key to the comma-separated list, putting a comma in front only when the list is already
     * non-empty. Starting from "", adding "A" gives "A", then adding "B" gives "A,B". There is no
     * duplicate check, so adding "A" again gives "A,B,A". A null Key is appended as the text
     * "null".
     */
    public void addNewKey(String Key){
        _NewKeys_id=this._NewKeys_id+(this._NewKeys_id.length()>0?",":"")+Key;
    }

    public int get_Payment_number() {
        return _Payment_number;
    }

    public void set_Payment_number(int _Payment_number) {
        this._Payment_number = _Payment_number;
    }

    public double get_TAmount_paid() {
        return _TAmount_paid;
    }

    public void set_TAmount_paid(double _TAmount_paid) {
        this._TAmount_paid = _TAmount_paid;
    }

    public String get_Comments() {
        return _Comments;
    }

    public void set_Comments(String _Comments) {
        this._Comments = _Comments;
    }

    public Date get_Dateof_Payment() {
        return _Dateof_Payment;
    }

    public void set_Dateof_Payment(Date _Dateof_Payment) {
        this._Dateof_Payment = _Dateof_Payment;
    }

    public String get_Checked() {
        return _Checked;
    }

    public void set_Checked(String _Checked) {
        this._Checked = _Checked;
    }

    public String get_Synchronized() {
        return _Synchronized;
    }

    public void set_Synchronized(String _Synchronized) {
        this._Synchronized = _Synchronized;
    }

    public int get_NumberPayments() {
        return _NumberPayments;
    }

    public void set_NumberPayments(int _NumberPayments) {
        this._NumberPayments = _NumberPayments;
    }

    public long get_id0() {
        return _id0;
    }

    public void set_id0(long _id0) {
        this._id0 = _id0;
    }


    public long get_id_Customer() {
        return this._id_Customer;
    }

    public void set_id_Customer(long _id_Customer) {
        this._id_Customer = _id_Customer;
    }

    public long get_id_Loan() {
        return _id_Loan;
    }

    public void set_id_Loan(long _id_Loan) {
        this._id_Loan = _id_Loan;
    }

    public double get_daysPayment(){
        return this._daysPayment;
    }

    public void set_daysPayment(double _daysPayment){this._daysPayment=_daysPayment;}


    public int get_daysOverdue(){
        return this._daysOverdue;
    }

    public void set_daysOverdue(int _daysOverdue){this._daysOverdue=_daysOverdue;}


    /**
     * Logs on every read with the tag dtRouteDaily, so each call writes one log line as well as
     * returning the value.
     */
    public int get_OrderIndex(){
        Log.i("dtRouteDaily","orderindex get: "+this._OrderIndex);
        return this._OrderIndex;
    }

    public void set_OrderIndex(int _OrderIndex){
        Log.i("dtRouteDaily","orderindex set: "+_OrderIndex);
        this._OrderIndex=_OrderIndex;
    }

    /**
     * Reads _OrderIndex_New, not OrderIndex_New. Compare getOrderIndex_New below, which returns
     * the other field and does not log.
     */
    public int get_OrderIndex_New(){
        Log.i("dtRouteDaily","orderindex_new get: "+this._OrderIndex_New);
        return this._OrderIndex_New;
    }

    public void set_OrderIndex_New(int _OrderIndex_New){
        Log.i("dtRouteDaily","orderindex_new set: "+_OrderIndex_New);
        this._OrderIndex_New=_OrderIndex_New;
    }

    public String get_Phone(){
        return this._Phone;
    }

    public void set_Phone(String _Phone){
        this._Phone=_Phone;
    }

    public String getId_RoutePrefix(){
        return this.id_RoutePrefix;
    }

    public void setId_RoutePrefix(String id_RoutePrefix){
        this.id_RoutePrefix=id_RoutePrefix;
    }

    public String getKeyAuth(){
        return this.keyAuth;
    }

    public void setKeyAuth(String keyAuth){
        this.keyAuth=keyAuth;
    }

    /**
     * Returns the separate OrderIndex_New field. The no-argument constructor sets it to 0, and the
     * full constructor leaves it at 0, so it changes only through setOrderIndex_New.
     */
    public int getOrderIndex_New(){
        return this.OrderIndex_New;
    }

    public void setOrderIndex_New(int _OrderIndex_New){
        this.OrderIndex_New=_OrderIndex_New;}

    public String getDataGPS(){
        return this.dataGPS;
    }

    public void setDataGPS(String _dataGPS){
        this.dataGPS=_dataGPS;
    }

    /**
     * getDateOfSale and setDateOfSale read and write dateLoan. No accessor carries that field's
     * own name.
     */
    public Date getDateOfSale(){
        return this.dateLoan;
    }

    public void setDateOfSale(Date _dateLoan){
        this.dateLoan = _dateLoan;
    }

    public int getPayFrequency(){
        return this.payFrequency;
    }

    public void setPayFrequency(int _payFrequency){
        this.payFrequency = _payFrequency;
    }

    public double getPeriodValue_Collect(){
        return this.PeriodValue_Collect;
    }

    public void setPeriodValue_Collect(double _PeriodValue_Collect){
        this.PeriodValue_Collect = _PeriodValue_Collect;
    }

    public int getWeekDay_Collect(){
        return this.WeekDay_Collect;
    }

    public void setWeekDay_Collect(int _WeekDay_Collect){
        this.WeekDay_Collect = _WeekDay_Collect;
    }

    public String getVisible() {
        return this.visible;
    }

    public void setVisible(String visible) {
        this.visible = visible;
    }

    public int getRating() {
        return this.rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    /**
     * photos is separate from hasPhotos. No constructor sets it, so it stays 0 until setPhotos is
     * called, and changing either field leaves the other unchanged.
     */
    public int getPhotos() {
        return this.photos;
    }

    public void setPhotos(int photos) {
        this.photos = photos;
    }

    /**
     * Named like a yes/no test but returns the stored String: "N" after the no-argument
     * constructor, or whatever was passed to the full one.
     */
    public String hasPhotos() {
        return this.hasPhotos;
    }

    public void setHasPhotos(String hasPhotos) {
        this.hasPhotos = hasPhotos;
    }

    public double getAmount(){
        return this.amount;
    }

    public void setAmount(double amount){
        this.amount = amount;
    }

    /**
     * alarm is "" after the no-argument constructor but holds whatever was passed, including null,
     * after the full one.
     */
    public String getAlarm() {
        return this.alarm;
    }

    public void setAlarm(String alarm) {
        this.alarm = alarm;
    }

}
