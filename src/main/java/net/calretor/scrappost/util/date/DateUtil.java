/*
 * Formats the current moment with the device's chosen date and time formats from
 * android.text.format.DateFormat; getLocalDateTime reads the clock and formats the time itself,
 * then joins it to getLocalDate's date with a single space.
 */
package net.calretor.scrappost.util.date;

import android.content.Context;

import java.text.DateFormat;
import java.util.Date;

public class DateUtil {
	/**
	 * 
	 * 日付時刻文字列を返します。<br />
	 * 日付と時刻は端末のロケールに従います。<br />
	 * 
	 * @return 日付 + " " + 時刻
	 */
	public static String getLocalDateTime(final Context context) {
		String date = getLocalDate(context);
	    Date currentDate = new Date(System.currentTimeMillis()); //現在日時を所得
	   
	    // getTimeFormat follows the device's 12- or 24-hour setting, so the same moment can print
	    // differently on different devices.
	    DateFormat tf = android.text.format.DateFormat.getTimeFormat(context);
	    String currentTime = tf.format(currentDate);
	    
	    return date + " " + currentTime;
	}
	
	/**
	 * 
	 * 日付文字列を返します。<br />
	 * 日付は端末のロケールに従います。<br />
	 * 
	 * @return 日付
	 */
	public static String getLocalDate(final Context context) {
	 
	    Date currentDate = new Date(System.currentTimeMillis()); //現在日時を所得
	    DateFormat df = android.text.format.DateFormat.getDateFormat(context);
	    return df.format(currentDate);
	}

	
}
