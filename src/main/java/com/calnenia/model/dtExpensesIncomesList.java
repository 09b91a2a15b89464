/*
 * Holds one entry of an expense or income type list, with the column names of the ExpensesList
 * table. The constructor with arguments sets id, description and type but not _id, which stays 0
 * until set_id is called.
 */
package com.calnenia.model;

public class dtExpensesIncomesList {
	
	/**
	 * The table row key, kept separate from id, which the three-argument constructor fills.
	 */
	int _id;
	int id;
	String description;
	String typeOfTran;
	
	public dtExpensesIncomesList (){
		
	}
	
	public dtExpensesIncomesList (int id, String description, String typeOfTran){
		super();
		this.id = id;
		this.description = description;
		this.typeOfTran = typeOfTran;
	}
	
	public int get_id() {return _id;	}
	public void set_id(int _id) {this._id = _id;}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getTypeOfTran() {
		return typeOfTran;
	}
	public void setTypeOfTran(String typeOfTran) {
		this.typeOfTran = typeOfTran;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	
	
	//  ---  Table  ExpensesList  ---
	public static String columns[] = {	"_id","id", "Description", "TypeOfTran" };
	

}
