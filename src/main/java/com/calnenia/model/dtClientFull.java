/*
 * Holds one client row on a collection route together with the client's current loan: identity and
 * contact text, route and product keys, loan amount, interest rate, payment count and frequency,
 * and collection schedule values. It is a plain data holder with getters and setters. The fields
 * have no access modifier, so other classes in com.calnenia.model can read and write them
 * directly. NewKeys_id builds up a comma-separated key list through addNewKey. getFinalValue
 * derives the total to collect from either the interest rate or the per-period value, depending on
 * the rate.
 */
package com.calnenia.model;

public class dtClientFull {
	long _id;
	long id_DRoute;
	long id_Customer;
	String Document_id;
	String Document_Tax;
	String Name;
	String SurName;
	String NickName;
	String Reference;
	String Address;
	String City;
	String Neighborhood;
	String PostalCode;
	String Telephone;
	String Celular;
	/**
	 * A text flag that the no-argument constructor starts at "N", the same text as
	 * Constants.INACTIVE.
	 */
	String Synchronized;
	/**
	 * Comma-separated list built by addNewKey, empty while no key has been added.
	 */
	String NewKeys_id;
	long id_Product;
	double Amount;
	int Payment_Number;
	int Pay_frequency;
	double Interest_rate;
	long id_Loan;
	String KeyAuth;
	int OrderIndex;
	String email;
	int WeekDay_Collect;
	/**
	 * Stored as given; getFinalValue uses it only when the interest rate is below 1.
	 */
	double PeriodValue_Collect;
	String Check_Call;
	String Service;

	/**
	 * Every text field starts empty and every number at 0, except Synchronized, Check_Call and
	 * Service, which start as "N". No field is left null, so addNewKey works on a freshly built
	 * object.
	 */
	public dtClientFull(){
		_id=0;
		id_DRoute=0;
		id_Customer = 0;
		Document_id="";
		Document_Tax="";
		Name="";
		SurName="";
		NickName="";
		Reference="";
		Address="";
		City="";
		Neighborhood="";
		PostalCode="";
		Telephone="";
		Celular="";
		Synchronized= "N";
		NewKeys_id="";
		id_Product=0;
		Amount =0;
		Payment_Number = 0;
		Pay_frequency = 0;
		Interest_rate=0;
		id_Loan=0;
		KeyAuth="";
		OrderIndex=0;
		email = "";
		WeekDay_Collect = 0;
		PeriodValue_Collect = 0;
		Check_Call = "N";
		Service = "N";

	}

	/**
	 * Parameter order differs from field order: id_Loan comes fourth, right after id_Customer, and
	 * periodValue fills PeriodValue_Collect. Values are stored as given, with no null checks or
	 * defaults.
	 */
	public dtClientFull(long _id, long id_DRoute, long id_Customer,
			long id_Loan, String document_id, String document_Tax,
			String name, String surName, String nickName, String reference,
			String address, String city, String neighborhood,
			String postalCode, String telephone, String celular,
			String synchronized1, String newKeys_ID, long id_Product, double amount,
			int payment_Number, int pay_frequency, double interest_rate,
			String keyAuth, int orderIndex, String email, int weekDay_Collect, double periodValue, String check_Call, String service) {
		super();
		this._id = _id;
		this.id_DRoute = id_DRoute;
		this.id_Customer = id_Customer;
		this.id_Loan = id_Loan;
		Document_id = document_id;
		Document_Tax = document_Tax;
		Name = name;
		SurName = surName;
		NickName = nickName;
		Reference = reference;
		Address = address;
		City = city;
		Neighborhood = neighborhood;
		PostalCode = postalCode;
		Telephone = telephone;
		Celular = celular;
		Synchronized = synchronized1;
		NewKeys_id = newKeys_ID;
		this.id_Product = id_Product;
		Amount = amount;
		Payment_Number = payment_Number;
		Pay_frequency = pay_frequency;
		Interest_rate = interest_rate;
		KeyAuth = keyAuth;
		OrderIndex= orderIndex;
		this.email = email;
		WeekDay_Collect = weekDay_Collect;
		PeriodValue_Collect = periodValue;
		Check_Call = check_Call;
		Service = service;
	}

	public long get_id() {
		return _id;
	}
	public void set_id(long _id) {
		this._id = _id;
	}
	public long getId_Customer() {
		return id_Customer;
	}
	public void setId_Customer(long id_Customer) {
		this.id_Customer = id_Customer;
	}
	public long getId_DRoute() {
		return id_DRoute;
	}

	public void setId_DRoute(long iD_DRoute) {
		id_DRoute = iD_DRoute;
	}

	public String getDocument_id() {
		return Document_id;
	}
	public void setDocument_id(String documentID) {
		Document_id = documentID;
	}
	public String getDocument_Tax() {
		return Document_Tax;
	}
	public void setDocument_Tax(String documentTax) {
		Document_Tax = documentTax;
	}
	public String getName() {
		return Name;
	}
	public void setName(String name) {
		Name = name;
	}
	public String getSurName() {
		return SurName;
	}
	public void setSurName(String surName) {
		SurName = surName;
	}
	public String getNickName() {
		return NickName;
	}
	public void setNickName(String nickName) {
		NickName = nickName;
	}
	public String getReference() {
		return Reference;
	}
	public void setReference(String reference) {
		Reference = reference;
	}
	public String getAddress() {
		return Address;
	}
	public void setAddress(String address) {
		Address = address;
	}
	public String getCity() {
		return City;
	}
	public void setCity(String city) {
		City = city;
	}
	public String getNeighborhood() {
		return Neighborhood;
	}
	public void setNeighborhood(String neighborhood) {
		Neighborhood = neighborhood;
	}
	public String getPostalCode() {
		return PostalCode;
	}
	public void setPostalCode(String postalCode) {
		PostalCode = postalCode;
	}
	public String getTelephone() {
		return Telephone;
	}
	public void setTelephone(String telephone) {
		Telephone = telephone;
	}
	public String getCelular() {
		return Celular;
	}
	public void setCelular(String celular) {
		Celular = celular;
	}
	public String getSynchronized() {
		return Synchronized;
	}
	public void setSynchronized(String synchronized1) {
		Synchronized = synchronized1;
	}
	/**
	 * Only this getter turns a null list into an empty string; the other getters return exactly
	 * what was stored.
	 */
	public String getNewKeys_id() {
		return NewKeys_id == null ? "" : NewKeys_id;
	}
	public void setNewKeys_id(String newKeys_id) {
		NewKeys_id = newKeys_id;
	}
	public long getId_Product() {
		return id_Product;
	}
	public void setId_Product(long id_Product) {
		this.id_Product = id_Product;
	}
	public double getAmount() {
		return Amount;
	}
	public void setAmount(double amount) {
		Amount = amount;
	}
	public int getPayment_Number() {
		return Payment_Number;
	}
	public void setPayment_Number(int payment_Number) {
		Payment_Number = payment_Number;
	}
	public int getPay_frequency() {
		return Pay_frequency;
	}
	public void setPay_frequency(int pay_frequency) {
		Pay_frequency = pay_frequency;
	}
	public double getInterest_rate() {
		return Interest_rate;
	}
	public void setInterest_rate(double interest_rate) {
		Interest_rate = interest_rate;
	}
	
	public long getId_Loan() {
		return id_Loan;
	}
	public void setId_Loan(long id_Loan) {
		this.id_Loan = id_Loan;
	}
	public String getKeyAuth() {
		return KeyAuth;
	}
	public void setKeyAuth(String keyAuth) {
		KeyAuth = keyAuth;
	}
	public int getOrderIndex() {
		return OrderIndex;
	}
	public void setOrderIndex(int orderIndex) {
		OrderIndex = orderIndex;
	}

    /**
     * Adds a comma only when the list already has text, so starting from "" and adding "A" then
     * "B" gives "A,B". Keys are not checked for duplicates or embedded commas. NewKeys_id must not
     * be null here, since length() is called on it.
     */
    public void addNewKey(String key)
    {
        NewKeys_id = NewKeys_id+(NewKeys_id.length()>0? ",":"")+key;
    }
    public String getEmail() {
        return email;
    }
    public void setEmail(String email) {
        this.email = email;
    }

    public int getWeekDay_Collect() {
        return WeekDay_Collect;
    }

    public void setWeekDay_Collect(int weekDay_Collect) {
        WeekDay_Collect = weekDay_Collect;
    }

    public double getPeriodValue_Collect() {
        return PeriodValue_Collect;
    }

    public void setPeriodValue_Collect(double periodValue_Collect) {
        PeriodValue_Collect = periodValue_Collect;
    }

    /**
     * Rates of 1 or more are taken as a percent on Amount: 1000 at 20 gives 1000 * 1.2 = 1200, and
     * a rate of exactly 1.0 gives 1010. Below 1, including 0, the rate plays no part: 50 per
     * period over 24 payments gives 1200.
     */
    public double getFinalValue()
	{
		double inValue =0;
		if (this.getInterest_rate()>=1.0)//Normal case
		{
			inValue = this.getAmount() * (1+this.getInterest_rate()/100);
		}else //Interest below 1%: custom value, period value times number of payments
		{
			inValue = this.getPeriodValue_Collect()*this.getPayment_Number();
		}
		return inValue;
	}

	/**
	 * Check_Call and Service are text flags that start at "N" and are returned unchanged.
	 */
	public String getCheck_Call() {
		return Check_Call;
	}

	public void setCheck_Call(String check_Call) {
		Check_Call = check_Call;
	}

	public String getService() {
		return Service;
	}

	public void setService(String service) {
		Service = service;
	}
}
