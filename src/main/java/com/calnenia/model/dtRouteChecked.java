/*
 * Carries one route entry's payment result as plain fields: ids for the row, customer and loan, a
 * new-keys string, the payment number and total amount paid, comments, the payment date as text,
 * several flag-like strings, phone, key text, an order index and GPS text. The single constructor
 * takes every field at once and copies each argument as given. Each getter or setter reads or
 * writes one field, with no conversion or null handling. Unlike dtRoute_Daily, dates here are
 * plain Strings, so their format is whatever the caller supplied.
 */
package com.calnenia.model;

public class dtRouteChecked {
   
    /**
     * id0 and id are two distinct long ids. The constructor's first two parameters map to them in
     * that order, and since both are long a swapped call still compiles.
     */
    long id0;
    long id;
    long idCustomer;
    long idLoan;
    String NewKeys_id;


   int Paymentnumber;
    double TAmountpaid;
    String Comments;
    /**
     * The payment date is held as text, not Date. No parsing happens here, so getDateofPayment
     * returns exactly the string that was passed in.
     */
    String DateofPayment;
    String CollectPmwithKey;
    String TransactionID;
    /**
     * NotPayment and CollectPmwithKey are Strings rather than booleans. The matching
     * _CollectPmwithKey in dtRoute_Daily starts as "N" in its no-argument constructor, but nothing
     * here gives them a default.
     */
    String NotPayment;
    String id_RoutePrefix;
    String Phone;
    String keyAuth;
    int OrderIndex_New;
    String dataGPS;


    /**
     * Seventeen parameters, each copied into the field of the same name. Long runs of String and
     * long parameters sit next to each other, so arguments given in the wrong position still
     * compile. Null Strings are stored as null.
     */
    public dtRouteChecked(long _id0, long _id, long _idCustomer, long _idLoan, String _NewKeys_id, int _Paymentnumber,
            double _TAmountpaid, String _Comments, String _DateofPayment, String _CollectPmwithKey, String _TransactionID, String _NotPayment, String _id_RoutePrefix,
            String _Phone, String _keyAuth, int _OrderIndex_New, String _dataGPS) {
        this.id0=_id0;
        this.id=_id;
        this.idCustomer=_idCustomer;
        this.idLoan=_idLoan;
        this.NewKeys_id=_NewKeys_id;

        this.Paymentnumber=_Paymentnumber;
        this.TAmountpaid = _TAmountpaid;
        this.Comments= _Comments;
        this.DateofPayment= _DateofPayment;
        this.CollectPmwithKey= _CollectPmwithKey;
        this.TransactionID= _TransactionID;
        this.NotPayment= _NotPayment;
        this.id_RoutePrefix = _id_RoutePrefix;
        this.Phone = _Phone;
        this.keyAuth = _keyAuth;
        this.OrderIndex_New = _OrderIndex_New;
        this.dataGPS = _dataGPS;

    }

    /**
     * Returns the stored value unchanged, including null. This differs from
     * dtRoute_Daily.get_NewKeys_id, which maps null to "".
     */
    public String getNewKeys_id(){
        return this.NewKeys_id;
    }

    public void setNewKeys_id(String _NewKeys_id){
        this.NewKeys_id=_NewKeys_id;
    }

    public long getid0(){
        return this.id0;
    }

    public void setid0(long _id0){
        this.id0=_id0;
    }

    public long getid(){
        return this.id;
    }

    public void setid(long _id){
        this.id=_id;
    }


    public long getidCustomer(){
        return this.idCustomer;
    }

    public void setidCustomer(long _idCustomer){
        this.idCustomer=_idCustomer;
    }

    public long getidLoan(){
        return this.idLoan;
    }

    public void setidLoan(long _idLoan){
        this.idLoan=_idLoan;
    }



    public int getPaymentnumber(){
        return this.Paymentnumber;
    }

    public void setPaymentnumber(int _Paymentnumber){
        this.Paymentnumber=_Paymentnumber;
    }

    public double getTAmountpaid(){
        return this.TAmountpaid;
    }

    public void setTAmountpaid(double _TAmountpaid){
        this.TAmountpaid=_TAmountpaid;
    }

    public String getComments(){
        return this.Comments;
    }

    public void setComments(String _Comments){
        this.Comments=_Comments;
    }

    public String getDateofPayment(){
        return this.DateofPayment;
    }

    public void setDateofPayment(String _DateofPayment){
        this.DateofPayment=_DateofPayment;
    }

    public String getCollectPmwithKey(){
        return this.CollectPmwithKey;
    }

    public void setCollectPmwithKey(String _CollectPmwithKey){
        this.CollectPmwithKey=_CollectPmwithKey;
    }

    public String getTransactionID(){
        return this.TransactionID;
    }

    public void setTransactionID(String _TransactionID){
        this.TransactionID=_TransactionID;
    }

    public String getNotPayment(){
        return this.NotPayment;
    }

    public void setNotPayment(String _NotPayment){
        this.NotPayment=_NotPayment;
    }

    public int getOrderIndex_New(){
        return this.OrderIndex_New;
    }

    public void setOrderIndex_New(int _OrderIndex_New){
        this.OrderIndex_New=_OrderIndex_New;}

    public String getPhone(){
        return this.Phone;
    }

    public void setPhone(String _Phone){
        this.Phone=_Phone;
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

    public String getDataGPS(){
        return this.dataGPS;
    }

    public void setDataGPS(String _dataGPS){
        this.dataGPS=_dataGPS;
    }

}
