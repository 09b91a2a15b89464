/*
 * Holds one loan's summary for reporting: id, date, amount, number of payments, rate, pay
 * frequency, last payment, status and a day count, plus a selected flag that is not loan data. The
 * constructor supplies all the loan values, and getters and setters give unchecked access.
 */
package com.calnenia.model.temporal;

public class ReportLoan
{

    /**
     * Not a constructor argument, so every new instance starts unselected; only setSelected
     * changes it, and getSelected uses the get prefix rather than is.
     */
    private boolean selected=false;
    private long id;
    /**
     * Dates are strings in whatever format the caller passes; nothing here parses or orders them.
     */
    private String loanDate;
    private long amount;
    private int numberOfPayments;
    /**
     * rate and payFreq are ints, so fractional rates cannot be stored, and the class gives no
     * units for either.
     */
    private int rate;
    private int payFreq;
    private String lastPayment;
    private String statusLoan;
    private int days;


    public ReportLoan(long id, String loanDate, long amount, int numberOfPayments, int rate, int payFreq, String lastPayment, String statusLoan, int days) {
        this.id = id;
        this.loanDate = loanDate;
        this.amount = amount;
        this.numberOfPayments = numberOfPayments;
        this.rate = rate;
        this.payFreq = payFreq;
        this.lastPayment = lastPayment;
        this.statusLoan = statusLoan;
        this.days = days;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getLoanDate() {
        return loanDate;
    }

    public void setLoanDate(String loanDate) {
        this.loanDate = loanDate;
    }

    public long getAmount() {
        return amount;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public int getNumberOfPayments() {
        return numberOfPayments;
    }

    public void setNumberOfPayments(int numberOfPayments) {
        this.numberOfPayments = numberOfPayments;
    }

    public int getRate() {
        return rate;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    public int getPayFreq() {
        return payFreq;
    }

    public void setPayFreq(int payFreq) {
        this.payFreq = payFreq;
    }

    public String getLastPayment() {
        return lastPayment;
    }

    public void setLastPayment(String lastPayment) {
        this.lastPayment = lastPayment;
    }

    public String getStatusLoan() {
        return statusLoan;
    }

    public void setStatusLoan(String statusLoan) {
        this.statusLoan = statusLoan;
    }

    public int getDays() {
        return days;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
