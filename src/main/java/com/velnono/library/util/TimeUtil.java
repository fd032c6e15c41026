/*
 * Converts between Unix timestamps in seconds, held as strings, and formatted date text, using
 * SimpleDateFormat in the default time zone and locale.
 */
package com.velnono.library.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 
 *类描述：时间工具类
 */
public class TimeUtil {

	
	public static String timeStamp2Date(String seconds,String format) {  
		  String timestamp = "";
		    if(seconds == null || seconds.isEmpty() || seconds.equals("null")){  
		        return "";  
		    }  
		    if(format == null || format.isEmpty()){  
		        format = "yyyy-MM-dd HH:mm:ss";  
		    }  
		    SimpleDateFormat sdf = new SimpleDateFormat(format);  
		    // Appending "000" turns seconds into milliseconds text, e.g. "1" becomes 1000 ms;
		    // non-numeric input throws NumberFormatException.
		    timestamp = sdf.format(new Date(Long.valueOf(seconds+"000")));
		    return timestamp;  
		}  
	
	public static String date2TimeStamp(String date_str,String format){  
	    try{  
	        SimpleDateFormat sdf = new SimpleDateFormat(format);  
	        // Milliseconds are divided by 1000 and truncated; a parse failure or null format
	        // prints the trace and returns "".
	        return String.valueOf(sdf.parse(date_str).getTime()/1000);  
	    }catch(Exception e){  
	        e.printStackTrace();  
	        return "";  
	    }  
	}  
	
	/**当前时间值**/
	public static String timeStamp(){
		String timestamp = "";
		timestamp = String.valueOf(System.currentTimeMillis()/1000);
		return timestamp;
	}
	/**当前时间2**/
	public static String timeStamp2(){
		String timestamp = "";
		// Multiplies the current seconds count by 3600 * 24 = 86400; the product fits in a long.
		timestamp = String.valueOf((System.currentTimeMillis()/1000)*3600*24);
		return timestamp;

	}
}
