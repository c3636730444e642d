/*
 * Tests DateUtil under a plain Application. Elapsed times in seconds map to strings at these
 * cut-offs: 3600 s gives "60分钟", 7201 s gives "2小时", a time in the future gives "0秒", 30 days
 * gives "30天" and 31 days gives "1个月". getDisplayedTime shows 301 s as "5分钟前". The day-before and
 * day-after helpers must cross a leap-year month end and a year end.
 */
package secret.app.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import java.text.SimpleDateFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DateUtilTest {

	@Test
	public void agoTextUsesStrictThresholds() {
		Context context = RuntimeEnvironment.getApplication();
		// now is read once, so every offset below is measured from the same second.
		int now = DateUtil.getUnixTime();
		assertEquals("60分钟", DateUtil.Get_DiffDate_Info(context, now - 3600, 0).toString());
		assertEquals("2小时", DateUtil.Get_DiffDate_Info(context, now - 7201, 0).toString());
		assertEquals("0秒", DateUtil.Get_DiffDate_Info(context, now + 100, 0).toString());
		assertEquals("30天", DateUtil.Get_DiffDate_Info(context, now - 30 * 24 * 3600, 0).toString());
		assertEquals("1个月", DateUtil.Get_DiffDate_Info(context, now - 31 * 24 * 3600, 0).toString());
	}

	@Test
	public void displayedTimeOfTheLastHourIsRelative() {
		Context context = RuntimeEnvironment.getApplication();
		assertEquals("5分钟前", DateUtil.getDisplayedTime(context, DateUtil.getUnixTime() - 301));
	}

	@Test
	public void dayBeforeFirstOfMarchIsEndOfFebruary() throws Exception {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		// 2024 is a leap year, so the day before March 1 must be February 29, not February 28.
		assertEquals("2024-02-29", DateUtil.getSpecifiedDayBefore(format.parse("2024-03-01")));
		assertEquals("2023-01-01", DateUtil.getSpecifiedDayAfter(format.parse("2022-12-31")));
	}
}
