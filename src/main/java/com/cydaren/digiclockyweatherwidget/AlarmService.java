/*
 * Schedules and cancels the single wake-up broadcast that delivers the notification action to
 * AlarmReceiver. startAlarm stores the chosen trigger time under "NextNotificationTime" in
 * "AppPrefs", so a restart reuses that time until AlarmReceiver removes it after the alarm fires.
 */
package com.cydaren.digiclockyweatherwidget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Calendar;

public class AlarmService
{
	public static final String ACTION_SHOW_NOTIFICATION_SUFFIX = ".AlarmService.action.SHOW_NOTIFICATION";
	
	public Context context;
	public PendingIntent alarmSender;
	public AlarmManager am;

	public AlarmService(Context context)
	{
		this.context = context;
	}

	public void startAlarm()
	{
		String thisAppPackageName = BuildConfig.APPLICATION_ID;
		
	    Intent alarmIntent = new Intent(context, AlarmReceiver.class);
	    alarmIntent.setAction(thisAppPackageName + ACTION_SHOW_NOTIFICATION_SUFFIX);
	    
	    // Request code 0 and this action must stay the same in stopAlarm, or cancel will not match
	    // this alarm.
	    alarmSender = PendingIntent.getBroadcast(context, 0, alarmIntent, 0);
			    
	    am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	    
	    long now = System.currentTimeMillis();
	    
	    long thisTriggerTime;
		
		final SharedPreferences prefs = context.getSharedPreferences("AppPrefs",Context.MODE_PRIVATE);
		
		if(prefs.contains("NextNotificationTime"))
		{
		    thisTriggerTime = prefs.getLong("NextNotificationTime",0);
			long fiveMinuts = 300000;
		    // A stored time that has passed or is less than five minutes away is moved to five
		    // minutes from now, e.g. stored 10:00 and now 9:57 gives 10:02.
		    if(now > (thisTriggerTime - fiveMinuts))
		        thisTriggerTime = now + fiveMinuts;	
		}
		else
		{
			// Delay in hours depends on the current hour of day
			Calendar calendar = Calendar.getInstance();
			final int hour = calendar.get(Calendar.HOUR_OF_DAY);
			int delay = 14;
			// Hours 0–9 get 34 hours, 10–19 get 24 and 20–23 get 14, so the alarm falls between
			// 10:00 and 19:59 on the next day; e.g. 22:30 plus 14 hours is 12:30.
			if (hour < 10)
		    {
				delay += 20;
		    }
		    else if (hour < 20)
		    {
		    	delay = 24;
		    }
			
			// The largest product, 34 hours in milliseconds, is 122,400,000, which fits in an int
			// before it is added to the long.
			thisTriggerTime = now + delay * 60 * 60 * 1000;
		}
	    
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong("NextNotificationTime", thisTriggerTime);
		editor.apply();
	   	    
	    am.set(AlarmManager.RTC_WAKEUP, thisTriggerTime, alarmSender);
	}

	public void stopAlarm()
	{
	    am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
	    // Covers a new instance that never called startAlarm, as in AlarmReceiver.restartAlarm.
	    if (alarmSender == null)
	        alarmSender = PendingIntent.getBroadcast(context, 0, new Intent(context, AlarmReceiver.class).setAction(BuildConfig.APPLICATION_ID + ACTION_SHOW_NOTIFICATION_SUFFIX), 0);
	    am.cancel(alarmSender);
	    alarmSender = null;
	    am = null;
	}
}
