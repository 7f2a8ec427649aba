package com.cydaren.digiclockyweatherwidget;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.cydaren.digiclockyweatherwidget.customComponents.GfxCreator;
import com.cydaren.digiclockyweatherwidget.helpers.WeatherAsyncTaskHelper;

/**
 * The home-screen widget: draws GfxCreator's bitmap into every placed widget. UpdateService keeps
 * the clock current while widgets are placed.
 */
public class DigiClockWeatherWidgetProvider extends AppWidgetProvider implements WeatherAsyncTaskHelper.RefreshInterface
{
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{
		context.startService(new Intent(context, UpdateService.class));
		updateMyWidgets(context);
	}

	@Override
	public void onEnabled(Context context)
	{
		context.startService(new Intent(context, UpdateService.class));
	}

	@Override
	public void onDisabled(Context context)
	{
		context.stopService(new Intent(context, UpdateService.class));
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		super.onReceive(context, intent);
		// ConnectionChangeReceiver.updateWidget sends the package name as its action.
		if (context.getPackageName().equals(intent.getAction()))
			updateMyWidgets(context);
	}

	/*Weather refresh is done*/
	@Override
	public void OnRefreshFinish(Context context)
	{
		updateMyWidgets(context);
	}

	public static void updateMyWidgets(Context context)
	{
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		int[] widgetIds = manager.getAppWidgetIds(new ComponentName(context, DigiClockWeatherWidgetProvider.class));
		if (widgetIds.length < 1)
			return;

		GfxCreator.init(context);
		GfxCreator.recreateFinalBG(context);

		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
		views.setImageViewBitmap(R.id.widget_image, GfxCreator.getFinalBG(context));

		// A tap on the widget opens the settings screen.
		Intent settingsIntent = new Intent(context, MainActivity.class);
		views.setOnClickPendingIntent(R.id.widget_image, PendingIntent.getActivity(context, 0, settingsIntent, 0));

		manager.updateAppWidget(widgetIds, views);
	}

	public static class UpdateService extends Service
	{
		/**
		 * Handed to weather refreshes started outside the app's screens, so that the widgets are
		 * redrawn when a refresh finishes.
		 */
		public static DigiClockWeatherWidgetProvider instanceOfOuter = new DigiClockWeatherWidgetProvider();

		BroadcastReceiver timeReceiver;

		@Override
		public void onCreate()
		{
			super.onCreate();

			// ACTION_TIME_TICK reaches only receivers registered at run time.
			timeReceiver = new BroadcastReceiver()
			{
				@Override
				public void onReceive(Context context, Intent intent)
				{
					if (isWeatherUpdateNeeded(context))
						new WeatherAsyncTaskHelper(context, instanceOfOuter);
					updateMyWidgets(context);
				}
			};
			IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
			filter.addAction(Intent.ACTION_TIME_CHANGED);
			filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
			registerReceiver(timeReceiver, filter);
		}

		@Override
		public int onStartCommand(Intent intent, int flags, int startId)
		{
			updateMyWidgets(this);
			return START_STICKY;
		}

		@Override
		public void onDestroy()
		{
			unregisterReceiver(timeReceiver);
			super.onDestroy();
		}

		@Override
		public IBinder onBind(Intent intent)
		{
			return null;
		}

		/**
		 * True when a location is set and the last weather is older than WeatherRefreshInterval
		 * minutes, 60 when unset.
		 */
		public static boolean isWeatherUpdateNeeded(Context context)
		{
			SharedPreferences prefs = context.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE);
			if (prefs.getInt("LocationID", -1) <= 0)
				return false;

			long refreshInterval = prefs.getInt("WeatherRefreshInterval", 60) * 60 * 1000L;
			return System.currentTimeMillis() - prefs.getLong("LastWeatherUpdateTime", 0) > refreshInterval;
		}
	}
}
