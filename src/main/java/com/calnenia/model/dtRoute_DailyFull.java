/*
 * Holds a shorter daily route row of fourteen values: an id, nickname, final value, amount paid,
 * payment count, last payment date, old and new key strings, payment number, total amount paid,
 * comments, payment date and two flag strings. The no-argument constructor sets zeros, empty
 * strings, null dates and "N" for both flags. The full constructor copies its fourteen arguments
 * as given, with no null handling. Each getter and setter reads or writes one field directly.
 */
package com.calnenia.model;

import java.util.Date;

public class dtRoute_DailyFull {
    /**
     * Fourteen names in the same order as the fields and the full constructor's parameters. Each
     * object keeps its own copy, since the array is not static.
     */
    public String[] columns = {"id","NickName","FinalValue","Amount_paid","TotNumPayments","LastDPayment",
            "Keys_id","NewKeys_id","Payment_number","TAmount_paid","Comments","Dateof_Payment","Checked","Synchronized"};

    long _id;
    String _NickName;
    double _FinalValue;
    double _Amount_paid;
    int _TotNumPayments;
    Date _LastDPayment;
    String _Keys_id;
    String _NewKeys_id;
    int _Payment_number;
    double _TAmount_paid;
    String _Comments;
    Date _Dateof_Payment;
    String _Checked;
    String _Synchronized;

    /**
     * Uses the same starting values as the matching fields in dtRoute_Daily's no-argument
     * constructor, including "N" for _Checked and _Synchronized.
     */
    public dtRoute_DailyFull(){
        _id = 0;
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
    }

    /**
     * Unlike dtRoute_Daily, a null _NewKeys_id is stored as null here, and this class has no
     * addNewKey to append keys.
     */
    public dtRoute_DailyFull(long _id , String _NickName, double _FinalValue, double _Amount_paid, int _TotNumPayments,
                             Date _LastDPayment, String _Keys_id,String _NewKeys_id,int _Payment_number,double _TAmount_paid, String _Comments,
                             Date _Dateof_Payment, String _Checked, String _Synchronized) {
        this._id= _id;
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
    }

    /**
     * getID/setID and get_id/set_id are two pairs of names for the same _id field.
     */
    public long getID(){
        return this._id;
    }

    public void setID(long _id){
        this._id=_id;
    }

    public long get_id(){
        return this._id;
    }

    public void set_id(long _id){
        this._id=_id;
    }

    public String get_NickName(){
        return this._NickName;
    }

    public void set_NickName(String _NickName){
        this._NickName=_NickName;}

    public double get_FinalValue(){
        return this._FinalValue;
    }

    public void set_FinalValue(double _FinalValue){
        this._FinalValue=_FinalValue;}

    public double get_Amount_paid(){
        return this._Amount_paid;
    }

    public void set_Amount_paid(double _Amount_paid){
        this._Amount_paid=_Amount_paid;}

    public int get_TotNumPayments(){
        return this._TotNumPayments;
    }

    public void set_TotNumPayments(int _TotNumPayments){
        this._TotNumPayments=_TotNumPayments;}

    public Date get_LastDPayment(){
        return this._LastDPayment;
    }

    public void set_LastDPayment(Date _LastDPayment){
        this._LastDPayment=_LastDPayment;}

    public String get_Keys_id(){
        return this._Keys_id;
    }

    public void set_Keys_id(String _Keys_id){
        this._Keys_id=_Keys_id;}

    /**
     * Returns the raw field, which is null if the full constructor or set_NewKeys_id was given
     * null. dtRoute_Daily's getter returns "" in that case.
     */
    public String get_NewKeys_id(){
        return this._NewKeys_id;
    }

    public void set_NewKeys_id(String _NewKeys_id){
        this._NewKeys_id=_NewKeys_id;}

    public int get_Payment_number(){
        return this._Payment_number;
    }

    public void set_Payment_number(int _Payment_number){
        this._Payment_number=_Payment_number;}

    public double get_TAmount_paid(){
        return this._TAmount_paid;
    }

    public void set_TAmount_paid(double _TAmount_paid){
        this._TAmount_paid=_TAmount_paid;}

    public String get_Comments(){
        return this._Comments;
    }

    public void set_Comments(String _Comments){
        this._Comments=_Comments;}

    public Date get_Dateof_Payment(){
        return this._Dateof_Payment;
    }

    public void set_Dateof_Payment(Date _Dateof_Payment){
        this._Dateof_Payment=_Dateof_Payment;}

    /**
     * The flag strings hold whatever text they are given. Nothing here limits them to "N" or any
     * other value.
     */
    public String get_Checked(){
        return this._Checked;
    }

    public void set_Checked(String _Checked){
        this._Checked=_Checked;}

    public String get_Synchronized(){
        return this._Synchronized;
    }

    public void set_Synchronized(String _Synchronized){
        this._Synchronized=_Synchronized;}
}
