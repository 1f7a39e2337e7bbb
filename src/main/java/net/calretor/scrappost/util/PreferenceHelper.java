/*
 * Typed getters read a key and return the given default when it is unset. The date and time
 * formats default to yyyy/MM/dd and HH:mm, and SettingActivity hands them to DateUtil as
 * SimpleDateFormat patterns. Writes go through saveString, which commits before returning.
 */
package net.calretor.scrappost.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import net.calretor.framework.util.StringUtil;

/**
 * Reads and writes the app's settings in the default shared preferences.
 */
public class PreferenceHelper {

	public static final String KEY_COMMON_AUTH_DATE = "key_common_auth_date";
	public static final String KEY_STAMP_LIST = "key_stamp_list";
	public static final String KEY_DATE_FORMAT = "key_common_date_format";
	public static final String KEY_TIME_FORMAT = "key_common_time_format";
	public static final String DATE_FORMAT_DEFAULT = "yyyy/MM/dd";
	public static final String TIME_FORMAT_DEFAULT = "HH:mm";

	/**
	 * Symbols that start an auto indent, one a line.
	 */
	public static final String AUTO_INDENT_TRIGGER_DEFAULT = "-" + StringUtil.LINE_SEPARATOR + "*"
			+ StringUtil.LINE_SEPARATOR + "+" + StringUtil.LINE_SEPARATOR + ">" + StringUtil.LINE_SEPARATOR + "・";

	private static SharedPreferences getPreferences(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static String getString(Context context, String key, String defValue) {
		return getPreferences(context).getString(key, defValue);
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return getPreferences(context).getBoolean(key, defValue);
	}

	public static int getInt(Context context, String key, int defValue) {
		return getPreferences(context).getInt(key, defValue);
	}

	public static void saveString(Context context, String key, String value) {
		// commit blocks until the value is stored, so a read right after sees it; its boolean
		// result is dropped.
		getPreferences(context).edit().putString(key, value).commit();
	}

	public static String getDateFormat(Context context) {
		return getString(context, KEY_DATE_FORMAT, DATE_FORMAT_DEFAULT);
	}

	public static String getTimeFormat(Context context) {
		return getString(context, KEY_TIME_FORMAT, TIME_FORMAT_DEFAULT);
	}

	/**
	 * Premium is a purchase, and this app sells nothing: every user is a free user.
	 */
	public static boolean isPremiumUser() {
		// Every caller gets false, so the free-user limits apply, such as the five newest posts
		// that HistoryTest expects.
		return false;
	}
}
