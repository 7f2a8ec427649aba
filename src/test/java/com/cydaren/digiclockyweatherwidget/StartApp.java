/*
 * A launcher, not a check. It starts the weather server that TestSupport provides and, given
 * -Dcity, stores that city as the user's pick. With a widget placed, it opens the settings screen,
 * waits for loading, weather and preview, saves the screen, then pauses and saves the redrawn
 * widget. With -Dwidget=false, it follows the hand-off to the explanation screen and saves that
 * instead; all images go under target.
 */
package com.cydaren.digiclockyweatherwidget;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.cydaren.digiclockyweatherwidget.helpers.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import weatherstandin.WeatherServer;

/**
 * Starts the app the way a phone would, with Robolectric as the host (see README): not part of the
 * test run. -Dcity=ID stores a city of the weather stand-in as the user's earlier pick;
 * -Dwidget=false starts it with no widget placed.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp
{
    @Test
    public void start() throws IOException
    {
        TestSupport.startWeatherServer();
        // An empty default means no city is stored, and the weather part of the wait below is
        // skipped.
        String city = System.getProperty("city", "");
        if (city.length() > 0)
        {
            // Stores the id and a "name, country" label, the form JSONWeatherParser.locationName
            // builds, together with WeatherOperation 1.
            TestSupport.prefs().edit().putInt("LocationID", Integer.parseInt(city))
                    .putString("LocationName", cityName(city)).putInt("WeatherOperation", 1).apply();
        }

        // Any value other than "false", including none, starts the app with a widget placed.
        if (!"false".equals(System.getProperty("widget")))
        {
            int widgetId = TestSupport.placeWidget();
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            MainActivity activity = controller.get();
            TestSupport.waitFor(() -> activity.findViewById(R.id.loadingContainerR).getVisibility() == View.GONE
                    && (city.length() == 0 || TestSupport.prefs().contains("LastWeatherUpdateTime")));
            // The settings image is saved only once the preview's progress bar is no longer
            // visible.
            TestSupport.waitFor(() -> activity.findViewById(R.id.widget_preview_progressbar).getVisibility() != View.VISIBLE);
            save(screen(activity), "start-settings.png");

            // Leaving the settings screen redraws the widget.
            controller.pause();
            // The shadow returns the widget's views as applied, so widget_image holds the bitmap
            // that updateMyWidgets set.
            ImageView widget = shadowOf(AppWidgetManager.getInstance(activity)).getViewFor(widgetId).findViewById(R.id.widget_image);
            save(((BitmapDrawable) widget.getDrawable()).getBitmap(), "start-widget.png");
        }
        else
        {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // With no widget, MainActivity starts the explanation screen; that intent is reused to
            // build it.
            Intent explanation = shadowOf(activity).getNextStartedActivity();
            Activity explanationActivity = Robolectric.buildActivity(ExplanationActivity.class, explanation).setup().get();
            TestSupport.waitFor(() -> explanationActivity.findViewById(R.id.loadingContainerR).getVisibility() == View.GONE);
            save(screen(explanationActivity), "start-explanation.png");
        }
    }

    /**
     * Reads cities.csv beside WeatherServer, splits each line on commas into id, name and country,
     * and matches the first column exactly. For example, the line "123,Paris,FR" gives "Paris, FR"
     * for id "123". An unknown id throws.
     */
    static String cityName(String id) throws IOException
    {
        BufferedReader reader = new BufferedReader(new InputStreamReader(WeatherServer.class.getResourceAsStream("cities.csv"), "UTF-8"));
        for (String line; (line = reader.readLine()) != null; )
        {
            String[] columns = line.split(",");
            if (columns[0].equals(id))
                return columns[1] + ", " + columns[2];
        }
        throw new IllegalArgumentException("No city " + id + " in the stand-in's table");
    }

    static Bitmap screen(Activity activity)
    {
        View root = activity.getWindow().getDecorView();
        // The decor view must already be laid out: Bitmap.createBitmap throws when either size is
        // zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    static void save(Bitmap bitmap, String name) throws IOException
    {
        // Relative to the working directory. FileOutputStream throws when the target folder is
        // missing.
        File file = new File("target", name).getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file))
        {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote " + file);
    }
}
