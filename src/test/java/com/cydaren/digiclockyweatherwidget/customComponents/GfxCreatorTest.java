/*
 * Checks GfxCreator's static helpers after it is initialised with the application context. In
 * 12-hour mode hours 1 and 13 must give the same zero-padded time string, told apart only by the
 * am/pm string. On a 400 dp wide screen, stacked layout 1 must place the weather rectangle inside
 * the bounds of the weather icon bitmap.
 */
package com.cydaren.digiclockyweatherwidget.customComponents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cydaren.digiclockyweatherwidget.helpers.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class GfxCreatorTest
{
    @Test
    public void twelveHourClockPadsAmAndPmHoursAlike()
    {
        GfxCreator.init(TestSupport.context());
        TestSupport.prefs().edit().putBoolean("Is24Hour", false).apply();
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 1);
        cal.set(Calendar.MINUTE, 5);
        assertEquals("01:05", GfxCreator.createTimeString(TestSupport.context(), cal));
        assertEquals("am", GfxCreator.createAmPmString(TestSupport.context(), cal));
        // HOUR_OF_DAY 13 is 1 pm; the expected "01:05" shows the pm hour is padded exactly like
        // the am one.
        cal.set(Calendar.HOUR_OF_DAY, 13);
        assertEquals("01:05", GfxCreator.createTimeString(TestSupport.context(), cal));
        assertEquals("pm", GfxCreator.createAmPmString(TestSupport.context(), cal));
    }

    @Test
    @Config(qualifiers = "w400dp-h700dp-xxhdpi")   // a phone 400 dp wide
    public void aWideStackedLayoutKeepsTheWholeWeatherIcon()
    {
        GfxCreator.init(TestSupport.context());
        TestSupport.prefs().edit().putInt("SelectedLayout", 1).putString("WeatherIcon", "_01d").apply();
        // Rebuilds the whole background from the stored layout and icon, which sets weatherRect
        // and weatherIcon read below.
        GfxCreator.recreateFinalBG(TestSupport.context());
        // Strict less-than on both edges: the rectangle must end inside the icon's width and
        // height, so none of the icon is cut off.
        assertTrue(GfxCreator.weatherRect.right < GfxCreator.weatherIcon.getWidth());
        assertTrue(GfxCreator.weatherRect.bottom < GfxCreator.weatherIcon.getHeight());
    }
}
