/*
 * Shows a screen of buttons, each starting one synchronization step with the server, plus a
 * database backup and a route release. Most buttons follow one pattern: a progress dialog the user
 * cannot cancel is shown on the UI thread, and a new worker thread checks internet access. If
 * there is access, the thread runs the DaoOpenHelper and Webservices calls, then posts a runnable
 * through the shared handler to close the dialog and report errors on the UI thread. The context,
 * dao, ws and handler fields are all set in onCreate before any listener can run. The panic button
 * instead releases the route and finishes with EXIT_CODE as the result.
 */
package com.calnenia;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.calnenia.model.QuickMessage;
import com.calnenia.model.dtConfig;
import com.calnenia.persistence.DaoOpenHelper;
import com.calnenia.services.Log;
import com.calnenia.tools.BackgroundFlag;
import com.calnenia.tools.DropBoxApiv2;
import com.calnenia.tools.Misc;
import com.calnenia.web.ConnectionChecker;
import com.calnenia.web.Webservices;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class SynchronizeActivity extends  GenericActivity{
	Button btnSyncCustomers;
	Button btnSyncKeys;
	Button btnSyncMessages;
	Button btnUpdateSeller;
	Button btnSyncConfig;
	Button btnSyncGoods;
	Button btnSyncApp;
	Button btnPanic;
	Button btnBackup;
	Context context;
	/**
	 * Created in onCreate on the UI thread, so runnables posted to it from the worker threads run
	 * there, where dialogs may be touched.
	 */
	Handler handler;
	DaoOpenHelper dao;
	Webservices ws;
	/**
	 * Read once in onCreate through getLocalConfig and used only for the route in the config-sync
	 * log; loading the config from the server does not refresh it.
	 */
	dtConfig config;
	Button btnHelp;

	/**
	 * Result code 1, passed to setResult only by the panic confirmation.
	 */
	static final int EXIT_CODE = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.synchronize);
		context = this;
		dao = new DaoOpenHelper(context);
		ws = new Webservices(context);
		handler = new Handler();
		config = dao.getLocalConfig();
		
		btnSyncCustomers = findViewById(R.id.btnSyncCustomers);
		btnBackup = findViewById(R.id.btnBackup);
		btnSyncGoods = findViewById(R.id.btnSyncGoods);
		btnSyncKeys = findViewById(R.id.btnSyncKeys);
		btnSyncConfig = findViewById(R.id.btnSyncConfig);
		btnSyncMessages = findViewById(R.id.btnSyncMessages);
		btnUpdateSeller = findViewById(R.id.btnUpdateSellerData);
		btnPanic = findViewById(R.id.btnPanicButton);
		btnHelp = findViewById(R.id.btnHelp);
		btnSyncApp = findViewById(R.id.btnSyncApp);
		

		btnUpdateSeller.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(context, SellerUpdateActivity.class));
			}
		});

		btnHelp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(context, HelpActivity.class));
			}
		});
		
		
		btnSyncCustomers.setOnClickListener(new View.OnClickListener() {


			
			@Override
			public void onClick(View v) {
				// Because the dialog is not cancellable, it closes only through the runnable
				// posted at the end of the worker thread.
				final ProgressDialog dialog = ProgressDialog.show(context,
						getString(R.string.synchronizing_customers),
						getString(R.string.synchronizing_customers_please_wait),
						true, false);

				new Thread() {
					public void run() {

						// Kept final so the posted runnable can read it; when false, nothing is
						// loaded and the runnable shows the internet error.
						final boolean hasInternet = ConnectionChecker.hasInternetAccess(context);
						
						if (hasInternet) {
							// The saved-keys store is recreated and only then filled from the web
							// service, all on this worker thread.
							dao.recreateSaved_Keys();
							ws.loadCustomersSavedKeys();

						}
						
						// Back on the UI thread, the dialog is dismissed in every case, and the
						// error appears only when there was no connection.
						handler.post(new Runnable() {

							@Override
							public void run() {
								dialog.dismiss();
								
								if (!hasInternet) {
									Misc.ShowMessage(getString(R.string.error), getString(R.string.internet_not_available),
											context);
								}

								
							}
						});

					}
				}.start();
				

			}
		});

		btnSyncGoods.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				final ProgressDialog dialog = ProgressDialog.show(context,
						getString(R.string.synchronizing_goods),
						getString(R.string.synchronizing_goods_please_wait),
						true, false);

				new Thread() {
					public void run() {
						final boolean hasInternet =ConnectionChecker.hasInternetAccess(context);
						if (hasInternet) {
							dao.recreateProducts();
							ws.loadProducts();
						}
						
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								dialog.dismiss();
								if (!hasInternet) {
									Misc.ShowMessage(getString(R.string.error), getString(R.string.internet_not_available),
											context);
								}
								
							}
						});
						

					}
				}.start();

			}
		});

		btnSyncKeys.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				final ProgressDialog dialog = ProgressDialog.show(context,
						getString(R.string.sychronizing_keys),
						getString(R.string.synchronizing_keys_please_wait),
						true, false);

				new Thread() {
					public void run() {
						final boolean hasInternet = ConnectionChecker.hasInternetAccess(context);

						boolean downloadKeys = false;

						if (hasInternet) {
							Log.i ("SynchronizeActivity", "hasinternet " );							
							// loadKeysAuth runs only when getCountKeysAvailable returns 0. For
							// example, a count of 0 loads keys and shows no toast, while a count
							// of 3 loads nothing and shows the not_keys_available toast.
							if (ws.getCountKeysAvailable() == 0) {
								ws.loadKeysAuth();
								downloadKeys = true;
							} else {
								Log.i ("SynchronizeActivity", "hasinternet false" );
							}
						}
						

						// A final copy is needed because the anonymous runnable below can only
						// capture effectively final locals.
						final boolean finalDownloadKeys = downloadKeys;

						
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								dialog.dismiss();
								
								if (!hasInternet) {
									Misc.ShowMessage(getString(R.string.error), getString(R.string.internet_not_available),
											context);
								} else {
										// Reached only with internet, so the toast means no keys
										// were loaded, not that the network failed.
										if (!finalDownloadKeys) {
											Toast.makeText(context,
													getString(R.string.not_keys_available),
													Toast.LENGTH_LONG).show();
										}
								}
								
							}
						});

					}
				}.start();
				
			}
		});


		btnSyncConfig.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {


				final ProgressDialog dialog = ProgressDialog.show(context,
						getString(R.string.synchronizing_config),
						getString(R.string.synchronizing_config_please_wait),
						true, false);

				new Thread() {
					public void run() {

						final boolean hasInternet =  ConnectionChecker.hasInternetAccess(context);

						if (hasInternet) {
							ws.loadConfigFromServer();
							
							// Checks the route held in the config read at onCreate, not the one
							// just loaded from the server.
							Log.i ("SynchronizeActivity", "isOpenRoute=" + ws.isOpenRoute(config.getRoute()) );

						}
						handler.post(new Runnable() {


							@Override
							public void run() {
								dialog.dismiss();
								
								if (!hasInternet) {
									Misc.ShowMessage(getString(R.string.error), getString(R.string.internet_not_available),
											context);
								}
							}
						});

					}
				}.start();

			}
		});

		btnSyncMessages.setOnClickListener(new View.OnClickListener() {
			

			@Override
			public void onClick(View v) {
				final ProgressDialog dialog = ProgressDialog.show(context,
						getString(R.string.synchronizing_messages),
						getString(R.string.synchronizing_messages_please_wait),
						true, false);

				new Thread() {
					public void run() {
						final boolean hasInternet =  ConnectionChecker.hasInternetAccess(context);

						if (hasInternet) {
							ws.getMessages();	
							
							//now we have to confirm the unconfirmed messages
							ArrayList<QuickMessage> messagesList = (ArrayList<QuickMessage>) dao.getQuickMessages();
							// Each stored message whose confirmed flag is "N", in any case, is
							// confirmed to the server after the new messages have been fetched;
							// all others are skipped.
							for (QuickMessage msg : messagesList) {
								if (msg.getConfirmed().equalsIgnoreCase("N")) {
									ws.confirmMessage(msg);
								}
							}
						}

						
						
						
						handler.post(new Runnable() {
							

							@Override
							public void run() {
								dialog.dismiss();
								if (!hasInternet) {
									Misc.ShowMessage(getString(R.string.error), getString(R.string.internet_not_available),
											context);
								}
							}
						});

					}
				}.start();

			}
		});
		
		btnPanic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// The route is released only after the user answers yes to this warning.
				AlertDialog.Builder infoAlert = new AlertDialog.Builder(context);
				infoAlert.setMessage(getString(R.string.use_can_cause_lost_info)
					+ getString(R.string.do_you_want_to_continue))
					.setTitle(R.string.warning_exclamation);
				infoAlert.setPositiveButton(android.R.string.yes,
						new AlertDialog.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								
								// Unlike the other actions, this call runs on the UI thread with
								// no internet check and no progress dialog.
								ws.ReleaseRouteDaily();
								// EXIT_CODE tells the caller that the route was released.
								setResult(EXIT_CODE);								
								finish();
							}
						});
				infoAlert.setNegativeButton(android.R.string.no,
						new AlertDialog.OnClickListener() {
							
							// Choosing no only closes the dialog; the screen stays open and
							// nothing is sent.
							@Override
							public void onClick(DialogInterface dialog, int which) {
								
							}
						});
					infoAlert.create().show();
				
			}
		});
		
		btnSyncApp.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final ProgressDialog dialog = ProgressDialog.show(context,
						getString(R.string.synchronizeMessage),
						getString(R.string.synchronizeMessage),
						true, false);

				new Thread() {
					public void run() {
						final boolean hasInternet = ConnectionChecker.hasInternetAccess(context);

						if (hasInternet) {
							// Sends local data to the server; the UI reports only a missing
							// connection, not the outcome of the send.
							ws.sendtoServer();
						}
						handler.post(new Runnable() {


							@Override
							public void run() {
								dialog.dismiss();
								
								if (!hasInternet) {
									Misc.ShowMessage(getString(R.string.error), getString(R.string.internet_not_available),
											context);
								}
							}
						});

					}
				}.start();
			}
		});
		btnBackup.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final ProgressDialog dialog = ProgressDialog.show(context,
						getString(R.string.generating_backup),
						getString(R.string.generating_backup_please_wait),
						true, false);

				new Thread() {
					public void run() {
						final boolean hasInternet = ConnectionChecker.hasInternetAccess(context);

						// Stays false when there is no connection, so the UI then shows the
						// internet error rather than the save error.
						boolean backedUp = false;
						if (hasInternet) {
							backedUp = backupDatabase(context);
							Log.i("SynchronizeActivity","btnBackup");
						}
						final boolean finalBackedUp = backedUp;
						handler.post(new Runnable() {


							@Override
							public void run() {
								dialog.dismiss();
								
								// The internet error takes priority, so at most one message is
								// shown.
								if (!hasInternet) {
									Misc.ShowMessage(getString(R.string.error), getString(R.string.internet_not_available),
											context);
								} else if (!finalBackedUp) {
									Misc.ShowMessage(getString(R.string.error), getString(R.string.error_saving),
											context);
								}
							}
						});

					}
				}.start();
			}
		});		
	}
	
	/**
	 * Copies the app database into the cache directory, uploads it through DropBoxApiv2 and then
	 * deletes the local copy whatever the upload returned. Every failure is logged; true is
	 * returned only when the upload gave back the file's path.
	 */
	public  boolean backupDatabase(Context context) {
	    // Any exception raised while copying or uploading, such as a missing database file, ends
	    // here and the method returns false.
	    try {
	    	
	        File cacheDir = context.getCacheDir();
	        // The source path is built under the data directory, so with a data directory of /data
	        // and package com.calnenia it becomes /data/data/com.calnenia/databases/loana.db.
	        File data = Environment.getDataDirectory();
	        String packageName = getPackageName();
	        String nameFile = getNameFile();
	        android.util.Log.i("backup", "backupnamefile=" + getNameFile());
	        // When the cache directory is not writable the whole backup is skipped and reported as failed.
	        if (cacheDir.canWrite()) {
	        	
	        	Date now = new Date();
	            
	            
	            String currentDBPath = "data/" + packageName + "/databases/loana.db";
	            // The backup name is the partner/route prefix, a 14-digit timestamp and ".db". For
	            // example, partner 12 and route 5 give "12_5_" followed by the timestamp and
	            // ".db", while a zero partner or route leaves only the timestamp.
	            String backupDBPath = nameFile + new SimpleDateFormat("yyyyMMddhhmmss")
	            .format(now ) + ".db";
	            
	             
	            File currentDB = new File(data, currentDBPath);
	            File backupDB     = new File(cacheDir, backupDBPath);
	            
	            android.util.Log.i("backup", "backupDB=" + backupDB.getAbsolutePath());
	            android.util.Log.i("backup", "sourceDB=" + currentDB.getAbsolutePath());
	                        
	            // transferFrom copies src.size() bytes into the destination starting at position
	            // 0, giving a full copy of the database file.
	            FileChannel src = new FileInputStream(currentDB).getChannel();
	            FileChannel dst = new FileOutputStream(backupDB).getChannel();
	            dst.transferFrom(src, 0, src.size());
	            src.close();
	            dst.close();
	            
	            
	            // The file is deleted next regardless of the result; an empty result is a failed upload.
	            String resultDropBox = DropBoxApiv2.getInstance().uploadFile(backupDB, context); 
	            
	           
	            	android.util.Log.i("backup", "backupDBDropbox=" + resultDropBox);	            
	            
	            //after the upload attempt, delete the local copy
	            backupDB.delete();
	            return !resultDropBox.isEmpty();

	        } 
	        
	        
	    } catch (Exception e) {
	    	android.util.Log.i("Backup", e.toString());
	    }
	    return false;

	}
	/**
	 * Builds the backup file prefix from the config read fresh through dao.getConfig on each call.
	 * Partner 12 with route 5 gives "12_5_"; if either value is 0 the prefix is the empty string.
	 */
	public String getNameFile () {
		
		dtConfig config = dao.getConfig();
		int idPartner = config.get_id_Partner();
		int route = config.getRoute();
		String prefix = "";
		
		if (idPartner != 0 && route != 0 ) {
			prefix = idPartner + "_" + route + "_";
		} 
		
		
		return prefix;
	}

	  @Override
	    protected void onResume() {
	        super.onResume();
	        android.util.Log.d("SynchronizeActivity", "onPause");
	        // Paired with activityPaused in onPause, so the flag follows this screen's foreground
	        // state.
	        BackgroundFlag.activityResumed();
	
	    }

	
	    @Override
	    protected void onPause() {
	        super.onPause();
	        Log.i("SynchronizeActivity", "onPause");
	        BackgroundFlag.activityPaused();
	    }
	    

	
}
