/*
 * Static helpers store and read string, int and boolean values in the app's private shared
 * preferences file, named com.calnenia. Each setter commits synchronously, so the value is written
 * when the call returns, and each getter returns the given default when the key is missing.
 */
package com.calnenia.persistence;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefManager {
	public static void setPrefString(String key, String value, Context context){
		SharedPreferences sharedPref = context.getSharedPreferences("com.calnenia", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString(key, value);
		// commit blocks until the write finishes, and its boolean success result is discarded.
		editor.commit();
	}
	
	public static String getPrefString(String key, String defValue, Context context){
		SharedPreferences sharedPref = context.getSharedPreferences("com.calnenia", Context.MODE_PRIVATE);
		return sharedPref.getString(key, defValue);
	}
	
	public static void setPrefInt(String key, int value, Context context){
		SharedPreferences sharedPref = context.getSharedPreferences("com.calnenia", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putInt(key, value);
		editor.commit();
	}
	
	/**
	 * Reading a key that was stored under another type, such as a string, throws
	 * ClassCastException instead of returning the default.
	 */
	public static int getPrefInt(String key, int defValue, Context context){
		SharedPreferences sharedPref = context.getSharedPreferences("com.calnenia", Context.MODE_PRIVATE);
		return sharedPref.getInt(key, defValue);
	}
	
	public static void setPrefBoolean(String key, boolean value, Context context){
		SharedPreferences sharedPref = context.getSharedPreferences("com.calnenia", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}
	
	public static boolean getPrefBoolean(String key, boolean defValue, Context context){
		SharedPreferences sharedPref = context.getSharedPreferences("com.calnenia", Context.MODE_PRIVATE);
		return sharedPref.getBoolean(key, defValue);
	}

}
