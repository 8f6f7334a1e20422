/*
 * Schedules a once-a-day broadcast to AlarmReceiver. nextAlarmTime picks a time around 16:00 one
 * day ahead, with a random minute and second. buildPendingIntent wraps a fixed-action intent under
 * a fixed request code, and scheduleNextDay hands both to AlarmManager. Because the request code
 * and action never change, each call replaces the alarm scheduled before it.
 */
package com.beldario.appid1400.notifications;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import java.util.Calendar;
import java.util.Random;

public class AlarmHelper
{
	final String tag="AlarmHelper";
	// Id of the alarm request code
	final int requestCode=146;

	AlarmManager alarmManager;
	Context context;

	public AlarmHelper(Context context)
	{
		Log.d(tag, "Constructor call");
		alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		this.context = context;
	}

	// Generate rand number beetwen startNumber and endNumber
	private int randomInRange(int startNumber, int endNumber)
	{
		Random random = new Random();
		// Inclusive on both ends: for 0 and 5, nextInt(6) gives 0 to 5, then 0 is added.
		return random.nextInt(endNumber-startNumber+1)+startNumber;
	}

	// Set exact alarm (API 19+)
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void setExactAlarm(AlarmManager alarmManager, long timeInMs, PendingIntent pendingIntent)
	{
		alarmManager.setExact(AlarmManager.RTC, timeInMs, pendingIntent);
	}

	// Build the pending intent for the alarm
	private PendingIntent buildPendingIntent()
	{
		Intent intent = new Intent(context, AlarmReceiver.class);
		intent.setAction(alarmAction);
		return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	// Get Calendar for next alarm
	private Calendar nextAlarmTime()
	{		
		Calendar calendar=Calendar.getInstance();
		// Starts from now, fixes the hour at 16, randomises the minute and second, then adds one
		// day, so the result is always tomorrow whatever the current time.
		calendar.set(Calendar.HOUR_OF_DAY, 16);
		calendar.set(Calendar.MINUTE, randomInRange(0, 5));
		calendar.set(Calendar.SECOND, randomInRange(0, 60));
		// Add one day for set next day at this moment
		calendar.add(Calendar.DAY_OF_WEEK, 1);
		return calendar;	
	}

	// Schedule notification for tomorrow
	public void scheduleNextDay()
	{
		Log.d(tag, "setNextDayTask call");
		// Get calendar for next day
		Calendar calendar = nextAlarmTime();
		// Get pending intent
		PendingIntent pendingIntent = buildPendingIntent();

		// Before KitKat, set fires at the exact time. From KitKat on, set may be deferred, so
		// setExact is used instead.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
		{
			alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
		}
		else
		{
			setExactAlarm(alarmManager, calendar.getTimeInMillis(), pendingIntent);		
		}
		Log.d(tag, "Set alarm at: " + calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE) 
				+ ", " + calendar.get(Calendar.DAY_OF_WEEK));		
	}

	public static String alarmAction = "com.beldario.alarm_action";
}
