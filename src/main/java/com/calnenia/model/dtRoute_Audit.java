/*
 * Pairs a loan id with a total paid amount and a synchronized flag string. The constructor sets
 * all three together, and each can then be read or changed on its own.
 */
package com.calnenia.model;

public class dtRoute_Audit {
    /**
     * An instance field rather than static as in dtProducts, so each object builds its own copy of
     * these three names.
     */
    public String[] columns = {"id_Loan","TAmount_paid","Synchronized"};

    long _id_Loan=0;
    double _TAmount_paid;
    String _Synchronized;

    public dtRoute_Audit(long _id_Loan, double _TAmount_paid, String _Synchronized) {
        this._id_Loan=_id_Loan;
        this._TAmount_paid = _TAmount_paid;
        this._Synchronized= _Synchronized;
    }

    public long get_id_Loan(){
        return this._id_Loan;
    }

    public void set_id_Loan(long _id_Loan){
        this._id_Loan=_id_Loan;
    }

    public double get_TAmount_paid(){
        return this._TAmount_paid;
    }

    public void set_TAmount_paid(double _TAmount_paid){
        this._TAmount_paid=_TAmount_paid;
    }

    public String get_Synchronized(){
        return this._Synchronized;
    }

    public void set_Synchronized(String _Synchronized){
        this._Synchronized=_Synchronized;
    }
}
