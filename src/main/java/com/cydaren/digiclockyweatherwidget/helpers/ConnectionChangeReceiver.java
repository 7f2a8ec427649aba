package com.cydaren.digiclockyweatherwidget.helpers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cydaren.digiclockyweatherwidget.DigiClockWeatherWidgetProvider;

//BroadcastReceiver koji se aktivira na promenu konekcije sa interneta i na taj nacin updatuje
//vremensku prognozu

public class ConnectionChangeReceiver extends BroadcastReceiver {
	
	public ConnectionChangeReceiver() { 
		super(); 
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm =
            (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // getActiveNetworkInfo returns null when no network is active, so a disconnect broadcast
        // starts no refresh.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null) {
        	// Constructing the helper is what starts the fetch, so the instance is not kept.
        	new WeatherAsyncTaskHelper(context, DigiClockWeatherWidgetProvider.UpdateService.instanceOfOuter);
        }
	}
	
	//metoda koja salje signal widgetu da se osvezi
	public void updateWidget(Context context) {
		// Explicit intent, so only DigiClockWeatherWidgetProvider receives this broadcast.
		Intent intent = new Intent(context, DigiClockWeatherWidgetProvider.class);
		intent.setAction(context.getPackageName());
	    context.sendBroadcast(intent);
	}
}
