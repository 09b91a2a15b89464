package com.calnenia.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.Build;
import android.support.annotation.Nullable;

import com.calnenia.model.dtConfig;
import com.calnenia.services.Log;
import com.calnenia.services.PhotoService;
import com.calnenia.tools.DropBoxApiv2;
import com.calnenia.web.Webservices;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class DaoPhotos extends SQLiteOpenHelper {

	private static final String PACKAGE_NAME = "com.calnenia";
	private Context context;
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "loana.db";
	public static final String TABLE_PHOTOS = "Customer_Images";
	public static final String TABLE_ROUTE_EXPENSES = "Route_Expenses_Incomes";
	public static final String TABLE_ROUTE = "Route_Details";
	private static DaoPhotos daoPhotos;

	/**
	 * Lazily creates one shared helper; the context of the first call is kept for the whole
	 * process.
	 */
	public static DaoPhotos getInstance(
			Context context) {
		if (daoPhotos == null)
			daoPhotos = new DaoPhotos(context);
		return daoPhotos;
	}

	/**
	 * Returns null until the overload taking a Context has been called once.
	 */
	public static DaoPhotos getInstance() {
		return daoPhotos;
	}

	private DaoPhotos(Context con) {
		super(con, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = con;
		createTable();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// The same schema is also created in the constructor through createTable, because the
		// database file is shared under this name and onCreate may not run for this table if the
		// file already exists.
		db.execSQL("CREATE TABLE IF NOT EXISTS ["
				+ TABLE_PHOTOS
				+ "] ("
				+ "[_id] integer primary key autoincrement, "
				+ " [id_Customer] INT, "
				+ "[imageLocalRoute] VARCHAR(100), "
				+ " [imageServerRoute] VARCHAR(150), "
				+ " [transactionId] VARCHAR(10), "
				+ " [syncStorage] INT, " 
				+ " [sync] INT " 
				+ ");");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	public void createTable() {
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL("CREATE TABLE IF NOT EXISTS ["
				+ TABLE_PHOTOS
				+ "] ("
				+ "[_id] integer primary key autoincrement, "
				+ " [id_Customer] INT, "
				+ "[imageLocalRoute] VARCHAR(100), "
				+ " [imageServerRoute] VARCHAR(150), "
				+ " [transactionId] VARCHAR(10), "
				+ " [syncStorage] INT, "
				+ " [sync] INT " 
				+ ");");

		Log.i("", "Creating customer photos images");
		return;

	}

	public long savePhoto(String imageLocalRoute, int customerId,
			String imageName, String transactionId, int routeId) {

		Log.i("daophotos", "savePhoto: " + customerId);
		SQLiteDatabase db = null;
		try {
			// When no local route is given, the photo is expected in the route folder
			String imageLocalRouteForTheDatabase = PhotoService.localDir+routeId+"/"+imageName;
			if  (imageLocalRoute.compareTo("") == 0)
			     imageLocalRoute =imageLocalRouteForTheDatabase;
			db = this.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("id_Customer", customerId);
			values.put("imageLocalRoute", imageLocalRoute);
			values.put("imageServerRoute", PhotoService.calculateRealPath(
					"picture", customerId, context) + imageName);
			values.put("transactionId", transactionId);
			// New photos start as not uploaded ('N'), which is what the sync and count queries
			// select on.
			values.put("syncStorage", "N");
			values.put("sync", "N");
			// insert returns -1 on a failed insert, while an exception returns 0, so callers see
			// either value as failure.
			return db.insert(TABLE_PHOTOS, "", values);
		} catch (Exception e) {
			Log.e("C/I", "Exception CustomerImage: " + e);
			return 0;
		} finally {
			if (db != null)
				db.close();
		}
	}

	/**
	 * Makes a query to the database to get all the pictures that have not been
	 * sync, then sync those photos.
	 * 
	 * @return integer with the amount of photos uploaded
	 */
	public int syncPhotosDropBox() {

		String imageId;
		String idCustomer;
		String imageLocalRoute;
		String sync;
		String dropBoxName;
		String transaction;
		int result = 0;
		try {
			// Correccion por si se quedaron imagenes guardadas con id negativo.

			SQLiteDatabase db = this.getWritableDatabase();
			String sql = "SELECT  * FROM " + TABLE_PHOTOS
					+ " WHERE syncStorage = 'N' ";
			Cursor cursor = db.rawQuery(sql, null);

			if (cursor.moveToFirst()) {
				do {
					imageId = cursor.getString(cursor.getColumnIndex("_id"));
					idCustomer = cursor.getString(cursor
							.getColumnIndex("id_Customer"));
					transaction = cursor.getString(cursor.getColumnIndex("transactionId"));
					imageLocalRoute = cursor.getString(cursor
							.getColumnIndex("imageLocalRoute"));
					sync = cursor.getString(cursor
							.getColumnIndex("syncStorage"));

					Log.i("Photos", " idCustomer = " + idCustomer);
					Log.i("Photos", " imageLocalRoute = " + imageLocalRoute);
					Log.i("Photos", " sync = " + sync);
					Log.i("Photos", " transaction = " + transaction);

					//Search for customer server database id.
					if (Integer.valueOf(idCustomer) < 0) {
						Log.d("DaoPhotos", "search transaction id= " + transaction);
						idCustomer = DaoPhotos.getInstance().getCustomerRealId(transaction);
						//If customer already exist in server database update the records with the new id.
						if (idCustomer.compareTo("") != 0) {
							updateIdCustomer(
									Integer.parseInt(imageId), Integer.valueOf(idCustomer));
							Log.d("DaoPhotos", "search customer id= " + idCustomer);
						}
					}

					// Only positive ids are uploaded, because the Dropbox file name and the server
					// notification are both keyed by the server customer id.
					if (idCustomer != "" && Integer.valueOf(idCustomer) > 0) {
						if (createThumb(imageLocalRoute, imageLocalRoute)) {
							// ths will return the file name of the dropbox;
							dropBoxName = getPhotoNameInDropbox(idCustomer);
							Log.i("Photos", "DropName = " + dropBoxName);

							String resultCodeOfUpload = DropBoxApiv2.getInstance().uploadFile(
									imageLocalRoute, dropBoxName,
									Integer.valueOf(idCustomer), context);
							Log.i("Photos", "result = " + resultCodeOfUpload);
							// A non-empty upload result is taken as success; only then is the row
							// marked 'Y' and the server notified, so failed uploads stay 'N' and
							// are retried on the next call.
							if (resultCodeOfUpload != "") {
								this.updatePhotoSyncStatus(imageId, "Y");
								savePhotoOnServer(Integer.valueOf(idCustomer));
								result++;
							}
						} else {
							this.updatePhotoSyncStatus(imageId, "E");
							Log.i("Photos", "could not create thumb "
									+ imageLocalRoute);
						}
					} else {
						// Customer not synced, Pictures are not sync yet.
						Log.i("DaoPhotos", "Customer not sync = "
								+ idCustomer);
					}
				} while (cursor.moveToNext());
			}
			cursor.close();
			db.close();
		} catch (Exception e) {
			Log.e("DaoPhotos", "Error: syncPhotosDropBox" + e);
		}
		return result;

	}

	public int syncPhotosExpensesDropBox() {

		String imageId;
		String imageLocalRoute;
		String dropBoxName;
		int result = 0;
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			// Expense photos are uploaded only after the expense row itself is synchronized and
			// flagged as having a picture; the row's Description becomes the Dropbox file name.
			String sql = "SELECT  * FROM " + TABLE_ROUTE_EXPENSES +" WHERE Synchronized = 'Y' AND HasPic = 'Y' AND SyncPic = 'N' ";
			Cursor cursor = db.rawQuery(sql, null);

			if (cursor.moveToFirst()) {
				do {
					imageId = cursor.getString(cursor.getColumnIndex("_id"));
					imageLocalRoute = cursor.getString(cursor
							.getColumnIndex("PathPic"));
					
					dropBoxName = cursor.getString(cursor.getColumnIndex("Description"));						

					Log.i("Photos", " imageLocalRoute = " + imageLocalRoute);

					if (createThumb(imageLocalRoute, imageLocalRoute)) {


							// Customer id 0 is passed because expense photos belong to no
							// customer.
							String resultCodeOfUpload = DropBoxApiv2.getInstance().uploadFile(imageLocalRoute,dropBoxName, 0, context);
							Log.i("Photos", "result = " + resultCodeOfUpload);
							if (!resultCodeOfUpload.equals("")) {
								this.updateExpensePhotoSyncStatus(imageId, "Y");
								result++;
							
							}

					} else {
					
						Log.i("Photos", "could not create thumb "
								+ imageLocalRoute);
					}

				} while (cursor.moveToNext());
			}
			cursor.close();
			db.close();
		} catch (Exception e) {
			Log.e("DaoPhotos", "Error: syncPhotosExpensesDropBox" + e);
		}
		return result;

	}

	/** Send a notification to the server that a picture has been saved */
	private boolean savePhotoOnServer(int customerId) {
		Webservices ws = new Webservices(context);
		ws.savePhotoOnServer(customerId);
		return true;
	}

	public void syncCustomerPhotosCode() {

		SQLiteDatabase db = this.getWritableDatabase();
		String imageId;
		String idCustomer;
		String transactionId;

		String sql = "SELECT  * FROM " + TABLE_PHOTOS + " ";

		Cursor cursor = db.rawQuery(sql, null);

		if (cursor.moveToFirst()) {
			do {
				imageId = cursor.getString(cursor.getColumnIndex("_id"));
				idCustomer = cursor.getString(cursor
						.getColumnIndex("id_Customer"));
				transactionId = cursor.getString(cursor
						.getColumnIndex("transactionId"));

				// Rows with a non-negative id need no change; negative ones are remapped when the
				// route table already has the server id.
				if (Integer.valueOf(idCustomer) < 0) {

					String actualCustomerId = getCustomerRealId(transactionId);
					Log.i("TRA", "server id customer =" + actualCustomerId);
					if (actualCustomerId.compareTo("") != 0) {

						updateIdCustomer(Integer.parseInt(imageId),
								Integer.valueOf(actualCustomerId));
					}
                    continue;
				}                          

			} while (cursor.moveToNext());
		}
	}

	/**
	 * Returns the id_Customer of the first route row with this transaction id, or "" when none
	 * matches.
	 */
	public String getCustomerRealId(String transactionId) {

		String customerId;

		SQLiteDatabase db = this.getWritableDatabase();
		String sql = "SELECT  * FROM " + TABLE_ROUTE
				+ " WHERE TransactionId = ? ";

		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(transactionId) });

		if (cursor.moveToFirst()) {
			customerId = cursor
					.getString(cursor.getColumnIndex("id_Customer"));
			return customerId;
		}
		return "";
	}

	public int countImages(int customerId) {

		int count = 0;
		try{
		SQLiteDatabase db = this.getWritableDatabase();
		String sql = "SELECT  count(*) FROM " + TABLE_PHOTOS
				+ " WHERE id_Customer = " + customerId;
		Cursor cursor = db.rawQuery(sql, null);

		if (cursor != null && cursor.getCount() > 0) {

			cursor.moveToFirst();
			count = cursor.getInt(0);
		}
		}catch(CursorIndexOutOfBoundsException ex){
			ex.printStackTrace();
		}
		return count;
	
	}
	
	public int countImagesNotSync() {

		int count = 0;
		try{
		SQLiteDatabase db = this.getWritableDatabase();
		String sql = "SELECT  count(*) FROM " + TABLE_PHOTOS
				+ " WHERE syncStorage = 'N' ";
		
		Cursor cursor = db.rawQuery(sql, null);

		if (cursor != null && cursor.getCount() > 0) {

			cursor.moveToFirst();
			count = cursor.getInt(0);
		}
		}catch(CursorIndexOutOfBoundsException ex){
			ex.printStackTrace();
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return count;
	
	}
	
	public int countImagesNotSyncCustomer(int customerId) {

		int count = 0;
		try{
		SQLiteDatabase db = this.getWritableDatabase();
		String sql = "SELECT  count(*) FROM " + TABLE_PHOTOS
				+ " WHERE syncStorage = 'N' AND id_Customer = "+customerId ;
		
		Cursor cursor = db.rawQuery(sql, null);

		if (cursor != null && cursor.getCount() > 0) {

			cursor.moveToFirst();
			count = cursor.getInt(0);
		}
		}catch(CursorIndexOutOfBoundsException ex){
			ex.printStackTrace();
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return count;
	
	}

	// This function returns a String with the zero padded partner id, route
	// number and customer id
	public String getPhotoNameInDropbox(String customerId) {

		DaoOpenHelper helper = new DaoOpenHelper(context);
		dtConfig config = helper.getConfig();
		int routeNumber = config.getRoute();
		int userId = config.get_id_Partner();
		
		String dpi = "";
		String usuario = paddValue(userId, 4);
		String route = paddValue(routeNumber, 5);
		String dropBoxName = null;
		
		dpi = (paddValue(Integer.parseInt(customerId), 8));
		dropBoxName = usuario + route + dpi;
		return dropBoxName;
	}

	/**
	 * Method that updates the customer id in the photos table for one
	 * record given its primary key.
	 * 
	 * @param imageId
	 *            the primary key stored from the db
	 * @param customerId
	 *            the id of the processed customer
	 */
	public void updateIdCustomer(int imageId, int customerId) {
		SQLiteDatabase db = this.getWritableDatabase();

		try {
			ContentValues data = new ContentValues();

			data.put("id_Customer", customerId);
			db.update(TABLE_PHOTOS, data, "_id" + "=" + imageId, null);

		} catch (Exception e) {
			Log.i("DAOPho", "Error updating customer id" + e);


		}
		db.close();
	}

	/**
	 * Updates the status of one photo record in the database
	 * 
	 * @param imageId
	 * 
	 * @param status
	 *            the new value for the sync field
	 */
	public void updatePhotoSyncStatus(String imageId, String status) {
		SQLiteDatabase db = this.getWritableDatabase();

		try {
			ContentValues data = new ContentValues();

			data.put("syncStorage", status);
			db.update(TABLE_PHOTOS, data, "_id" + "=?", new String[] { String.valueOf(imageId) });

		} catch (Exception e) {
			Log.i("DAOPho", "Err updating photo status " + e);
		}
		db.close();
	}

	
	/**
	 * Updates the status of one photo record in the database
	 * 
	 * @param imageId
	 * 
	 * @param status
	 *            the new value for the sync field
	 */
	public void updateExpensePhotoSyncStatus(String imageId, String status) {
		SQLiteDatabase db = this.getWritableDatabase();

		try {
			ContentValues data = new ContentValues();

			data.put("SyncPic", status);
			db.update(TABLE_ROUTE_EXPENSES, data, "_id" + "=?", new String[] { String.valueOf(imageId) });

		} catch (Exception e) {
			Log.i("DAOPho", "Err updating photo status " + e);
		}
		db.close();
	}

	public void resetImages() {
		SQLiteDatabase db = this.getWritableDatabase();
		String imageId;
		String idCustomer;
		String imageLocalRoute;
		String sync;

		String sql = "SELECT  * FROM " + TABLE_PHOTOS;
		Cursor cursor = db.rawQuery(sql, null);
		ArrayList<String> deletedImages = new ArrayList<String>();

		if (cursor.moveToFirst()) {
			do {
				imageId = cursor.getString(cursor.getColumnIndex("_id"));
				idCustomer = cursor.getString(cursor
						.getColumnIndex("id_Customer"));
				imageLocalRoute = cursor.getString(cursor
						.getColumnIndex("imageLocalRoute"));
				sync = cursor.getString(cursor.getColumnIndex("syncStorage"));

				Log.i("Photos", " Deleting images... ");
				Log.i("Photos", " idCustomer = " + idCustomer);
				Log.i("Photos", " imageLocalRoute = " + imageLocalRoute);
				Log.i("Photos", " sync = " + sync);
				File fd = new File(imageLocalRoute);
				if (fd.exists()){
					if (fd.delete())
						Log.i("DaoPhotos", "Deleted image " + imageLocalRoute);
					else Log.i("DaoPhotos", "Error Deleting image " + imageLocalRoute);
				}

			} while (cursor.moveToNext());
		}

		cursor.close();
		db.close();
		// Besides the files referenced by rows, the whole local photo folder is removed; the table
		// rows themselves are left in place.
		PhotoService.deleteRecursive(new File(PhotoService.localDir));
	}

	/**
	 * Downscales an image by a power of two so that its smaller side gets
	 * close to 800px
	 * 
	 * @param filepath
	 *            the full path to the source image
	 * @param filename
	 *            the full path to the file to write
	 * @return false if the source file is missing, empty or not an image, or the downscaled
	 *         image could not be written; true otherwise
	 */
	public boolean createThumb(String filepath, String filename) {
		final int MAX_DIMENSION = 800;
		try {

			File file = new File(filepath);

			// A missing or zero-length file reports false, as does one that fails below;
			// syncPhotosDropBox then marks the record with status "E" so it is no longer picked up as 'N'.
			if (!(file.exists() && file.length() > 0)) {
				return false;
			}
			
			//If the device supports it, save the original picture metadata to the new file
			ExifInterface originalExif = copyImageMetadata(filepath);

			// Get image dimensions first
			BitmapFactory.Options bounds = new BitmapFactory.Options();
			bounds.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
			
			// The smaller of the two ratios drives the sample size, so the shorter side ends near
			// 800px. Example: 3264x2448 gives min(4.08, 3.06) = 3.06, sampleSize goes 1, 2, 4, and
			// the output is 816x612.
			float scale = Math.min(bounds.outWidth / (float) MAX_DIMENSION,bounds.outHeight / (float) MAX_DIMENSION);
			Log.i("Photo", "Scale=" + scale);
			int sampleSize = 1;
			// Only powers of two are used; a scale at or below 1 leaves sampleSize at 1, so images
			// already under 800px on one side are re-encoded at full size.
			while (sampleSize < scale)
				sampleSize *= 2;
			Log.i("Photo", "Sample size=" + sampleSize);

			// Decode using that dimension and return result
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = sampleSize;
			options.inJustDecodeBounds = false;
			options.inPurgeable = true;
			Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(),
					options);
			// A file that does not decode as an image is left as it is.
			if (bitmap == null)
				return false;

			File fn = new File(filename);
			FileOutputStream fos;
			// Source and destination may be the same path, and both callers pass the same path, so
			// the original file is overwritten by the downscaled JPEG; the bounds and pixels must
			// be read before this stream opens.
			fos = new FileOutputStream(fn);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			fos.flush();
			fos.close();
			
			 // Write the old exif tags, where they could be read
			if (originalExif != null) {
				originalExif.setAttribute("ImageLength", String.valueOf(bitmap.getHeight()));
				originalExif.setAttribute("ImageWidth", String.valueOf(bitmap.getWidth()));
				originalExif.saveAttributes();
			}

			
			bitmap.recycle();

		} catch (Exception e) {
			Log.i("Photo", "Exceptioon = " + e);
			e.printStackTrace();
			return false;
		}

		// True is returned once the downscaled image, and its EXIF where it could be read, is written.
		return true;
	}

	/**
	 * Pad a value with zeros at the left
	 * 
	 * @param value
	 *            the integer value with missing spaces to be filled
	 * @param length
	 *            the max length of numbers to fill with
	 * @return a String with the original number and pad zeros at the left
	 */
	private String paddValue(int value, int length) {
		// Builds a format such as "%05d", so 345 with length 5 becomes "00345".
		return String.format("%0" + length + "d", value);
	}

	/**
	 * Gets the routes of an specified Customer last two routes photos
	 * 
	 * @param customerId
	 *            the id of the customer
	 * @return a String Arraylist with the two routes photos
	 */
	public ArrayList<String> getCustomerPhotos(int customerId) {
		SQLiteDatabase db = this.getWritableDatabase();
		String imageId;
		String idCustomer;

		String imageLocalRoute;
		String sync;
		ArrayList<String> images = new ArrayList<String>();
		// Returns at most the two most recent uploaded photos, newest first, as local paths.
		String sql = "SELECT  * FROM " + TABLE_PHOTOS
				+ " WHERE id_Customer = " + customerId
				+ " AND syncStorage = 'Y' ORDER BY _id DESC LIMIT 2 ";
		Cursor cursor = db.rawQuery(sql, null);

		if (cursor.moveToFirst()) {
			do {
				imageId = cursor.getString(cursor.getColumnIndex("_id"));
				idCustomer = cursor.getString(cursor
						.getColumnIndex("id_Customer"));
				imageLocalRoute = cursor.getString(cursor
						.getColumnIndex("imageLocalRoute"));
				sync = cursor.getString(cursor.getColumnIndex("syncStorage"));

				Log.i("Photos", " idCustomer = " + idCustomer);
				Log.i("Photos", " imageLocalRoute = " + imageLocalRoute);
				Log.i("Photos", " sync = " + sync);
				images.add(imageLocalRoute);

			} while (cursor.moveToNext());
		}

		cursor.close();
		db.close();
		return images;
	}
	
	/**
	 * Method that copies the metadata of the original file and make it for the new file
     *
	 * @param filepath the original photo local path
	 * @return new ExifInterface with the values copied
	 */
	@Nullable
	private ExifInterface copyImageMetadata(String filepath) {
		try {
			ExifInterface originalExif = new ExifInterface(filepath);
			// Both objects read the same file; newExif keeps its own tags, and the copies below
			// only restate values already present, so the result is the file's original EXIF ready
			// to be written after the rewrite.
			ExifInterface newExif = new ExifInterface(filepath);

			// Tag constants are guarded by SDK level because they were added to ExifInterface at
			// API 8, 9 and 11.
			if (Build.VERSION.SDK_INT >= 11) {
		        if (originalExif.getAttribute(ExifInterface.TAG_F_NUMBER) != null) {
		        	newExif.setAttribute(ExifInterface.TAG_F_NUMBER, originalExif.getAttribute(ExifInterface.TAG_F_NUMBER));
		        }
		        if (originalExif.getAttribute(ExifInterface.TAG_EXPOSURE_TIME) != null) {
		        	newExif.setAttribute(ExifInterface.TAG_EXPOSURE_TIME, originalExif.getAttribute(ExifInterface.TAG_EXPOSURE_TIME));
		        }
		        if (originalExif.getAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS) != null) {
		        	newExif.setAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS, originalExif.getAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS));
		        }
		    }

			if (Build.VERSION.SDK_INT >= 9) {
		        if (originalExif.getAttribute(ExifInterface.TAG_GPS_ALTITUDE) != null) {
		        	newExif.setAttribute(ExifInterface.TAG_GPS_ALTITUDE, originalExif.getAttribute(ExifInterface.TAG_GPS_ALTITUDE));
		        }
		        if (originalExif.getAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF) != null) {
		        	newExif.setAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF, originalExif.getAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF));
		        }
		    }

			if (Build.VERSION.SDK_INT >= 8) {
		        if (originalExif.getAttribute(ExifInterface.TAG_FOCAL_LENGTH) != null) {
		        	newExif.setAttribute(ExifInterface.TAG_FOCAL_LENGTH, originalExif.getAttribute(ExifInterface.TAG_FOCAL_LENGTH));
		        }
		        if (originalExif.getAttribute(ExifInterface.TAG_GPS_DATESTAMP) != null) {
		        	newExif.setAttribute(ExifInterface.TAG_GPS_DATESTAMP, originalExif.getAttribute(ExifInterface.TAG_GPS_DATESTAMP));
		        }
		        if (originalExif.getAttribute(ExifInterface.TAG_GPS_PROCESSING_METHOD) != null) {
		        	newExif.setAttribute(ExifInterface.TAG_GPS_PROCESSING_METHOD, originalExif.getAttribute(ExifInterface.TAG_GPS_PROCESSING_METHOD));
		        }
		        if (originalExif.getAttribute(ExifInterface.TAG_GPS_TIMESTAMP) != null) {
		        	newExif.setAttribute(ExifInterface.TAG_GPS_TIMESTAMP, "" + originalExif.getAttribute(ExifInterface.TAG_GPS_TIMESTAMP));
		        }
		    }

			if (originalExif.getAttribute(ExifInterface.TAG_DATETIME) != null) {
				newExif.setAttribute(ExifInterface.TAG_DATETIME, originalExif.getAttribute(ExifInterface.TAG_DATETIME));
	        }
	        if (originalExif.getAttribute(ExifInterface.TAG_FLASH) != null) {
				newExif.setAttribute(ExifInterface.TAG_FLASH, originalExif.getAttribute(ExifInterface.TAG_FLASH));
	        }
	        if (originalExif.getAttribute(ExifInterface.TAG_GPS_LATITUDE) != null) {
				newExif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, originalExif.getAttribute(ExifInterface.TAG_GPS_LATITUDE));
	        }
	        if (originalExif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF) != null) {
				newExif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, originalExif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF));
	        }
	        if (originalExif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE) != null) {
	        	newExif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, originalExif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE));
	        }
	        if (originalExif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF) != null) {
	        	newExif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, originalExif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF));
	        }
	        if (originalExif.getAttribute(ExifInterface.TAG_MAKE) != null) {
	        	newExif.setAttribute(ExifInterface.TAG_MAKE, originalExif.getAttribute(ExifInterface.TAG_MAKE));
	        }
	        if (originalExif.getAttribute(ExifInterface.TAG_MODEL) != null) {
	        	newExif.setAttribute(ExifInterface.TAG_MODEL, originalExif.getAttribute(ExifInterface.TAG_MODEL));
	        }
	        if (originalExif.getAttribute(ExifInterface.TAG_ORIENTATION) != null) {
	        	newExif.setAttribute(ExifInterface.TAG_ORIENTATION, originalExif.getAttribute(ExifInterface.TAG_ORIENTATION));
	        }
	        if (originalExif.getAttribute(ExifInterface.TAG_WHITE_BALANCE) != null) {
	        	newExif.setAttribute(ExifInterface.TAG_WHITE_BALANCE, originalExif.getAttribute(ExifInterface.TAG_WHITE_BALANCE));
	        }

			return newExif;
		} catch (Exception e) {
			Log.i("DAOPhotos", "Error getting image metadata" + e);
			e.printStackTrace();
			return null;
		}
	}

}
