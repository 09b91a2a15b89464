/*
 * Holds one expense or income entry with its authorization key and picture flag. Unlike
 * dtExpensesIncomes, its date is kept as text and there is no sync state. The only constructor
 * takes every field, so there is no empty instance to fill in later through setters.
 */
package com.calnenia.model;

public class dtExpenIncoChecked {


	long _id;
	long id_ExInc;
	String Description;
	/**
	 * Date held as plain text; no parsing or format check happens here.
	 */
	String dtExpense;
	double Amount;
	String Comments;
	String TypeOfTran;
	String keyAuth;
	String hasPic;

	/**
	 * Stores each argument as given; nulls are accepted for every String field.
	 */
	public dtExpenIncoChecked(long _id, long id_ExInc, String description, String dtExpense, double amount,
			String comments, String TypeOfTran, String keyAuth, String hasPic) {
		super();
		this._id = _id;
		this.id_ExInc = id_ExInc;
		this.Description = description;
		this.dtExpense = dtExpense;
		this.Amount = amount;
		this.Comments = comments;
		this.TypeOfTran = TypeOfTran;
		this.keyAuth = keyAuth;
		this.hasPic = hasPic;
	}

	public long get_id() {return _id;}

	public void set_id(long _id) {this._id = _id;}

	public long getId_ExInc() {
		return id_ExInc;
	}

	public void setId_ExInc(long id_ExInc) {
		this.id_ExInc = id_ExInc;
	}

	public String getDescription() {
		return Description;
	}

	public void setDescription(String Description) {
		this.Description = Description;
	}

	public String getDtExpense() {
		return dtExpense;
	}

	public void setDtExpense(String dtExpense) {
		this.dtExpense = dtExpense;
	}

	public double getAmount() {
		return Amount;
	}

	public void setAmount(double Amount) {
		this.Amount = Amount;
	}

	public String getTypeOfTran() {
		return TypeOfTran;
	}

	public String getComments() {
		return Comments;
	}

	public void setComments(String Comments) {
		this.Comments = Comments;
	}

	public void setTypeOfTran(String typeOfTran) {
		this.TypeOfTran = typeOfTran;
	}

	public String getKeyAuth() {
		return keyAuth;
	}

	public void setKeyAuth(String keyAuth) {
		this.keyAuth = keyAuth;
	}

	public String getHasPic() {
		return hasPic;
	}

	public void setHasPic(String hasPic) {
		this.hasPic = hasPic;
	}

}
