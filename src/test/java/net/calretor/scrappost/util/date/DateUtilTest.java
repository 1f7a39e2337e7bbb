/*
 * Checks the app's local date and time strings under a US English locale, and the setting helpers
 * that format the current date and time with the patterns saved in preferences.
 */
package net.calretor.scrappost.util.date;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.preference.PreferenceManager;

import net.calretor.scrappost.activities.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class DateUtilTest {

	@Test
	@Config(qualifiers = "en-rUS")
	public void localDateAndTimeFollowTheDevice() {
		Application app = RuntimeEnvironment.getApplication();
		String date = DateUtil.getLocalDate(app);
		// Only the shape is checked: digits with slashes, and a time with an optional AM or PM,
		// since the values follow the clock.
		assertEquals(true, date.matches("\\d{1,2}/\\d{1,2}/\\d{2,4}"));
		assertEquals(true, DateUtil.getLocalDateTime(app).matches(date + " \\d{1,2}:\\d{2}( [AP]M)?"));
	}

	@Test
	public void settingHelpersUseTheTemplateFormats() {
		Application app = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString("key_common_date_format", "'D'yyyy").putString("key_common_time_format", "'T'").commit();
		String year = net.calretor.framework.util.DateUtil.getDateFromPtn("yyyy");
		assertEquals("D" + year, SettingActivity.getDatefromDateFormat(app));
		assertEquals("T", SettingActivity.getDatefromTimeFormat(app));
		assertEquals("D" + year + " T", SettingActivity.getDatefromDateTimeFormat(app));
		// The output is year/month/day hour:minute:second. GregorianCalendar counts months from 0,
		// so 11 is December.
		assertEquals("2026/12/16 20:07:41", net.calretor.framework.util.DateUtil.ConvertLongToDateString(
				new GregorianCalendar(2026, 11, 16, 20, 7, 41).getTimeInMillis()));
	}
}
