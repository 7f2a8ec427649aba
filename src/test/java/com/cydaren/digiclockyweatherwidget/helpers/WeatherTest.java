/*
 * Checks weather downloading and parsing against the local weather server. refresh runs one
 * WeatherAsyncTaskHelper and waits for its callback before the stored preferences are read:
 * temperature string and float, icon, last update time, the Fahrenheit conversion, clearing after
 * a failed lookup, and moving past an empty API key. A connectivity broadcast must refresh the
 * weather and redraw the placed widget, and ConnectionChangeReceiver.updateWidget must redraw it
 * with the current skin. JSONWeatherParser must throw on non-JSON and empty input, give no
 * location for an error answer, and tell same-named cities apart by country.
 */
package com.cydaren.digiclockyweatherwidget.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ImageView;

import com.cydaren.digiclockyweatherwidget.R;
import com.cydaren.digiclockyweatherwidget.models.LocationSearchResults;
import com.cydaren.digiclockyweatherwidget.parsers.JSONWeatherParser;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WeatherTest
{
    private final SharedPreferences prefs = TestSupport.prefs();

    /** J12: a refresh by location id stores the weather; a failed one after a pick clears it; a JSON error tries the next key. */
    @Test
    public void downloadByLocationIdStoresWeather()
    {
        // Also resets the helper's static flags, so every refresh in this test can start.
        TestSupport.startWeatherServer();
        // Operation 1 with a location id makes refresh download by id.
        prefs.edit().putInt("LocationID", 792680).putInt("WeatherOperation", 1).apply();
        refresh();
        assertEquals("27°C", prefs.getString("TemperatureValueString", null));
        // The float keeps kelvin: 300.15 - 273.15 = 27, the "27°C" above.
        assertEquals(300.15f, prefs.getFloat("TemperatureValueFloat", 0), 0.001f);
        assertEquals("_01d", prefs.getString("WeatherIcon", null));
        assertTrue(prefs.getLong("LastWeatherUpdateTime", 0) > 0);

        prefs.edit().putString("TemperatureScale", "F").apply(); // 27 °C is 80.6 °F
        refresh();
        assertEquals("81°F", prefs.getString("TemperatureValueString", null));

        // Location id 1 gets no weather back; with shouldClearWeatherInfo set, the stored values
        // must be replaced by placeholders.
        prefs.edit().remove("TemperatureScale").putInt("LocationID", 1).apply();
        WeatherAsyncTaskHelper.shouldClearWeatherInfo = true;
        refresh();
        // The placeholder is in Celsius because the scale key was removed.
        assertEquals("--°C", prefs.getString("TemperatureValueString", null));
        assertEquals("", prefs.getString("WeatherIcon", null));

        // The empty first key must fail and the helper must go on to the second.
        WeatherAsyncTaskHelper.apiAppIdsList = new ArrayList<>(Arrays.asList("", "goodKey"));
        try
        {
            prefs.edit().putInt("LocationID", 792680).apply();
            refresh();
            assertEquals("27°C", prefs.getString("TemperatureValueString", null));
        }
        finally
        {
            // Reset in finally, so the key list is not kept for other tests even when an assertion
            // fails.
            WeatherAsyncTaskHelper.apiAppIdsList = null;
        }
    }

    /** J2: a connectivity change refreshes the weather and redraws the widget; updateWidget's broadcast redraws it. */
    @Test
    public void connectivityChangeRefreshesAndRedrawsWidget()
    {
        TestSupport.startWeatherServer();
        Context context = TestSupport.context();
        int id = TestSupport.placeWidget();
        prefs.edit().putInt("LocationID", 792680).putInt("WeatherOperation", 1).apply();
        // A copy keeps the earlier picture in case the same bitmap is drawn into again.
        Bitmap before = widgetBitmap(id).copy(Bitmap.Config.ARGB_8888, false);

        // The broadcast must reach the app's receiver and start a refresh.
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestSupport.waitFor(() -> "27°C".equals(prefs.getString("TemperatureValueString", null)));
        assertFalse("widget redrawn with the new weather", before.sameAs(widgetBitmap(id)));

        Bitmap skin = BitmapFactory.decodeResource(context.getResources(), context.getResources().getIdentifier("skin2", "drawable", context.getPackageName()));
        int x = skin.getWidth() / 2;
        // Before the skin changes, the top-middle pixel differs from skin2, so the later match
        // proves a redraw.
        assertTrue(widgetBitmap(id).getPixel(x, 4) != skin.getPixel(x, 4));
        prefs.edit().putInt("CurrentBackground", 2).apply();
        // Called directly rather than by broadcast; the redraw is then run by idling the main
        // looper.
        new ConnectionChangeReceiver().updateWidget(context);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(skin.getPixel(x, 4), widgetBitmap(id).getPixel(x, 4));
    }

    /** Parser error path: non-JSON, an error answer, same-named cities told apart by country. */
    @Test
    public void parserErrorsAndSameNamedCities() throws JSONException
    {
        assertThrows(JSONException.class, () -> JSONWeatherParser.getWeather("<html>Bad gateway</html>"));
        assertThrows(JSONException.class, () -> JSONWeatherParser.getWeather(""));
        // An error answer parses without throwing but carries no location.
        assertNull(JSONWeatherParser.getWeather("{\"cod\":\"404\",\"message\":\"city not found\"}").location);

        // Both entries are named London; the parser must append the country code to tell them
        // apart.
        LocationSearchResults results = JSONWeatherParser.getLocationSearchResults("{\"cod\":\"200\",\"count\":2,\"list\":["
                + "{\"id\":2643743,\"name\":\"London\",\"sys\":{\"country\":\"GB\"}},"
                + "{\"id\":6058560,\"name\":\"London\",\"sys\":{\"country\":\"CA\"}}]}");
        assertEquals("London, GB", results.searchResults[0].getName());
        assertEquals(2643743, results.searchResults[0].getId());
        assertEquals("London, CA", results.searchResults[1].getName());
        assertEquals(6058560, results.searchResults[1].getId());
    }

    private static void refresh()
    {
        // Reset before each run, as TestSupport.startWeatherServer also does, so every call can
        // start a new refresh.
        WeatherAsyncTaskHelper.isAsyncTaskAlreadyStarted = false;
        boolean[] done = {false};
        // The helper starts its work from the constructor; the lambda is its finish callback and
        // sets the flag in the one-element array.
        new WeatherAsyncTaskHelper(TestSupport.context(), context -> done[0] = true);
        // Idles the main looper until the callback has run.
        TestSupport.waitFor(() -> done[0]);
    }

    private static Bitmap widgetBitmap(int id)
    {
        ImageView image = shadowOf(AppWidgetManager.getInstance(TestSupport.context())).getViewFor(id).findViewById(R.id.widget_image);
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }
}
