/*
 * Shows the day's route customers from the local database in a list, filtered by the search box
 * and loaded in pages of ten. A search click or any text change reloads the first page and
 * rebuilds the adapter, and the endless scroll listener appends later pages to the same list. A
 * long press opens a context menu built from resource arrays and filtered by module privileges.
 * The chosen item runs a password-guarded action that starts another activity, starts a photo
 * capture that onActivityResult finishes, or hands the row to the MainActivity parent to switch
 * tabs. The header line with route, cash box, date and checked-customer count is recomputed from
 * the database on every load.
 */
package com.calnenia;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calnenia.adapters.CustomRouteListAdapter;
import com.calnenia.adapters.EndlessScrollListener;
import com.calnenia.asynctask.LoanReportsAsyncTask;
import com.calnenia.calculater.Calculater;
import com.calnenia.classes.ExecStopDialogGenerator;
import com.calnenia.maps.MapActivity;
import com.calnenia.model.Constants;
import com.calnenia.model.ModulePrivileges;
import com.calnenia.model.dtConfig;
import com.calnenia.model.dtRoute_Daily;
import com.calnenia.payments.HistoryPayments;
import com.calnenia.persistence.DaoOpenHelper;
import com.calnenia.persistence.PrefManager;
import com.calnenia.photos.GalleryWebView;
import com.calnenia.route.CustomerDetail;
import com.calnenia.services.Log;
import com.calnenia.services.PhotoService;
import com.calnenia.tools.BackgroundFlag;
import com.calnenia.tools.FormatAndParse;
import com.calnenia.tools.Key;
import com.calnenia.tools.Misc;
import com.calnenia.web.Webservices;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

/**
 * Must be hosted inside a MainActivity: onResume, resetMainValues and switchTab all cast
 * getParent() to that type.
 */
public class tabRouteActivity extends ListActivity{
	/*------------------------------------------------------------------------------*/
	private TabHost tabHost;
	/*------------------------------------------------------------------------------*/
	private ImageView imgFind;
	/**
	 * Its trimmed text is read again by loadMoreData, so later pages use the same filter as the
	 * first page.
	 */
	private EditText edFind;
	/**
	 * Header line, rewritten by updateRouteAndCashText on every getRoute call and in onResume.
	 */
	private TextView routeAndCashTV;
	/*------------------------------------------------------------------------------*/
	Webservices ws;
	/**
	 * The one DaoOpenHelper used for every query, count and config update in this screen.
	 */
	DaoOpenHelper dao;
	Context context;
	Context activityContext;	
	/**
	 * Row picked for the current context menu; it is reassigned on each long press and item
	 * selection, and it is the row switchTab hands to the parent.
	 */
	dtRoute_Daily rowData;
	/**
	 * Loaded in onCreate and reassigned in updateRouteAndCashText; its stored password is compared
	 * with the typed one in every guarded menu action.
	 */
	dtConfig config;
	/**
	 * Declared only; the list contents live in lstRoute.
	 */
	private Vector<dtRoute_Daily> data;
	/**
	 * lstRoute holds every row shown and grows as pages are appended; lstRouteActual holds only
	 * the page fetched last.
	 */
	private List<dtRoute_Daily> lstRoute, lstRouteActual;
	private CustomRouteListAdapter adapter;
	/**
	 * The photo fields are set when the camera or gallery item is chosen and read back in
	 * onActivityResult, because the result arrives in a later callback.
	 */
	private int idCustomerLocal,idCustomerServer;
	private String photoTransaction, photoName;
	private boolean resultPhotoProcess;
	/**
	 * Only the value "Y" enables the calculator shortcut in onKeyDown.
	 */
	String isCalculaterActive;//Activar o Desactivar Boton de Calculadora
			
	// Menu Constants     
    private final int SELL_HISTORY 		= 7,
	    			   TAKE_PICTURE 	= 8,
	    			   VIEW_PICTURES 	= 9, TAKE_PICK_GALLERY = 10,
	    			   VIEW_MAP			= 11, VIEW_MAP_CUSTOMER = 12;
    /**
     * Context menu items use their index in R.array.lmenu as item id, so these constants and the
     * literal ids 0 to 6 below must match that array's order.
     */
    private final int HISTORY_PAYMENTS 	= 13;
    
    
    /*****************Internet Connection******************/
	private TableLayout tlInternet;
	

	/*Reading Values*/
	int totalCustomers;
	/**
	 * Shown in the header beside totalCustomers; both are recounted on every load.
	 */
	int checkedCustomers;
	/*----------------------------------------------*/	
	ExecStopDialogGenerator dialogGenerator;
	/*----------------------------------------------*/
	
	/*Validations*/
	private boolean showRouteDay = true;
	/**
	 * Number of installments a renewal may cover before an auth key is required; 0 turns that
	 * check off.
	 */
	int quotaLimit;
	/**
	 * Offset of the most recently requested page, taken from the scroll listener's item count.
	 */
	private int limit = 10;
	/**
	 * Page size used by both getRoute and loadMoreData.
	 */
	private final int QUANTITY = 10;
	/**************Activity methods*********************************/
	
	private String lastFilter = "";
	private int lastLimit = -1;
	
	ProgressDialog progressDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.route);

		context = getApplicationContext();	
		activityContext = this;
		dialogGenerator = new ExecStopDialogGenerator(this);
		// With the empty default, the calculator stays off until the preference is set to "Y".
		isCalculaterActive = PrefManager.getPrefString("isCalculaterActive", "", context);
		
		/*-------------------------------------------------------------------*/
		ws = new Webservices(activityContext);
		// The DAO must exist before linkGuiComponents runs, because updateRouteAndCashText reads
		// config and counts through it.
		dao = new DaoOpenHelper(activityContext);
		config = dao.getConfig(); //Configuración
		quotaLimit = config.getQuotaLimit();
		/*-------------------------------------------------------------------*/		
		linkGuiComponents();
		// Empty placeholder passed to the adapter until a row is long-pressed.
		rowData = new dtRoute_Daily();
		
		Log.d("Message", "Cargando ruta ...");		
		// No list is loaded here; onResume, which always follows onCreate, runs the first
		// getRoute.
		imgFindListener();
		showKeyBoard();
		textWatcherListener();
	}
	
	/**
	 * Binds the views and starts lstRoute empty, so the adapter has a list even before the first
	 * query.
	 */
	private void linkGuiComponents(){
		lstRoute 		= new ArrayList<dtRoute_Daily>();
		imgFind 		= findViewById(R.id.imgFind);
		edFind 			= findViewById(R.id.edFind);
		routeAndCashTV 	= findViewById(R.id.route_tv_routecash);
		tlInternet		= findViewById(R.id.tlInternet);
		
		updateRouteAndCashText();
	}
	
	/**
	 * The search icon reloads the first page with the current text and then closes the soft
	 * keyboard.
	 */
	private void imgFindListener(){
		imgFind.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getRoute(edFind.getText().toString().trim());
				hideKeyBoard();
			}
		});
	}

	/**
	 * Every text change reloads from offset 0 through getRoute, so typing always drops the pages
	 * loaded by scrolling.
	 */
	private void textWatcherListener(){		
		TextWatcher textWatcher = new TextWatcher(){
			public void afterTextChanged(Editable s){

			}
			public void beforeTextChanged(CharSequence s, int start,int count, int after){

			}
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				getRoute(edFind.getText().toString().trim());
			}

			private boolean filterLongEnough(){
				return edFind.getText().toString().trim().length() > 1;
			}
		};
		edFind.addTextChangedListener(textWatcher);
	}
	
	private void hideKeyBoard(){
		InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(edFind.getWindowToken(), 0);
	}
	
	private void showKeyBoard(){
		InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_IMPLICIT is only a request; the system may choose not to show the keyboard.
		inputManager.showSoftInput(edFind, InputMethodManager.SHOW_IMPLICIT);
	}
	
	/**
	 * BackgroundFlag records that this screen is in the foreground, and onPause clears it.
	 */
	@Override
	protected void onResume(){
		super.onResume();
		BackgroundFlag.activityResumed();
		Log.i("TRA", "Starting the activity");
		
		setInternetStatus();

		MainActivity parent = (MainActivity)this.getParent();
		boolean cliUpdated 	= parent.isCliUpdated();
							
		// Both branches clear the search and reload the first page; the first one also resets the
		// parent's client-updated flag when it is set or when no clients are counted.
		if(cliUpdated == true || dao.countClients(config.isShowAllCustomers())<1){					
			 edFind.setText("");
			 getRoute(edFind.getText().toString().trim());
			 parent.setCliUpdated(false);						
		}
		else{
			edFind.setText("");
			getRoute(edFind.getText().toString().trim());
		}	
		// Counts are read again after the reload so the header matches the data now in the
		// database.
		totalCustomers 		= dao.countClients(config.isShowAllCustomers());
		checkedCustomers 	= dao.countCheckedClients();

		updateRouteAndCashText();
		// Clears the parent's selected client and selects tab 2 each time this screen resumes.
		resetMainValues();				
	}
	
	/**
	 * The offline banner is visible only while Misc reports no internet connection.
	 */
	public void setInternetStatus()
	{
		if(Misc.IFInternetConnection(activityContext))
			tlInternet.setVisibility(View.GONE);
		else
			tlInternet.setVisibility(View.VISIBLE); 
	}
		
	@Override
	protected void onPause(){
		super.onPause();
		BackgroundFlag.activityPaused();
		Log.i("TRA", "Pausing the activity");
		
	}

	private void resetMainValues(){
		MainActivity parent = (MainActivity)this.getParent();
		
		parent.setClient(null);
		parent.setCurrentTab(2);
	}
	
	/**
	 * Reads config fresh so that a sort order just saved by the sort dialog takes effect. It
	 * always queries offset 0 and QUANTITY rows, and it passes the inverse of isShowAllCustomers
	 * as the route-only flag. Typing "ana", for example, gives at most the first ten matching
	 * rows.
	 */
	protected void getRoute(final String nameOrAddress){
		Log.i("TabRoute", "Calling getRoute = "+limit);
		
		dtConfig config = dao.getConfig(); 
		updateRouteAndCashText();	
		
		lstRoute = dao.getRouteDay(nameOrAddress, config.is_insViewVerified(), !config.isShowAllCustomers(), 0, QUANTITY);
		setRouteDataInAdapter();
		
	}
	
	/**
	 * Builds a new adapter on every call, so the scroll listener and the context menu registration
	 * are installed again for the new list.
	 */
	public void setRouteDataInAdapter(){
		adapter = new CustomRouteListAdapter(this, R.layout.route_list, R.id.lName, lstRoute,rowData);			
		setListAdapter(adapter);
		/*----------------------*/
		getListView().setTextFilterEnabled(true);
		getListView().setFastScrollEnabled(true);
		registerForContextMenu(getListView());	
		 
		 getListView().setOnScrollListener(new EndlessScrollListener() {
			    @Override
			    public int getFooterViewType() {
			      return -1;
			    }
			    
			    @Override
			    public boolean onLoadMore(int page, int totalItemsCount) {
			    	Log.i("TabRoute", "scrollaction tab route "+page);
			      // The item count becomes the next offset: with ten rows shown, the next query
			      // starts at row 10.
			      return loadMoreData(totalItemsCount);

			    }
			  });
	}
	
	 /**
	  * Fetches the page that starts at the given offset with the current search text. For example,
	  * a count of 20 asks for rows 20 to 29. It returns true when rows came back and false when
	  * the page was empty.
	  */
	 public boolean loadMoreData(int limit) {
		 	Log.i("TabRoute", "Load more data = "+limit);
		 	dtConfig config = dao.getConfig();
		 	String nameOrAddress = edFind.getText().toString().trim();
			
			this.limit = limit;			
			lstRouteActual = dao.getRouteDay(nameOrAddress, config.is_insViewVerified(), !config.isShowAllCustomers(), this.limit, QUANTITY);
			if (lstRouteActual.size() > 0) {
				// A Handler created here posts to the current thread's looper, so the rows are
				// appended and the adapter is notified after this callback returns, not inside it.
				Handler handler = new Handler();
	            handler.post(new Runnable() {
	                @Override
	                public void run() {	
	                	
	                		lstRoute.addAll(lstRouteActual);				
							adapter.notifyDataSetChanged(); 
	                    	
	                    
	                }
	            });
	            return true;
	        } else
	            return false;
	 }

	 
	/**
	 * The header shows the pressed row's nickname. Items come from lmenu with the module at the
	 * same index in lmenuModules, so the two arrays must line up, and an item is added only when
	 * ModulePrivileges allows its module.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		rowData = (dtRoute_Daily) getListAdapter().getItem(info.position);
		menu.setHeaderTitle(rowData.get_NickName());
		
		String[] menuItems = getResources().getStringArray(R.array.lmenu);
		int[] menuModules = getResources().getIntArray(R.array.lmenuModules);
		for (int i = 0; i<menuItems.length; i++) {
		  String menuItem = menuItems[i];
		  int module = menuModules[i];
		  if(ModulePrivileges.getInstance().canAccess(module)){
			  menu.add(0, i, i, menuItem);
		  }
		}
		
	}
	
	/**
	 * Dispatches on the item id, which equals the item's index in lmenu. Actions that finish here
	 * return early; the sale-editing and renewal items fall through to switchTab at the end.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		int tabRef = 0,menuItemIndex = item.getItemId();
		// Positions past the adapter's count end handling at once with true.
		if(info.position > getListAdapter().getCount())
			return true;
		
		rowData = (dtRoute_Daily) getListAdapter().getItem(info.position);		
			
		//CONSULTAR VENTAS
		if(menuItemIndex==SELL_HISTORY){
			if(Misc.IFInternetConnection(activityContext))
			{
				String pass 		= dialogGenerator.dialogPassWithExecutionStop(getString(R.string.password));
				boolean validPass 	= config.get_Password().equals(pass);
				
				if(!validPass)
					Misc.ShowMessage(getString(R.string.wrong_password),getString(R.string.a_valid_key_is_needed_to_get_full_customer_data),activityContext);
				
				else
				{
					int idClient = (int) rowData.get_id_Customer();
					Intent myIntent = new Intent(getApplicationContext(), SellHistoryActivity.class);
					myIntent.putExtra("idCustomer", idClient);
					startActivity(myIntent);
					new LoanReportsAsyncTask(ws, activityContext);
				}
			}
			else
				Misc.ShowMessage(getString(R.string.sale_history_title),getString(R.string.this_query_requires_internet_please_connect),activityContext);	
			
			return true;
		}
		
		else if(menuItemIndex == TAKE_PICTURE){
			/**Lanzar la camara**/
			
				idCustomerLocal 	= (int)rowData.get_id0();
				// These values are kept in fields so onActivityResult can save the picture. A
				// false result from takePhoto makes that callback show the maximum-images message.
				idCustomerServer 	= (int)rowData.get_id_Customer();
				photoTransaction	= rowData.get_TransactionID();
				photoName 		 	= PhotoService.getImageName(idCustomerLocal);
				resultPhotoProcess	= PhotoService.takePhoto(TAKE_PICTURE, idCustomerLocal, idCustomerServer, photoTransaction, photoName, this);	    			
			
			return true;
		}
		else if(menuItemIndex == TAKE_PICK_GALLERY){
			/**Seleccionar foto de galería**/
			idCustomerLocal 	= (int)rowData.get_id0();
			// Same as the camera case; only the request code differs, and onActivityResult matches
			// on it.
			idCustomerServer 	= (int)rowData.get_id_Customer();
			photoTransaction	= rowData.get_TransactionID();
			photoName 		 	= PhotoService.getImageName(idCustomerLocal);
			resultPhotoProcess	= PhotoService.takePhoto(TAKE_PICK_GALLERY, idCustomerLocal, idCustomerServer, photoTransaction, photoName, this);
			
			return true;
		}
		
		//VISUALIZAR FOTO
		else if(menuItemIndex == VIEW_PICTURES){
			/**Ver FOTOS**/
			String pass = dialogGenerator.dialogPassWithExecutionStop(getString(R.string.password));
			
			boolean validPass=config.get_Password().equals(pass);
			if(!validPass){
				Misc.ShowMessage(getString(R.string.wrong_password),getString(R.string.a_valid_key_is_needed_to_get_full_customer_data),this);
				return true;
			}
			
			int route 		= config.getRoute();
			int partner		= config.get_id_Partner();
			int idClient 	= (int)rowData.get_id_Customer();
			
			// The viewer is told how many of this customer's images are not yet synced; typeImage
			// 0 is passed as is.
			int notSyncImages = PhotoService.countImagesNotSync(idClient);
			
			Intent myIntent = new Intent(getApplicationContext(), GalleryWebView.class);
			myIntent.putExtra("route"		, route);
			myIntent.putExtra("partner"		, partner);
			myIntent.putExtra("customer"	, idClient);
			myIntent.putExtra("notSyncImages", notSyncImages);
			myIntent.putExtra("typeImage", 0);				
			
			startActivity(myIntent);

			return true;
		}
		
		else if(menuItemIndex == VIEW_MAP){
			String pass = dialogGenerator.dialogPassWithExecutionStop(getString(R.string.password));			
			// Opens the map with no customer extra, unlike VIEW_MAP_CUSTOMER, which passes the
			// selected customer's id.
			boolean validPass=config.get_Password().equals(pass);
			if(!validPass){
				Misc.ShowMessage(getString(R.string.wrong_password),getString(R.string.a_valid_key_is_needed_to_get_full_customer_data),activityContext);
				return true;
			}

			Log.i("TRA", "View map ="+(int)rowData.get_id_Customer());
			Intent myIntent = new Intent(getApplicationContext(), MapActivity.class);			
			startActivity(myIntent);
		
			return true;
		}
		
		else if(menuItemIndex == VIEW_MAP_CUSTOMER){
			String pass = dialogGenerator.dialogPassWithExecutionStop(getString(R.string.password));			
			boolean validPass=config.get_Password().equals(pass);
			if(!validPass){
				Misc.ShowMessage(getString(R.string.wrong_password),getString(R.string.a_valid_key_is_needed_to_get_full_customer_data),activityContext);
				return true;
			}
			
			int idClient= (int)rowData.get_id_Customer();
			Intent myIntent = new Intent(getApplicationContext(), MapActivity.class);
			myIntent.putExtra("customer", idClient);
			startActivity(myIntent);

			return true;
		}
		
		//ACTUALIZAR CLIENTE
		else if(menuItemIndex == 6){
			// Customer update requires a connection and then the password, in that order, so no
			// password prompt appears while offline.
			if(Misc.IFInternetConnection(activityContext))
			{
				String pass = dialogGenerator.dialogPassWithExecutionStop(getString(R.string.password));
				
				boolean validPass=config.get_Password().equals(pass);
				if(validPass){
					int idClient= (int)rowData.get_id_Customer();
					Log.i("TRA", "update customer ="+idClient);
					Intent myIntent = new Intent(getApplicationContext(), UpdateCustomer.class);
					myIntent.putExtra("IDCUSTOMER", idClient);
					startActivity(myIntent);
				}
				else{
					Misc.ShowMessage(getString(R.string.wrong_password),getString(R.string.a_valid_key_is_needed_to_get_full_customer_data),activityContext);
				}
			}
			else
				Misc.ShowMessage(getString(R.string.title_activity_update_customer),getString(R.string.this_query_requires_internet_please_connect),activityContext);
			
			return true;
		}
		//VISUALIZAR INFORMACION CLIENTE
		else if(menuItemIndex == 5){
			// Customer details follow the same connection-then-password order and pass the server
			// customer id.
			if(Misc.IFInternetConnection(activityContext))
			{
				String pass 		= dialogGenerator.dialogPassWithExecutionStop(getString(R.string.password));
				boolean validPass 	= config.get_Password().equals(pass);
				if(validPass){
					int idClient= (int)rowData.get_id_Customer();
					
					Intent myIntent = new Intent(getApplicationContext(), CustomerDetail.class);
					myIntent.putExtra("idCustomer", idClient);
					startActivity(myIntent);
				}
				else{
					Misc.ShowMessage(getString(R.string.wrong_password),getString(R.string.a_valid_key_is_needed_to_get_full_customer_data),activityContext);
				}
			}
			else
				Misc.ShowMessage(getString(R.string.customer_info_title),getString(R.string.this_query_requires_internet_please_connect),activityContext);
			
			return true;
		}
		
		//ORDENAR
		else if(menuItemIndex == 4){
			// Choice 0 sorts by name and choice 1 by collection sequence, and the first choice is
			// preselected.
			String[] types = {getString(R.string.by_name),getString(R.string.by_charge_sequence)};		
			
			int default_check=0;
			new AlertDialog.Builder(this).setTitle(getString(R.string.customer)+" :")
			.setSingleChoiceItems(types, default_check, null)
			.setPositiveButton(getString(R.string.sort)+":", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
					// The item listener is null, so the choice is read from the dialog's list only
					// when the positive button is pressed.
					int choicePosition = ((AlertDialog)dialog).getListView().getCheckedItemPosition();

					dtConfig config = dao.getConfig();
					if(choicePosition == 0)
						config.set_OrderByRoute("CUSTOMERNAME");
					else if(choicePosition == 1)
						config.set_OrderByRoute("COLLECTION");
					// The order is saved in config before the reload because getRoute reads config
					// fresh from the DAO.
					dao.UpdateConfig(config);
					edFind.setText("");
					getRoute(edFind.getText().toString().trim());
				}
			}).show();	
			
			// Returns at once; the sorting happens later in the button callback.
			return false;
		}
		
		//RENOVACIÓN DE VENTA
		else if(menuItemIndex == 3){
			Log.i("TabRouteActivity", "onContextItemSelected");
			Log.i("TabRouteActivity", "Renovacion de venta");
			
			// Renewal checks. The installment is finalValue over the number of payments, rounded
			// up to a whole unit, and 0 payments count as 1. For example, 1000 over 3 payments
			// gives 333.33, rounded up to 334.
			double balance 			= rowData.get_FinalValue() - rowData.get_Amount_paid();
			double finalValue		= rowData.get_FinalValue();
			double numberPayments 	= rowData.get_NumberPayments() > 0 ? rowData.get_NumberPayments() : 1;
			double paymentAmount 	= finalValue/numberPayments;
			paymentAmount 			= FormatAndParse.round(paymentAmount, 0, BigDecimal.ROUND_UP);//Redondear el Monto de la Cuota						
						
			int currentNumberPayments = (int)rowData.get_Payment_number();
			int customerLoans 		= dao.countLoans(rowData.get_id_Customer());
			
			// Still owed is the balance minus get_TAmount_paid().
			double saldo = balance - rowData.get_TAmount_paid();
			
			// A row with getID() 0 that has an amount in get_TAmount_paid() cannot be renewed; the
			// message shows the amount still owed when there is one.
			if(rowData.getID() == 0 && rowData.get_TAmount_paid() > 0.0){
				String message = saldo > 0 ? getString(R.string.impossible_to_renew_sale_not_paid_value)+getString(R.string.currency_sign)+FormatAndParse.FormatCurrency(saldo,0) : "No es posible renovar una venta nueva, a\u00fan cuando est\u00e9 pagada a totalidad.";
				Misc.ShowMessage(getString(R.string.impossible_to_renew), message, activityContext);
				return false;
			}
				
			else if(saldo >= 1 && rowData.getID() > 0){					
				// For an existing sale, an amount still owed of 1 or more blocks renewal, so
				// anything below 1 counts as paid.
				Misc.ShowMessage(getString(R.string.impossible_to_renew), 					
					getString(R.string.impossible_to_renew_sale_not_paid_value)+
					getString(R.string.currency_sign)+
					FormatAndParse.FormatCurrency(saldo, 0), activityContext);
				
				return false;
			}
			
			else if(customerLoans > 1 && rowData.getID() > 0){												
				// An existing sale whose customer has more than one loan cannot be renewed.
				Misc.ShowMessage(getString(R.string.impossible_to_renew), getString(R.string.impossible_to_renew_customer_with_more_sales), activityContext);
				return false;
			}
			
			else if(quotaLimit != 0 && rowData.get_TAmount_paid() > (quotaLimit*paymentAmount)  ){
				String authkeyInput = dialogGenerator.dialogOnlyNumbersWithExecutionStop(getString(R.string.key_required));																		
				authkeyInput = Key.getRealKey(authkeyInput, String.valueOf(rowData.get_TAmount_paid()));
				if(!dao.ifFoundKeyAuth(authkeyInput)){
					Misc.ShowMessage(getString(R.string.key_required), getString(R.string.renew_sale)+", "+getString(R.string.not_allowed_without_authkey), activityContext);
					return false;
				}							
				
				dao.useKeyAuth(authkeyInput, config.get_id_Cash(),0.0,"N");
			}
						
			}/*--------Modificar Venta----------*/
			
			else if((menuItemIndex == 0 || menuItemIndex == 2)){
				
				// Editing a checked row with a nonzero id is refused once the customer has more
				// than one repeat.
				if(rowData.get_Checked().equalsIgnoreCase("Y") && rowData.get_id() != 0){							
					if(dao.countRepeats(rowData.get_id_Customer()) > 1){
						Misc.ShowMessage(getString(R.string.update_not_allowed_exclamation), getString(R.string.payment_update_not_allowed_sale_was_renew), activityContext);
						return false;
					}
				}
				
			}
			else if(menuItemIndex == HISTORY_PAYMENTS){
				// Payment history needs a connection and the password, and passes the row's loan
				// id.
				if(Misc.IFInternetConnection(activityContext)){
					String pass = dialogGenerator.dialogPassWithExecutionStop(getString(R.string.password));
					
					boolean validPass=config.get_Password().equals(pass);
					if(validPass){
						
						int idloan= (int)rowData.get_id_Loan();
						Intent myIntent = new Intent(getApplicationContext(), HistoryPayments.class);
						myIntent.putExtra("id_loan", idloan);
						startActivity(myIntent);
					}
					else{
						Misc.ShowMessage(getString(R.string.wrong_password),getString(R.string.a_valid_key_is_needed_to_get_full_customer_data),activityContext);
					}
				}
				else
					Misc.ShowMessage("Historial Pagos",getString(R.string.this_query_requires_internet_please_connect),activityContext);
				return true;
			}
			
			// Items above 2, such as renewal (3), open tab 1; items 0 to 2 open tab 0. The item id
			// goes along as the submenu.
			switchTab(rowData,menuItemIndex>2 ? 1 : tabRef,menuItemIndex);
			
		return true;
	}
	/**
	 * The client must be set on the parent before the switch so the target tab finds the selected
	 * row.
	 */
	private void switchTab(dtRoute_Daily rowData, int tabRef,int idSubMenu){
		Log.d("Route", "Change tab");
		Log.d("Route", "visible ="+rowData.get_id_Customer()+" "+rowData.getVisible());		
		
		MainActivity parent = (MainActivity)this.getParent();		
		parent.setClient(rowData);			
		parent.switchTab(tabRef, idSubMenu);
	}
	
	/**
	 * Only RESULT_OK results are handled, so a cancelled camera or gallery does nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);	
		
		// Evitar hacer algo si se cerro la activitiy de tomar foto sin hacer nada
		if (requestCode == Constants.TAKE_PHOTO_CODE && resultCode == RESULT_OK)
		{
			if(!resultPhotoProcess)
				Toast.makeText(getApplicationContext(), context.getString(R.string.MOD_IMAGES_MAX_IMAGES_REACHED), Toast.LENGTH_LONG).show();
			else
			{
				Log.d("TabRouteActivity", "Pic saved: "+idCustomerServer);		
				// The camera path saves with an empty path string together with the stored photo
				// name, ids and transaction.
				PhotoService.savePicture("", idCustomerServer, photoName, photoTransaction, idCustomerLocal);
			}				
		}
		else if(requestCode == Constants.SELECT_PICTURE && resultCode == RESULT_OK)
		{
			if(!resultPhotoProcess)
				Toast.makeText(getApplicationContext(), context.getString(R.string.MOD_IMAGES_MAX_IMAGES_REACHED), Toast.LENGTH_LONG).show();
			else
			{
				Log.i("TabRouteActivity", "data photo:"+data.getData().getPath());
				
				// The gallery path resolves the picked Uri to a file path through MediaStore.
				Uri selectedImage = data.getData();
	            String[] filePathColumn = { MediaStore.Images.Media.DATA };
	 
	            Cursor cursor = getContentResolver().query(selectedImage,
	                    filePathColumn, null, null, null);
	            // Reads the file path column of the first row of the picked image's record; a
	            // provider with no row or no file path gives no path.
	            String picturePath = null;
	            if (cursor != null && cursor.moveToFirst()) {
	 
	            	int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
	            	picturePath = cursor.getString(columnIndex);
	            }
	            if (cursor != null)
	            	cursor.close();
	            
	            Log.i("TabRouteActivity", "data photo:"+picturePath);	            	            
	            
	            // Only paths containing .jpg or .jpeg, in any case, are saved.
	            if(picturePath != null && (picturePath.toLowerCase().contains(".jpg") || picturePath.toLowerCase().contains(".jpeg")))
				{				
					PhotoService.savePicture(picturePath, idCustomerServer, photoName, photoTransaction,idCustomerLocal);	            
	            }
	            else
	            {	            	
	            	// Any other path, or no path at all, is refused with a message.
	            	Misc.ShowMessage(getString(R.string.invalid_value), "Solo se permiten imagenes en formato .JPG", activityContext);
	            }
			}				
		}
	}

	
	/*----------------------------------------------------------------------------------------*/
	private void updateRouteAndCashText(){
		// Reassigns the config field and recounts the customers. For example, partner 3, route 12,
		// cash box 5, with 4 of 20 customers checked, gives the route label, 3-12, the cash label,
		// 5, the route date, then 4 and 20 around the customers and "of" labels.
		config 				= dao.getConfig(); 
		totalCustomers 		= dao.countClients(config.isShowAllCustomers());
		checkedCustomers 	= dao.countCheckedClients();
		
		Log.i("RouteActivity", "total = "+totalCustomers+" checked="+checkedCustomers);
		
		String dateRoute 	= FormatAndParse.formatDateRoute(new Date(),true);
		String tvText 		= "   "+getString(R.string.route)+":"+config.get_id_Partner()+"-"+config.getRoute()+"/"+getString(R.string.cash)+":"+config.get_id_Cash()+"/"+
							   dateRoute+"/"+getString(R.string.customers)+checkedCustomers+
							   getString(R.string.of)+totalCustomers+" V6.0.6.0";
		
		routeAndCashTV.setText(tvText);
	}

	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) { 
        
        // Volume down opens the calculator only when it is enabled. The key event is still passed
        // to super in every case.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN && isCalculaterActive.equals("Y"))
        {
        	Log.d("tabRoute", "KEYCODE_VOLUME_DOWN pressed!");
        	
        	Intent myIntent = new Intent(getApplicationContext(), Calculater.class);
        	myIntent.putExtra("isMain", true);
        	startActivity(myIntent);
        }
        
        return super.onKeyDown(keyCode, event);
    }
	
}
