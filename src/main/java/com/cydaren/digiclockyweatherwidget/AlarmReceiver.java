/*
 * Runs when the alarm that AlarmService schedules goes off, or after the device boots, and hands
 * out the next locked background skin. It works through the LordOfTheSkins singleton to find,
 * unlock and count locked skins, and it shares the "AppPrefs" preferences with AlarmService. After
 * an unlock it schedules the next alarm while locked skins remain. If MainActivity is live it
 * updates the open screen; otherwise it posts a notification showing the skin and stores values
 * for the app to read on its next launch.
 */
package com.cydaren.digiclockyweatherwidget;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import com.cydaren.digiclockyweatherwidget.noblesse.LordOfTheSkins;

public class AlarmReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		final SharedPreferences prefs = context.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE);
		
		LordOfTheSkins inst = LordOfTheSkins.getInstance(context);
		// This is computed for every action but used only by the notification branch; a value of
		// zero or less means nothing can be unlocked, so that branch is skipped.
		int skinToDisply = inst.findNextOrderNumOfSkinToUnlock();
				
		if (intent.getAction().equalsIgnoreCase(Intent.ACTION_BOOT_COMPLETED))
		{
			// On boot the stored NextNotificationTime is kept, so startAlarm reuses the pending
			// time and does not begin a new delay.
			if(inst.isThereAnyLockedSkin())
			    restartAlarm(context);
		}
		else if (intent.getAction().equalsIgnoreCase(BuildConfig.APPLICATION_ID + AlarmService.ACTION_SHOW_NOTIFICATION_SUFFIX) && skinToDisply > 0)
		{
			inst.setOrderNumOfSkinToUnlock(skinToDisply);
			inst.unlockSkin();
			
			// Dropping the time that has just come makes startAlarm compute a fresh hour-based delay.
			prefs.edit().remove("NextNotificationTime").apply();
			if(inst.isThereAnyLockedSkin())
			    restartAlarm(context);
			
			// A live activity gets the unlock directly and no notification is posted.
			if(MainActivity.instance != null)
			{
			    if(MainActivity.instance.mSectionsPagerAdapter != null && MainActivity.instance.mSectionsPagerAdapter.bgSettingsSectionFragment != null)
				    MainActivity.instance.mSectionsPagerAdapter.bgSettingsSectionFragment.refreshUnlockedItem(skinToDisply);
			    
			    MainActivity.instance.showNewDailySkinAvailableDialog();
			}
			else
			{
				Intent resultIntent = new Intent(context, MainActivity.class);
				resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				PendingIntent resultPendingIntent =	PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				
				String contentTitle = context.getString(R.string.notification_from_backgrounds);
				// The drawable is looked up by name, e.g. skin number 3 resolves to the resource
				// "skin3".
				int drawableId = context.getResources().getIdentifier("skin" + skinToDisply, "drawable", context.getPackageName());
				Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), drawableId);
							
				NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.ic_launcher).setContentTitle(contentTitle).setContentText(context.getString(R.string.notification_main_text)).setAutoCancel(true).setDefaults(Notification.DEFAULT_ALL).setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap));
				builder.setContentIntent(resultPendingIntent);
				builder.addAction(R.drawable.ic_launcher, context.getString(R.string.notification_icon_text), resultPendingIntent);
	
				NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
				// The fixed id makes a later unlock notification replace one still showing.
				mNotificationManager.notify(1250, builder.build());
	
				SharedPreferences.Editor editor = prefs.edit();
				// These values are saved only on the notification path, for the app to read on its
				// next launch.
				editor.putInt("NumberOfUnlockedBackgrounds", skinToDisply);
				editor.putInt("CurrentTab", 2);
				editor.apply();
			}
		}
	}
	
	/**
	 * A fresh AlarmService holds no PendingIntent, so stopAlarm builds one with the same
	 * component, action and request code, cancels any alarm already set, and startAlarm then
	 * schedules anew.
	 */
	void restartAlarm(Context context)
	{
		AlarmService newAlarm = new AlarmService(context);
		newAlarm.stopAlarm();
		newAlarm.startAlarm();
	}
}
