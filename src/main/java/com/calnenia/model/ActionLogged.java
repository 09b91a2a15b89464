package com.calnenia.model;

import java.util.Date;

/**
 * One row of the Action_Log table. action: 0 payment, 1 new sale, 2 expense or income; idActor is
 * the customer or expense id.
 */
public class ActionLogged {
    long idActor;
    int action;
    double amount;
    Date actionDate;
    String info;

    public ActionLogged(long idActor, int action, double amount, Date actionDate, String info) {
        this.idActor = idActor;
        this.action = action;
        this.amount = amount;
        this.actionDate = actionDate;
        this.info = info;
    }

    public long getIdActor() {
        return idActor;
    }

    public int getAction() {
        return action;
    }

    public double getAmount() {
        return amount;
    }

    public Date getActionDate() {
        return actionDate;
    }

    public String getInfo() {
        return info;
    }
}
