/*
 * Checks the home-screen widget under Robolectric with a widget placed through the shadow
 * AppWidgetManager. The widget must draw the skin stored in "CurrentBackground", start
 * UpdateService, redraw on a time-tick broadcast and open MainActivity when tapped. Skins are
 * compared by one pixel of the rendered bitmap against the same pixel of the decoded skin
 * resource, through widgetImage and skinPixel. Two further tests cover the redraw after leaving
 * MainActivity and the rules of UpdateService.isWeatherUpdateNeeded, all sharing the app
 * preferences through TestSupport.
 */
package com.cydaren.digiclockyweatherwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.cydaren.digiclockyweatherwidget.DigiClockWeatherWidgetProvider.UpdateService;
import com.cydaren.digiclockyweatherwidget.helpers.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest
{
    @Test
    public void placedWidgetShowsTheChosenSkinAndRedrawsEveryMinute()
    {
        // The skin is written before the widget is placed, so its first drawing already uses skin
        // 2.
        TestSupport.prefs().edit().putInt("CurrentBackground", 2).apply();
        int widgetId = TestSupport.placeWidget();
        ImageView widget = widgetImage(widgetId);
        // One pixel of the widget bitmap is matched against the same pixel of the skin resource,
        // so the test relies on that point showing the skin's own colour.
        assertEquals(skinPixel(2), ((BitmapDrawable) widget.getDrawable()).getBitmap().getPixel(200, 8));
        // Placing the widget must also ask for UpdateService; the shadow application records
        // started services so the request can be read back.
        assertEquals(UpdateService.class.getName(), shadowOf(TestSupport.context()).getNextStartedService().getComponent().getClassName());

        // Robolectric records a service start without running the service, so UpdateService is
        // created and given a start command by hand before the tick is sent.
        Robolectric.buildService(UpdateService.class).create().startCommand(0, 1);
        TestSupport.prefs().edit().putInt("CurrentBackground", 3).apply();
        // Kept to detect the redraw by identity: the wait below ends when the widget holds a
        // different Drawable object.
        Drawable before = widgetImage(widgetId).getDrawable();
        TestSupport.context().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        // The redraw may finish off the main thread, so waitFor idles the main looper repeatedly
        // until the drawable changes or its timeout fails the test.
        TestSupport.waitFor(() -> widgetImage(widgetId).getDrawable() != before);
        assertEquals(skinPixel(3), ((BitmapDrawable) widgetImage(widgetId).getDrawable()).getBitmap().getPixel(200, 8));

        // A tap opens the settings screen.
        widgetImage(widgetId).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(TestSupport.context()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void leavingTheSettingsScreenRedrawsTheWidget()
    {
        int widgetId = TestSupport.placeWidget();
        // setup() takes MainActivity through create, start and resume, as a launch would.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        Drawable before = widgetImage(widgetId).getDrawable();
        // The set-all button must finish the activity; the redraw is expected when the activity
        // then pauses, so pause is called before the check.
        activity.findViewById(R.id.setAllBtn).performClick();
        assertTrue(activity.isFinishing());
        controller.pause();
        // assertNotSame checks identity only, so any newly set drawable passes.
        assertNotSame(before, widgetImage(widgetId).getDrawable());
    }

    @Test
    public void weatherIsRefreshedOnlyWhenALocationIsSetAndTheIntervalHasPassed()
    {
        // One minute in milliseconds, used to place the last update time relative to now.
        long minute = 60 * 1000;
        // With no "LocationID" stored, no refresh is needed whatever the times are.
        assertFalse(UpdateService.isWeatherUpdateNeeded(TestSupport.context()));
        TestSupport.prefs().edit().putInt("LocationID", 792680).apply();
        assertTrue(UpdateService.isWeatherUpdateNeeded(TestSupport.context()));
        // An update 50 minutes ago is not yet due when "WeatherRefreshInterval" is unset, so the
        // interval used by default is longer than 50 minutes.
        TestSupport.prefs().edit().putLong("LastWeatherUpdateTime", System.currentTimeMillis() - 50 * minute).apply();
        assertFalse(UpdateService.isWeatherUpdateNeeded(TestSupport.context()));
        TestSupport.prefs().edit().putInt("WeatherRefreshInterval", 30).apply();
        // With a 30-minute interval the same update is due, since 50 is more than 30.
        assertTrue(UpdateService.isWeatherUpdateNeeded(TestSupport.context()));
    }

    static ImageView widgetImage(int widgetId)
    {
        // Reads the view tree the shadow AppWidgetManager built from the widget's latest
        // RemoteViews and finds its image view.
        return shadowOf(AppWidgetManager.getInstance(TestSupport.context())).getViewFor(widgetId).findViewById(R.id.widget_image);
    }

    static int skinPixel(int skin)
    {
        // Only skins 2 and 3 are told apart; any argument other than 2 decodes skin3.
        Bitmap bitmap = BitmapFactory.decodeResource(TestSupport.context().getResources(), skin == 2 ? R.drawable.skin2 : R.drawable.skin3);
        return bitmap.getPixel(200, 8);
    }
}
