/*
 * Holds one set of configuration values: server address, user, route, cash box, money limits and
 * many feature switches, most kept as "Y"/"N" strings. The no-argument constructor fills defaults,
 * while the full constructor takes one parameter per name in columns, in the same order. getServer
 * builds a complete service address from the stored server text and the partner id.
 * get_OrderByRouteName maps free text onto the OrderByRoute enum. Boolean fields have paired
 * accessors that return either the boolean or its "Y"/"N" text form.
 */
package com.calnenia.model;

import com.calnenia.tools.FormatAndParse;

import java.util.Date;

public class dtConfig
{
	long _id;
	/**
	 * Raw server text as stored; it may contain a "??" placeholder and may lack a scheme or
	 * endpoint, which getServer fills in.
	 */
	String _server;
	String _user;
	int _route;
	int _CodBar;
	/**
	 * Kept as "Y"/"N" text, although set_Scanning takes a boolean; get_Scanning returns the text
	 * unchanged.
	 */
	String _Scanning;
	String _Version;
	boolean _insViewVerified;
	double _Initial_Balance;
	String _IMEI;
	String _Password;
	boolean _isOpen;
	/**
	 * Defaults to the moment the object is built, so a new config never reports a null last sync.
	 */
	Date _LastSync;
	/**
	 * Never null after the no-argument constructor (CUSTOMERNAME), but the full constructor and
	 * set_OrderByRoute(OrderByRoute) accept whatever is passed, including null.
	 */
	OrderByRoute _OrderByRoute;
	long _id_Cash;
	Date _Cash_Date;
	int _id_Partner;
	String _UseGPS;
	double _Limit_LoanValue;
	double _Limit_ExpenseDaily;
	int quotaLimit;
	String contract;
	Date contractDate;
	/**
	 * maxLoanDays, payFreqsAllowed and maxFees are not set by the no-argument constructor, so they
	 * start as 0, null and 0.
	 */
	int maxLoanDays;
	String payFreqsAllowed;
	double minInterestRate;
	int maxFees;
	private String updateInfo;
	private String imageModule;
	private boolean showAllCustomers;
	private String sellValidation;
	private String sellValidationType;
	private String mapModule;
	private int deviceCountry;
	private String validationKey;
	private String phoneRegex;
	private String notifyPayToCustomer;
	private String isOpenValidation;
    private String ValidationCall;
    private String campaign;
    private String imageExpense;
    private String callCenter;
	private String verifyConnectionWifi;
	private String automaticKeys;
	private String updateCustomerInfo;
	double _Limit_withdrawalDaily;

	public String getMapModule() {
		return mapModule;
	}

	public int getDeviceCountry() {
		return deviceCountry;
	}

	public void setDeviceCountry(int deviceCountry) {
		this.deviceCountry = deviceCountry;
	}

	public void setMapModule(String mapModule) {
		this.mapModule = mapModule;
	}

	public String getValidationKey() {
		return validationKey;
	}

	public void setValidationKey(String validationKey) {
		this.validationKey = validationKey;
	}

	public String getPhoneRegex() {
		return phoneRegex;
	}

	public void setPhoneRegex(String phoneRegex) {
		this.phoneRegex = phoneRegex;
	}

	public String getNotifyPayToCustomer() {
		return notifyPayToCustomer;
	}

	public void setNotifyPayToCustomer(String notifyPayToCustomer) {
		this.notifyPayToCustomer = notifyPayToCustomer;
	}
	

	/**
	 * URLDebug returns its argument unchanged, so this gives the stored server text as is, with no
	 * placeholder substitution, scheme or endpoint added, unlike getServer.
	 */
	public String getServerDB(){
		return URLDebug(_server);
	}
	
	public String getServer(){
		
		// String.replace substitutes every "??", not just the first. A null _server throws here;
		// the no-argument constructor avoids that by setting _server to "".
		String serverName = _server.replace("??" ,FormatAndParse.LeadZeros(get_id_Partner(), 2));
		if(serverName.indexOf("://") < 0){
			serverName =  "http://" + serverName;
		}
		// The test looks for ".asmx" anywhere in the text, so an address that already names an
		// endpoint such as "x/other.asmx" passes through with no suffix added.
		if(serverName.indexOf(".asmx") < 0){
			serverName =  serverName + "/routines.asmx";
		}
		
		return  URLDebug(serverName);
	}
	
	/**
	 * Identity function; both server getters route their result through it, so it is the single
	 * place to change the final address.
	 */
	private String URLDebug(String Server){
		return Server;
	}
	
    //  ---  Table  Config  ---
	public static String columnsOld[] = { "_id", "server", "username", "id_route",  "CodBar", "Scanning", "Version", "insViewVerified" ,  "Initial_Balance" };
	/**
	 * Column names of the Config table, in the same order as the full constructor's parameters.
	 * columnsOld above holds only the first nine of these names.
	 */
	public static String columns[] = {    "_id", "server" , "username" , "id_route", "CodBar", "Scanning", "Version", "insViewVerified" ,  "Initial_Balance" , "IMEI", "Password" , "isOpen" , "LastSync" , "OrderByRoute" , "id_Cash" , "Cash_Date" , "id_Partner" , "UseGPS" , "Limit_LoanValue" , "Limit_ExpenseDaily" , "Quota_Limit" , "Contract" , "Contract_Date" , "Max_Loan_Days" , "Min_Interest_Rate" , "Pay_Freqs_Allowed" , "maxFees","updateInfo","imageModule","showAllCustomers","sellValidation","sellValidationType","mapModule", "deviceCountry", "validationKey", "phoneRegex", "notifyPayToCustomer", "isOpenValidation", "ValidationCall", "campaign", "imageExpense", "callCenter", "verifyConnectionWifi", "automaticKeys", "updateCustomerInfo", "Limit_withdrawalDaily" };
	
	/**
	 * Sort choices for a route. Each constant carries its own name as its type string, which
	 * get_OrderByRouteName compares against.
	 */
	public static enum OrderByRoute
	{
		CUSTOMERNAME("CUSTOMERNAME"),COLLECTION("COLLECTION"),SALEVALUE("SALEVALUE"),OLDEST("OLDEST");
		
		
		private String OrderByType;
		
		private OrderByRoute(String OrderByType){
			this.OrderByType = OrderByType;
		}

		public String getOrderByType(){
			return OrderByType;
		}
	}
	
	/**
	 * Default values: text flags start as "N", except notifyPayToCustomer, which starts as "Y".
	 * insViewVerified starts true and isOpen starts false. _Cash_Date and contractDate start as
	 * null, so callers must handle a missing date.
	 */
	public dtConfig(){
		_id=0;
		_server = "";
		_user="";
		_route=0;
		_CodBar=0;
		_Scanning="N";
		_Version="";
		_insViewVerified=true;
		_Initial_Balance=0;
		_IMEI="";
		_Password="";
		_isOpen=false;
		_LastSync=new Date(System.currentTimeMillis());
		_OrderByRoute = OrderByRoute.CUSTOMERNAME;
		_id_Cash=0;
		_Cash_Date=null;
		_id_Partner=0;
		_UseGPS="N";
		_Limit_LoanValue=0;
		_Limit_ExpenseDaily=0;
		quotaLimit=0;
		contract="N";
		contractDate=null;
		minInterestRate=0;
		showAllCustomers=false;
		setSellValidation("N");
		setSellValidationType("");
		// The device country defaults to Constants.COUNTRY_CO.
		setDeviceCountry(Constants.COUNTRY_CO);
        setValidationKey("N");
        setPhoneRegex("");
        setNotifyPayToCustomer("Y");
		setIsOpenValidation("N");
        ValidationCall = "N";
        campaign = "";
        imageExpense = "N";
        callCenter = "N";
        verifyConnectionWifi = "N";
		automaticKeys = "N";
		updateCustomerInfo = "N";
		_Limit_withdrawalDaily =0;
	}
	
	
	/**
	 * Every argument is stored as given, with no null or range checks. The int _id_Cash widens
	 * into the long field. The setters called below only assign, so they have the same effect as
	 * direct assignment.
	 */
	public dtConfig(long _id, String _server, String _user, int _route,
			int _CodBar, String _Scanning, String _Version,
			boolean _insViewVerified, double _Initial_Balance, String _IMEI, 
			String _Password, boolean _isOpen, Date _LastSync, OrderByRoute _OrderByRoute, int _id_Cash, Date _Cash_Date, 
			int _id_Partner, String _UseGPS, double _Limit_LoanValue, double _Limit_ExpenseDaily, int quotaLimit, String contract,
			Date contractDate,int Max_Loan_Days, double Min_Interest_Rate, String Pay_Freqs_Allowed, int maxFees, String updateInfo, String imageModule, boolean showAllCustomers, 
			String sellValidation, String sellValidationType, String MapModule, int deviceCountry, 
			String validationKey, String phoneRegex, String notifyPayToCustomer, String isOpenValidation,
            String validationCall, String campaign, String imageExpense, String callCenter,
			String verifyConnectionWifi, String automaticKeys, String updateCustomerInfo, double limitWithdrawalDaily) {
		super();
		this._id = _id;
		this._server = _server;
		this._user = _user;
		this._route = _route;
		this._CodBar = _CodBar;
		this._Scanning = _Scanning;
		this._Version = _Version;
		this._insViewVerified = _insViewVerified;
		this._Initial_Balance = _Initial_Balance;
		this._IMEI = _IMEI;
		this._Password = _Password;
		this._isOpen = _isOpen;
		this._LastSync = _LastSync;
		this._OrderByRoute = _OrderByRoute;
		this._id_Cash = _id_Cash;
		this._Cash_Date = _Cash_Date;
		this._id_Partner = _id_Partner;
		this._UseGPS = _UseGPS;
		this._Limit_LoanValue = _Limit_LoanValue;
		this._Limit_ExpenseDaily = _Limit_ExpenseDaily;
		this.quotaLimit = quotaLimit;
		this.contract = contract;
		this.contractDate = contractDate;
		this.maxLoanDays = Max_Loan_Days;
		this.minInterestRate = Min_Interest_Rate;
		this.payFreqsAllowed = Pay_Freqs_Allowed;
		setMaxFees(maxFees);
		setUpdateInfo(updateInfo);
		setImageModule(imageModule);
		setShowAllCustomers(showAllCustomers) ;
		setSellValidation(sellValidation);
		setSellValidationType(sellValidationType);

		setMapModule(MapModule);
		setDeviceCountry(deviceCountry);
		setValidationKey(validationKey);
		setPhoneRegex(phoneRegex);
		setNotifyPayToCustomer(notifyPayToCustomer);
		setIsOpenValidation(isOpenValidation);
        ValidationCall = validationCall;
        this.campaign = campaign;
        this.imageExpense = imageExpense;
        this.callCenter = callCenter;
		this.verifyConnectionWifi = verifyConnectionWifi;
		this.automaticKeys = automaticKeys;
		this.updateCustomerInfo = updateCustomerInfo;
		_Limit_withdrawalDaily = limitWithdrawalDaily;
	}

	
	public long getID() {
		return _id;
	}

	public void setID(long _id) {
		this._id = _id;
	}
	
	public void setServer(String server) {
		this._server = server;
	}
	

	public String getUser() {
		return _user;
	}

	public void setUser(String _user) {
		this._user = _user;
	}
	
	public int getRoute() {
		return _route;
	}
	
	public void setRoute(int _route) {
		this._route = _route;
	}

	public int getCodBar() {
		return _CodBar;
	}

	public void setCodBar(int _CodBar) {
		this._CodBar = _CodBar;
	}

	/**
	 * Turns the boolean into the "Y"/"N" text that the _Scanning field and its column hold: true
	 * gives "Y", false gives "N".
	 */
	public void set_Scanning(boolean _Scanning) {
		boolean isScan = false;
		if (_Scanning ) {isScan = true;}else{isScan = false;}
		this._Scanning = isScan ? "Y" : "N";
	}
	
	public String get_Scanning() {return this._Scanning;}

	public String get_Version() {
		return _Version;
	}

	public void set_Version(String _Version) {
		this._Version = _Version;
	}

	public boolean is_insViewVerified() {
		return _insViewVerified;
	}

	public void set_insViewVerified(boolean _insViewVerified) {
		this._insViewVerified = _insViewVerified;
	}
	/**
	 * Text form of _insViewVerified, "Y" when true and "N" when false, so it can be written to the
	 * "insViewVerified" column.
	 */
	public String get_insViewVerified() {
		boolean insViewVerified = false;
		if (_insViewVerified ) {insViewVerified = true;}else{insViewVerified = false;}
		return insViewVerified ? "Y" : "N";
	}
	
	public double get_Initial_Balance() {
		return _Initial_Balance;
	}

	public void set_Initial_Balance(double _Initial_Balance) {
		this._Initial_Balance = _Initial_Balance;
	}

	public String get_IMEI() {
		return _IMEI;
	}

	public void set_IMEI(String _IMEI) {
		this._IMEI = _IMEI;
	}
	
	public String get_Password() {
		return _Password;
	}

	public void set_Password(String _Password) {
		this._Password = _Password;
	}
	
	public boolean isOpen() {
		return _isOpen;
	}

	public void set_isOpen(boolean _isOpen) {
		this._isOpen = _isOpen;
	}
	/**
	 * Text counterpart of isOpen(), giving "Y" or "N".
	 */
	public String get_isOpen() {
		if (_isOpen ) {
			return "Y";
		}else{
			return "N";
		}
	}
	public Date get_LastSync() {
		return _LastSync;
	}

	public void set_LastSync(Date _LastSync) {
		this._LastSync = _LastSync;
	}
	
	public OrderByRoute get_OrderByRoute() {
		return _OrderByRoute;
	}

	public void set_OrderByRoute(OrderByRoute _OrderByRoute) {
		this._OrderByRoute = _OrderByRoute;
	}
	
	/**
	 * Upper-cases and trims the input before comparing it with each constant's type string, so "
	 * collection " gives COLLECTION. Text that matches no constant, such as "price", falls back to
	 * CUSTOMERNAME. A null argument throws at toUpperCase.
	 */
	public static OrderByRoute get_OrderByRouteName(String _OrderByRoute) {
		String OrderRoute = _OrderByRoute.toUpperCase().trim();
		OrderByRoute value = OrderByRoute.CUSTOMERNAME; 
		for( OrderByRoute eachOrder: OrderByRoute.values() ){
			if(OrderRoute.equals(eachOrder.getOrderByType())){
				value = eachOrder;
				break;
			}
		}
		
		return value;
	}

	/**
	 * Parses the text through get_OrderByRouteName, so unknown text stores CUSTOMERNAME rather
	 * than failing.
	 */
	public void set_OrderByRoute(String _OrderByRoute) {
		this._OrderByRoute = get_OrderByRouteName(_OrderByRoute);
	}

	public long get_id_Cash() {
		return _id_Cash;
	}

	public void set_id_Cash(long _id_Cash) {
		this._id_Cash = _id_Cash;
	}

	public Date get_Cash_Date() {
		return _Cash_Date;
	}

	public void set_Cash_Date(Date _Cash_Date) {
		this._Cash_Date = _Cash_Date;
	}
	
	public int get_id_Partner() {
		return _id_Partner;
	}

	public void set_id_Partner(int _id_Partner) {
		this._id_Partner = _id_Partner;
	}

	/**
	 * Case-sensitive exact match: only "Y" gives true, while "y" or "YES" give false. This throws
	 * if _UseGPS was set to null.
	 */
	public boolean is_UseGPS() {
		return this._UseGPS.equals("Y");
	}
	
	public String get_UseGPS() {
		return _UseGPS;
	}

	public void set_UseGPS(String _UseGPS) {
		this._UseGPS = _UseGPS;
	}
	
	public double get_Limit_LoanValue() {
		return _Limit_LoanValue;
	}

	public void set_Limit_LoanValue(double _Limit_LoanValue) {
		this._Limit_LoanValue = _Limit_LoanValue;
	}

	public double get_Limit_ExpenseDaily() {
		return _Limit_ExpenseDaily;
	}

	public void set_Limit_ExpenseDaily(double _Limit_ExpenseDaily) {
		this._Limit_ExpenseDaily = _Limit_ExpenseDaily;
	}
	public int getQuotaLimit() {
		return quotaLimit;
	}

	public void setQuotaLimit(int quotaLimit) {
		this.quotaLimit = quotaLimit;
	}

	public String getContract() {
		return contract;
	}

	public void setContract(String contract) {
		this.contract = contract;
	}

	public Date getContractDate() {
		return contractDate;
	}

	public void setContractDate(Date contractDate) {
		this.contractDate = contractDate;
	}

	public int getMaxLoanDays() {
		return maxLoanDays;
	}

	public void setMaxLoanDays(int maxLoanDays) {
		this.maxLoanDays = maxLoanDays;
	}

	public String getPayFreqsAllowed() {
		return payFreqsAllowed;
	}

	public void setPayFreqsAllowed(String payFreqsAllowed) {
		this.payFreqsAllowed = payFreqsAllowed;
	}

	public double getMinInterestRate() {
		return minInterestRate;
	}

	public void setMinInterestRate(double minInterestRate) {
		this.minInterestRate = minInterestRate;
	}

	public int getMaxFees() {
		return maxFees;
	}

	public void setMaxFees(int maxFees) {
		this.maxFees = maxFees;
	}

	public String getUpdateInfo() {
		return updateInfo;
	}

	public void setUpdateInfo(String updateInfo) {
		this.updateInfo = updateInfo;
	}
	public String getImageModule() {
		return imageModule;
	}

	public void setImageModule(String imageModule) {
		this.imageModule = imageModule;
	}

    public boolean isShowAllCustomers() {
        return showAllCustomers;
    }

    public void setShowAllCustomers(boolean showAllCustomers) {
        this.showAllCustomers = showAllCustomers;
    }

    /**
     * Text form of the showAllCustomers flag, "Y" or "N", kept next to the boolean getter of the
     * same name.
     */
    public String getShowAllCustomers() {
        if (isShowAllCustomers()) {
            return "Y";
        }
        return "N";
    }

	public String getSellValidation() {
		return sellValidation;
	}

	public void setSellValidation(String sellValidation) {
		this.sellValidation = sellValidation;
	}
	public String getSellValidationType() {
		return sellValidationType;
	}

	public void setSellValidationType(String sellValidationType) {
		this.sellValidationType = sellValidationType;
	}

	
	public String getIsOpenValidation() {
		return isOpenValidation;
	}

	public void setIsOpenValidation(String isOpenValidation) {
		this.isOpenValidation = isOpenValidation;
	}

    public String getValidationCall() {
        return ValidationCall;
    }

    public void setValidationCall(String validationCall) {
        ValidationCall = validationCall;
    }

    public String getCampaign() {
        return campaign;
    }

    public void setCampaign(String campaign) {
        this.campaign = campaign;
    }

    public String getImageExpense() {
        return imageExpense;
    }

    public void setImageExpense(String imageExpense) {
        this.imageExpense = imageExpense;
    }

    public String getCallCenter() {
        return callCenter;
    }

    public void setCallCenter(String callCenter) {
        this.callCenter = callCenter;
    }

    public String getVerifyConnectionWifi() {
		return verifyConnectionWifi;
	}

	public void setVerifyConnectionWifi(String verifyConnectionWifi) {
		this.verifyConnectionWifi = verifyConnectionWifi;
	}

	public String getAutomaticKeys() {
		return automaticKeys;
	}

	public void setAutomaticKeys(String automaticKeys) {
		this.automaticKeys = automaticKeys;
	}

    public String getUpdateCustomerInfo() {
        return updateCustomerInfo;
    }

    public void setUpdateCustomerInfo(String updateCustomerInfo) {
        this.updateCustomerInfo = updateCustomerInfo;
    }

    public double get_Limit_withdrawalDaily() {
		return _Limit_withdrawalDaily;
	}

	public void set_Limit_withdrawalDaily(double _Limit_withdrawalDaily) {
		this._Limit_withdrawalDaily = _Limit_withdrawalDaily;
	}
}
