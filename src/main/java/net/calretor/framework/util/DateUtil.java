/*
 * Formats either the current time with a caller's SimpleDateFormat pattern, or a millisecond time
 * as yyyy/MM/dd HH:mm:ss, in the default locale and time zone.
 */
package net.calretor.framework.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日付の書式変換です。
 */
public class DateUtil {

	/**
	 * 現在日時をSimpleDateFormatのパターンで返します。
	 */
	public static String getDateFromPtn(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}

	/**
	 * ミリ秒の日時を日付時刻の文字列で返します。
	 */
	public static String ConvertLongToDateString(long time) {
		return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(time));
	}
}
