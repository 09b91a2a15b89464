/*
 * Records one paid-loan entry: loan and customer ids, the amount paid and the time of the check.
 * The constructor sets all four values, and setters change them afterwards without any checks.
 */
package com.calnenia.model.temporal;

/**
 * Clase temporal con los datos de un prestamo pagado.
 */
public class ListPaid
{
    /**
     * The fields are package-private, so other classes in this package can read or write them
     * directly without the accessors.
     */
    int idLoan;

    int idCustomer;

    int amountPaid;

    String dateTimeCheked;


    public ListPaid(int idLoan, int idCustomer, int amountPaid, String dateTimeCheked) {
        this.idLoan = idLoan;
        this.idCustomer = idCustomer;
        this.amountPaid = amountPaid;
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

    public int getAmountPaid() {
        return amountPaid;
    }

    public void setAmountPaid(int amountPaid) {
        this.amountPaid = amountPaid;
    }

    public String getDateTimeCheked() {
        return dateTimeCheked;
    }

    public void setDateTimeCheked(String dateTimeCheked) {
        this.dateTimeCheked = dateTimeCheked;
    }
}
