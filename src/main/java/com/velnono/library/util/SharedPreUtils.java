/*
 * Wraps one app-private SharedPreferences file named "SharedPreference" behind static getters and
 * setters. init must run with a Context before any other method, because every read and write goes
 * through the cached preferences field, which stays null until then. Writes commit synchronously.
 * The typed put methods route through putValue's runtime type checks, while the byte-tagged
 * overloads pick the storage type from a STRING, INT, BOOLEAN or LONG code.
 */
package com.velnono.library.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreUtils {

	private static SharedPreferences preferences;
	/**
	 * 获取实例
	 */
	public static synchronized SharedPreferences init(Context context)
	{
	    // Only the first call's Context is used; later calls return the cached instance and ignore
	    // their argument.
	    if (preferences == null) {
	    	preferences = context.getSharedPreferences("SharedPreference", Context.MODE_PRIVATE);
	    }

	    return preferences;
	}

	/**
	 * Type codes for the byte-tagged putValue and getValue; there is no float code, so floats go
	 * only through the untyped putValue.
	 */
	public static final byte STRING = 0x00;
	public static final byte INT = 0x01;
	public static final byte BOOLEAN = 0x02;
	public static final byte LONG = 0x03;

	/**
	 * 写入值到SharedPreferences中
	 */
	public static void putValue(String key, Object value, byte type) {
		
	    SharedPreferences.Editor editor = preferences.edit();
		
	    // An unknown code writes nothing but still commits, and a value of the wrong class throws
	    // ClassCastException, e.g. INT with a Long.
	    switch (type) {
			case STRING:
				editor.putString(key, (String) value);
				break;
			case INT:
				editor.putInt(key, (Integer) value);
				break;
			case BOOLEAN:
				editor.putBoolean(key, (Boolean) value);
				break;
			case LONG:
				editor.putLong(key, (Long) value);
				break;
		}
		// commit writes to disk on the caller's thread, and its boolean result is dropped.
		editor.commit();
	}
	
	/**根据值的不同自动获取类型，记录到SharedPreferences中**/
	public static void putValue(String key, Object value) {
	    SharedPreferences.Editor editor = preferences.edit();
		    // Anything not Integer, Long, Float or Boolean, including null, is cast to String, so
		    // a Double throws ClassCastException here.
		    if (value instanceof Integer) {
		    	editor.putInt(key, (Integer) value);
		    } else if (value instanceof Long) {
		    	editor.putLong(key, (Long) value);
			} else if (value instanceof Float) {
				editor.putFloat(key, (Float) value);
			} else if (value instanceof Boolean) {
				editor.putBoolean(key, (Boolean) value);
			} else {
				editor.putString(key, (String) value);
			}
		editor.commit();
	}
	
	public static void putString(String key,String value)
	{
		putValue(key, value);
	}
	
	public static void putInt(String key,int value)
	{
		// The int is boxed to Integer and taken by the first branch of putValue.
		putValue(key, value);
	}
	
	public static void putLong(String key,long value)
	{
		putValue(key, value);
	}
	
	public static void putFloat(String key,float value)
	{
		putValue(key, value);
	}
	
	public static void putBoolean(String key,boolean value)
	{
		putValue(key, value);
	}
	
	public static String getString(String key,String defValue)
	{
		return preferences.getString(key, defValue);
	}
	
	public static String getString(String key)
	{
		return preferences.getString(key, "");
	}
	
	public static int getInt(String key,int defValue)
	{
		return preferences.getInt(key, defValue);
	}
	
	public static int getInt(String key)
	{
		return preferences.getInt(key, 0);
	}
	
	public static long getLong(String key,long defValue)
	{
		return preferences.getLong(key, defValue);
	}
	
	public static long getLong(String key)
	{
		return preferences.getLong(key, 0);
	}
	
	public static float getFloat(String key,float defValue)
	{
		return preferences.getFloat(key, defValue);
	}
	
	public static float getFloat(String key)
	{
		return preferences.getFloat(key, 0);
	}
	
	public static boolean getBoolean(String key,boolean defValue)
	{
		return preferences.getBoolean(key, defValue);
	}
	
	public static boolean getBoolean(String key)
	{
		return preferences.getBoolean(key, false);
	}
	
	public static boolean contains(String key)
	{
		return preferences.contains(key);
	}
	
	/**获取值**/
	public static Object getValue(String key, byte type) {
		Object value = null;
		switch (type) {
		case STRING:
			value = preferences.getString(key, "");
			break;
		case INT:
			value = preferences.getInt(key, -1);
			break;
		case BOOLEAN:
			value = preferences.getBoolean(key, true);
			break;
		case LONG:
			value = preferences.getLong(key, 0);
			break;
		}
		return value;
	}
	
	/**
	 * defValue must be boxed to match the code, and a null default for INT, BOOLEAN or LONG throws
	 * NullPointerException on unboxing; an unknown code returns null.
	 */
	public static Object getValue(String key, byte type,
			Object defValue) {
		Object value = null;
		switch (type) {
		case STRING:
			value = preferences.getString(key, (String) defValue);
			break;
		case INT:
			value = preferences.getInt(key, (Integer) defValue);
			break;
		case BOOLEAN:
			value = preferences.getBoolean(key, (Boolean) defValue);
			break;
		case LONG:
			value = preferences.getLong(key, (Long) defValue);
			break;
		}
		return value;
	}
}
