/*
 * Formats unix-second timestamps, held in ints, for display, using Calendars in the device's
 * default time zone. It also keeps a shared counter that pauses and resumes the global
 * ImageLoader. getDisplayedTime picks one format by age: relative text from Get_DiffDate_Info
 * under an hour, then today, yesterday, same year, and finally a full date.
 */
package secret.app.utils;

import android.content.Context;
import android.util.Log;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import secret.app.R;

public class DateUtil { 
	/**
	 * Formats with the "yyyy-MM-dd" pattern in the default time zone.
	 */
	public static String getTody(Date today){
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String todayString =  format.format(today.getTime());
		return todayString;
	}
	/**
	 * Counts outstanding pauseLoad calls. resumeLoad resumes only when the count returns to
	 * exactly zero, so pauses and resumes must be paired. Example: pause, pause, resume leaves the
	 * count at 1 with loading paused; the next resume brings it to 0 and resumes.
	 */
	public static int pauseCount = 0;
	public static void pauseLoad(){
		if(pauseCount==0){
			Log.d("image_debug","pause");
		}
	  	pauseCount++;
	  	ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.pause();
	}
	public static void resumeLoad(){
		pauseCount--;
		if(pauseCount==0){		
			Log.d("image_debug","resume");
			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.resume();
		}
	}
	/**
	 * Current time in whole seconds, truncated to int.
	 */
	public static int getUnixTime(){
		return (int)(Calendar.getInstance().getTimeInMillis()/1000);
	}
	/**
	 * Calendar is lenient by default, so setting day 0 rolls back to the last day of the previous
	 * month, and year boundaries carry over the same way.
	 */
	public static String getSpecifiedDayBefore(Date specifiedDate){
		  Calendar c = Calendar.getInstance();
		  c.setTime(specifiedDate);
		  int day = c.get(Calendar.DATE);
		  c.set(Calendar.DATE, day-1);

		  String dayBefore = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
		  return dayBefore;
		}
	public static String getSpecifiedDayAfter(Date specifiedDate){
		  Calendar c = Calendar.getInstance();
		  c.setTime(specifiedDate);
		  int day = c.get(Calendar.DATE);
		  c.set(Calendar.DATE, day+1);

		  String dayAfter = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
		  return dayAfter;
		}
	/**
	 * The first test also catches future times, whose difference is negative and so below 3600;
	 * Get_DiffDate_Info then reports 0 seconds. Example: a time 90 seconds old gives the minutes
	 * text with 1.
	 */
	public static String getDisplayedTime(Context context, int time)
			 {
				 Calendar calendarNow = Calendar.getInstance();
				 Calendar calendarThen = Calendar.getInstance();
				 calendarThen.setTimeInMillis(((long)time)*1000);
				 if(calendarNow.getTimeInMillis()/1000-time<3600)
				 {
					 return Get_DiffDate_Info(context, time, 0).toString()+context.getString(R.string.str_before);
				 }
				 else if(isInSameDay(time))
				 {
					 return context.getString(R.string.today)+String.format("%02d:%02d", calendarThen.get(Calendar.HOUR_OF_DAY), calendarThen.get(Calendar.MINUTE));
				 }
				 else if(isYesterday(time))
				 {
					 return context.getString(R.string.yesterday)+String.format("%02d:%02d", calendarThen.get(Calendar.HOUR_OF_DAY), calendarThen.get(Calendar.MINUTE));
				 }
				 else if(isInSameYear((int)(calendarNow.getTimeInMillis()/1000), time))
				 {
					 return String.format("%02d-%02d %02d:%02d",calendarThen.get(Calendar.MONTH)+1, calendarThen.get(Calendar.DAY_OF_MONTH), calendarThen.get(Calendar.HOUR_OF_DAY), calendarThen.get(Calendar.MINUTE));
				 }
				 else
				 {
					 return String.format("%02d-%02d-%02d %02d:%02d", calendarThen.get(Calendar.YEAR), calendarThen.get(Calendar.MONTH)+1, calendarThen.get(Calendar.DAY_OF_MONTH), calendarThen.get(Calendar.HOUR_OF_DAY), calendarThen.get(Calendar.MINUTE));
				 }
			 }
	public static boolean isInSameYear( long time1,  long time2)
	{
	 Calendar calendar1 = Calendar.getInstance();
	 Calendar calendar2 = Calendar.getInstance();
	 calendar1.setTimeInMillis(time1*1000);
	 calendar2.setTimeInMillis(time2*1000);
	 return calendar1.get(Calendar.YEAR)==calendar2.get(Calendar.YEAR);
	}
	/**
	 * January 1 is checked against December 31 of the previous year. On any other day, the time
	 * must fall on the calendar date one day before today.
	 */
	public static boolean isYesterday( long yesterdayTime)
	{
	 boolean result = true;
	 Calendar calendar1 = Calendar.getInstance();
	 Calendar calendar2 = Calendar.getInstance();
	 calendar2.setTimeInMillis(yesterdayTime*1000);
	 if(calendar1.get(Calendar.MONTH)==0&&calendar1.get(Calendar.DAY_OF_MONTH)==1)
	 {
	  if(calendar1.get(Calendar.YEAR)!=calendar2.get(Calendar.YEAR)+1||calendar2.get(Calendar.MONTH)!=11||calendar2.get(Calendar.DAY_OF_MONTH)!=31)
	   result = false;
	 }
	 else
	 {
	  Calendar yesterday = (Calendar)calendar1.clone();
	  yesterday.add(Calendar.DATE, -1);
	  if(yesterday.get(Calendar.YEAR)!=calendar2.get(Calendar.YEAR)||yesterday.get(Calendar.MONTH)!=calendar2.get(Calendar.MONTH)||yesterday.get(Calendar.DAY_OF_MONTH)!=calendar2.get(Calendar.DAY_OF_MONTH))
	   result = false;
	 }
	 return result;
	}
	public static boolean isInSameDay(long time2)
	{
	 Calendar calendar1 = Calendar.getInstance();
	 Calendar calendar2 = Calendar.getInstance();
	 calendar2.setTimeInMillis(time2*1000);
	 return calendar1.get(Calendar.YEAR)==calendar2.get(Calendar.YEAR)&&calendar1.get(Calendar.MONTH)==calendar2.get(Calendar.MONTH)&&calendar1.get(Calendar.DAY_OF_MONTH)==calendar2.get(Calendar.DAY_OF_MONTH);
	}
	/**
	 * With isLater above 0 it measures the time until post_time; otherwise it measures the time
	 * since. Each unit uses a strict greater-than test, with 30-day months and 365-day years, and
	 * the count is the floored quotient. Example: 7200 seconds gives 2 hours, while exactly 3600
	 * gives 60 minutes; zero or negative gives 0 seconds.
	 */
	public static StringBuffer Get_DiffDate_Info(Context context, int post_time,int isLater)
	{
		StringBuffer result = new StringBuffer();

		Calendar today=Calendar.getInstance();

		int seconds = 0;
		if(isLater>0)
		{
			seconds = (int)( post_time-today.getTimeInMillis()/1000);
		}
		else
		{
			seconds = (int)( today.getTimeInMillis()/1000-post_time);
		}

		if(seconds>365*24*60*60)
		{
			int tmp=seconds/(365*24*60*60);
			result.append(String.format(context.getString(R.string.years_before), tmp));
		}
		else
		{
			if(seconds>30*24*60*60)
			{
				int tmp=seconds/(30*24*60*60);
				result.append(String.format(context.getString(R.string.months_before), tmp));
			}
			else
			{
				if(seconds>24*60*60)
				{
					int tmp=seconds/(24*60*60);
					result.append(String.format(context.getString(R.string.days_before), tmp));
				}
				else
				{
					if(seconds>60*60)
					{
						int tmp=seconds/(60*60);
						result.append(String.format(context.getString(R.string.hours_before), tmp));
					}
					else
					{
						if(seconds>60)
						{
							int tmp=seconds/(60);
							result.append(String.format(context.getString(R.string.minutes_before), tmp));
						}
						else
						{
							if(seconds>0)
							{
								int tmp=seconds;
								result.append(String.format(context.getString(R.string.seconds_before), tmp));
							}
							else
							{
								int tmp=0;
								result.append(String.format(context.getString(R.string.seconds_before), tmp));
							}
						}
					}
				}
			}
		}

		return result;
	}
	
}
