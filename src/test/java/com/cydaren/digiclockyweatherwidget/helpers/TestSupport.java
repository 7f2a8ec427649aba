package com.cydaren.digiclockyweatherwidget.helpers;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.cydaren.digiclockyweatherwidget.DigiClockWeatherWidgetProvider;
import com.cydaren.digiclockyweatherwidget.R;

import java.io.UncheckedIOException;
import java.util.function.BooleanSupplier;

import weatherstandin.WeatherServer;

/**
 * What the tests share: the weather stand-in on the port the build points the app at, a placed
 * widget, and a wait for the app's background work.
 */
public class TestSupport
{
    public static Application context()
    {
        return RuntimeEnvironment.getApplication();
    }

    public static SharedPreferences prefs()
    {
        return context().getSharedPreferences("AppPrefs", Context.MODE_PRIVATE);
    }

    /** Starts the weather stand-in once per run, and lets every refresh start anew. */
    public static void startWeatherServer()
    {
        try
        {
            WeatherServer.start(Integer.getInteger("weather.port"));
        }
        catch (UncheckedIOException alreadyRunning)
        {
        }
        WeatherAsyncTaskHelper.isAsyncTaskAlreadyStarted = false;
        WeatherAsyncTaskHelper.shouldClearWeatherInfo = false;
        WeatherHttpClient.lastServerAvailabilityCheckTime = 0;
    }

    public static int placeWidget()
    {
        return shadowOf(AppWidgetManager.getInstance(context())).createWidget(DigiClockWeatherWidgetProvider.class, R.layout.widget_layout);
    }

    /** Runs the main looper until the condition holds, while background tasks finish. */
    public static void waitFor(BooleanSupplier condition)
    {
        long end = System.currentTimeMillis() + 10000;
        while (true)
        {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting");
            try
            {
                Thread.sleep(20);
            }
            catch (InterruptedException e)
            {
                throw new AssertionError(e);
            }
        }
    }
}
