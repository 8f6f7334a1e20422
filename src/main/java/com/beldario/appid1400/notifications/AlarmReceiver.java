/*
 * Handles both the daily alarm and device boot. For either action it schedules the next day's
 * alarm, so the chain restarts after a reboot. It then sends an analytics event and starts
 * InvitationService. Any other action is ignored.
 */
package com.beldario.appid1400.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.beldario.appid1400.invitation.InvitationService;

@SuppressWarnings("deprecation")
public class AlarmReceiver extends BroadcastReceiver
{
	final String tag="AlarmReceiver";
	final int reminderCode = 45323;
	final int receiverCode = 3444;
	AlarmHelper helper;
	
    @Override
    public void onReceive(Context context, Intent intent) 
    {
        // Intent that called Receiver
    	String action = intent.getAction();
    	
        if ((AlarmHelper.alarmAction.equals(action)) ||
            (action.equals("android.intent.action.BOOT_COMPLETED")))
        {
            // Rescheduling comes before the analytics call and the service start, so the next
            // alarm is already set when those run.
            helper = new AlarmHelper(context);
            // Задаем новое расписание
            helper.scheduleNextDay();
            
            // Можно запустить сервис
        	GoogleAnalytics.getInstance(context).getTracker("UA-00000000-0").send(MapBuilder.createEvent("reminders", "alarm receive", "loads", null).build());
        			        	
			Log.d(tag, "Start service");
			context.startService(new Intent(context, InvitationService.class));
        }
    }
}
