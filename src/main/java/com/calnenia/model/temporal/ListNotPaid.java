/*
 * Holds one unpaid-loan entry: loan id, customer id, a free-text comment and the time of the
 * check. The constructor sets all four values, and plain getters and setters read or replace them
 * with no checks.
 */
package com.calnenia.model.temporal;

public class ListNotPaid
{
    int idLoan;

    int idCustomer;

    String comments;

    /**
     * Kept as a string in whatever format the caller passes; nothing here parses or checks it.
     */
    String dateTimeCheked;


    public ListNotPaid(int idLoan, int idCustomer, String comments, String dateTimeCheked) {
        this.idLoan = idLoan;
        this.idCustomer = idCustomer;
        this.comments = comments;
        this.dateTimeCheked = dateTimeCheked;
    }

    public int getIdLoan() {
        return idLoan;
    }

    public void setIdLoan(int idLoan) {
        this.idLoan = idLoan;
    }

    public int getIdCustomer() {
        return idCustomer;
    }

    public void setIdCustomer(int idCustomer) {
        this.idCustomer = idCustomer;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getDateTimeCheked() {
        return dateTimeCheked;
    }

    public void setDateTimeCheked(String dateTimeCheked) {
        this.dateTimeCheked = dateTimeCheked;
    }
}
