package net.calretor.scrappost.activities;

import android.content.Context;

import net.calretor.framework.util.DateUtil;
import net.calretor.scrappost.util.PreferenceHelper;

/**
 * The date and time texts of the settings' formats, the same ones that templates use.
 */
public class SettingActivity {

	public static String getDatefromDateFormat(Context context) {
		return DateUtil.getDateFromPtn(PreferenceHelper.getDateFormat(context));
	}

	public static String getDatefromTimeFormat(Context context) {
		return DateUtil.getDateFromPtn(PreferenceHelper.getTimeFormat(context));
	}

	public static String getDatefromDateTimeFormat(Context context) {
		return getDatefromDateFormat(context) + " " + getDatefromTimeFormat(context);
	}
}
