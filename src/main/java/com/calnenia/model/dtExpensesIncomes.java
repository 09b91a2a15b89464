/*
 * Holds one expense or income record: amount, date, description, type code, an authorization key,
 * and picture details. It adds a sync flag and picture sync state and path. The no-argument
 * constructor fills defaults for a new unsynchronised entry, while the full constructor takes
 * every field as given. All other members are plain getters and setters with no checks.
 */
package com.calnenia.model;

import java.util.Date;

public class dtExpensesIncomes {


	long _id;
	long id_ExInc;
	String Description;
	/**
	 * Unlike dtExpenIncoChecked, the date here is a Date object; it stays null until set.
	 */
	Date dtExpense;
	double Amount;
	String Comments;
	String TypeOfTran;
	String Synchronized;
	String keyAuth;
	String hasPic;
	String syncPic;
	String pathPic;
	
	/**
	 * Defaults: type code "E", Synchronized and hasPic "N", all other text "", and amount 0.
	 * dtExpense is left null, so callers must set a date before relying on it.
	 */
	public dtExpensesIncomes(){
		_id=0;
		id_ExInc=0;
		Description="";
		dtExpense=null;
		Amount=0;
		Comments = "";
		TypeOfTran="E";
		Synchronized="N";
		keyAuth="";
		hasPic="N";
		syncPic="";
		pathPic="";
	}
	
	/**
	 * Takes each argument as given, including nulls; no defaults from the no-argument constructor
	 * apply.
	 */
	public dtExpensesIncomes(long _id, long id_ExInc, String Description, Date dtExpense, double Amount, String Comments, String TypeOfTran, String Synchronized, String keyAuth, String hasPic, String syncPic, String pathPic){
		super();
		this._id=_id;
		this.id_ExInc=id_ExInc;
		this.Description=Description;
		this.dtExpense=dtExpense;
		this.Amount=Amount;
		this.Comments=Comments;
		this.TypeOfTran = TypeOfTran;
		this.Synchronized = Synchronized;
		this.keyAuth = keyAuth;
		this.hasPic = hasPic;
		this.syncPic = syncPic;
		this.pathPic = pathPic;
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
	public Date getDtExpense() {
		return dtExpense;
	}
	public void setDtExpense(Date dtExpense) {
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
	public String getSynchronized() {
		return Synchronized;
	}
	public void setSynchronized(String Synchronized) {
		this.Synchronized = Synchronized;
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
	public String getSyncPic() {
		return syncPic;
	}
	public void setSyncPic(String syncPic) {
		this.syncPic = syncPic;
	}
	public String getPathPic() {
		return pathPic;
	}
	public void setPathPic(String pathPic) {
		this.pathPic = pathPic;
	}
	
	
	
}
