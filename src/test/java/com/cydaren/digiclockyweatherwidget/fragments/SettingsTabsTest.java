/*
 * Clicks through MainActivity's settings tabs as a user would, checking that each control writes
 * its preference, updates its summary text and, for layouts, redraws the preview. open places a
 * widget, builds the activity, waits for loading to end, pages to the given tabs and waits for the
 * preview. click and clickIn click a view in the activity or the latest dialog, then drain the
 * main looper so posted work runs before the next assertion. rowsDoNothing proves rows of a
 * disabled section neither open dialogs nor write preferences. Tabs covered are alarm, layout,
 * time, date and weather.
 */
package com.cydaren.digiclockyweatherwidget.fragments;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.provider.AlarmClock;
import android.support.v4.view.ViewPager;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.cydaren.digiclockyweatherwidget.MainActivity;
import com.cydaren.digiclockyweatherwidget.R;
import com.cydaren.digiclockyweatherwidget.helpers.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** J5, J6, J8, J9, J10: the settings tabs, clicked as MainActivity shows them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTabsTest
{
    private final SharedPreferences prefs = TestSupport.prefs();
    private MainActivity a;
    /**
     * Kept so a test can recreate the activity; a is read from it again afterwards.
     */
    private ActivityController<MainActivity> controller;

    private void open(int... tabs)
    {
        TimeSettingsSectionFragment.oneDialogActive = false;   // not left over from a failed test
        TestSupport.placeWidget();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        a = controller.get();
        // The tabs are used only after the loading view has gone.
        TestSupport.waitFor(() -> a.findViewById(R.id.loadingContainerR).getVisibility() == View.GONE);
        for (int tab : tabs)
            show(tab);
        // The preview renders in the background; waiting here keeps a half-drawn preview out of
        // later comparisons.
        previewDone();
    }

    private void show(int tab)
    {
        ((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(tab);   // as a swipe or tab tap does
        // The page switch and fragment work are posted to the main looper, so it is drained.
        idle();
    }

    private static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    private void previewDone()
    {
        // The preview counts as finished once its progress bar is no longer visible.
        TestSupport.waitFor(() -> a.findViewById(R.id.widget_preview_progressbar).getVisibility() != View.VISIBLE);
    }

    private Bitmap preview()   // a copy: the app redraws into one bitmap
    {
        return ((BitmapDrawable) ((ImageView) a.findViewById(R.id.widget_preview_background)).getDrawable())
                .getBitmap().copy(Bitmap.Config.ARGB_8888, false);
    }

    private void click(int id)
    {
        // performClick returns true only when a click listener ran, so a row without one fails
        // here.
        assertTrue(a.findViewById(id).performClick());
        idle();
    }

    private static void clickIn(int id)
    {
        // The same check as click, on a view inside the latest dialog.
        assertTrue(dialog().findViewById(id).performClick());
        idle();
    }

    private static AlertDialog dialog() { return (AlertDialog) ShadowDialog.getLatestDialog(); }

    private String text(int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    private static void seekBars(View v, List<SeekBar> out)
    {
        // Depth-first walk, so bars are collected in layout order; the colour test relies on that
        // order being alpha, red, green, blue.
        if (v instanceof SeekBar)
            out.add((SeekBar) v);
        else if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                seekBars(((ViewGroup) v).getChildAt(i), out);
    }

    /** Clicks each row: no dialog opens and no pref is written. */
    private void rowsDoNothing(int... rows)
    {
        // A copy taken before the clicks, compared by value afterwards.
        Map<String, ?> before = new HashMap<>(prefs.getAll());
        // Comparing the count of dialogs ever shown catches one opened by a click even if it was
        // closed again.
        int dialogs = ShadowDialog.getShownDialogs().size();
        for (int row : rows)
            click(row);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertEquals(before, prefs.getAll());
        previewDone();
    }

    @Test
    public void alarmTabHandsTimeAndLabelToAlarmApp()
    {
        // Showing tab 1 and then 0 reaches the alarm tab by paging from the layouts tab.
        open(1, 0);   // swiped there from Layouts, as the user does
        // On the alarm tab the bottom button reads exit; it must read set-all again once tab 1 is
        // shown.
        assertEquals(a.getString(R.string.exit_string), text(R.id.setAllBtn));
        TimePicker tp = a.findViewById(R.id.alarmTimePicker);
        tp.setHour(7);
        tp.setMinute(45);
        ((EditText) a.findViewById(R.id.alarmEditText)).setText("Wake up");
        click(R.id.alarmBtn);
        Intent alarm = shadowOf(a).getNextStartedActivity();
        assertEquals(AlarmClock.ACTION_SET_ALARM, alarm.getAction());
        assertEquals(7, alarm.getIntExtra(AlarmClock.EXTRA_HOUR, -1));
        assertEquals(45, alarm.getIntExtra(AlarmClock.EXTRA_MINUTES, -1));
        assertEquals("Wake up", alarm.getStringExtra(AlarmClock.EXTRA_MESSAGE));

        // With checkActivities on, starting an activity no app can take throws, and that must lead
        // to the error toast checked next.
        shadowOf(a.getApplication()).checkActivities(true);   // no app takes the intent
        click(R.id.alarmBtn);
        assertEquals(a.getString(R.string.set_alarm_error_string), ShadowToast.getTextOfLatestToast());

        show(1);
        assertEquals(a.getString(R.string.set_all_string), text(R.id.setAllBtn));
    }

    @Test
    public void layoutTabSavesLayoutMovesOutlineAndRedrawsPreview()
    {
        open(1);
        Bitmap before = preview();
        click(R.id.exampleLayout3);
        assertEquals(3, prefs.getInt("SelectedLayout", 1));
        // The outline moves: the chosen layout gets a background and the old choice loses its own.
        assertNotNull(a.findViewById(R.id.exampleLayout3).getBackground());
        assertNull(a.findViewById(R.id.exampleLayout1).getBackground());
        previewDone();
        // sameAs compares pixels; because preview() returns copies, a redraw into the same bitmap
        // still shows as a change.
        assertFalse(before.sameAs(preview()));
    }

    @Test
    public void timeTabFontColourAnd24Hour()
    {
        open(3);
        click(R.id.selectTimeFontLayout);
        // The picker's custom view holds a scroll view whose first child is the list of fonts.
        ViewGroup scroll = (ViewGroup) ((ViewGroup) dialog().findViewById(android.R.id.custom)).getChildAt(0);
        ((ViewGroup) scroll.getChildAt(0)).getChildAt(2).performClick();   // rows and dividers alternate: font 2
        // Child 2 is the second font row, so the saved name is designFont[1].
        assertEquals(a.getResources().getStringArray(R.array.designFont)[1], prefs.getString("SelectedTimeFont", ""));
        dialog().dismiss();
        idle();

        int saved = 0;
        // The positive pass must save its colour; the negative pass must leave that colour in
        // place.
        for (int button : new int[] {BUTTON_POSITIVE, BUTTON_NEGATIVE})
        {
            click(R.id.selectTimeColorLayout);
            List<SeekBar> bars = new ArrayList<>();
            seekBars(dialog().getWindow().getDecorView(), bars);
            assertEquals(View.VISIBLE, ((View) bars.get(0).getParent()).getVisibility());   // alpha slider
            // BUTTON_POSITIVE is -1 and BUTTON_NEGATIVE is -2, so alpha is 121 then 122 and the
            // cancelled pass sets a colour that must not be saved.
            int[] argb = {120 - button, 10, 20, 30};
            for (int i = 0; i < 4; i++)
                bars.get(i).setProgress(argb[i]);
            // saved is set only on the positive pass; on the negative pass it still holds the
            // positive colour, which the checks below expect.
            if (button == BUTTON_POSITIVE)
                saved = Color.argb(argb[0], argb[1], argb[2], argb[3]);
            dialog().getButton(button).performClick();
            idle();
            assertFalse(dialog().isShowing());
            assertEquals(saved, prefs.getInt("SelectedTimeColor", 0));
            // The colour swatch on the row must show the saved colour as well.
            assertEquals(saved, ((GradientDrawable) a.findViewById(R.id.selectTimeColorPreview).getBackground()).getColor().getDefaultColor());
        }

        for (boolean is24 : new boolean[] {false, true})
        {
            click(R.id.select24HourContainer);
            // The getBoolean default is the opposite of the expected value, so an unwritten key
            // fails; the first click must give 12-hour and the second 24-hour.
            assertEquals(is24, prefs.getBoolean("Is24Hour", !is24));
            assertEquals(is24 ? "24h" : "12h", text(R.id.selected24Hour));
        }
        previewDone();

        // The screen turns while a picker is open; the new screen's pickers still open.
        click(R.id.selectTimeColorLayout);
        // recreate rebuilds the activity as a screen turn does, so a is read again.
        controller.recreate();
        a = controller.get();
        idle();
        // The picker opened before the turn.
        AlertDialog left = dialog();
        click(R.id.selectTimeColorLayout);
        // A new picker must open, so the dialog left open by the old screen does not block the new
        // screen's pickers.
        assertNotSame(left, dialog());
    }

    @Test
    public void dateTabToggleSizeAndFormat()
    {
        open(4);
        click(R.id.toggleDateContainer);
        assertFalse(prefs.getBoolean("IsDateEnabled", true));
        // The format label must take this grey while the date is off.
        assertEquals(0xFF444444, ((TextView) a.findViewById(R.id.selectDateFormat)).getCurrentTextColor());
        rowsDoNothing(R.id.selectDateFontLayout, R.id.selectDateColorLayout, R.id.selectDateRelativeSizeLayout,
                R.id.selectDateFormatContainer);

        click(R.id.toggleDateContainer);
        assertTrue(prefs.getBoolean("IsDateEnabled", false));
        click(R.id.selectDateRelativeSizeLayout);
        // One click on the size row sets the date-to-time width ratio to 2/3, shown as "Small".
        assertEquals(2f / 3, prefs.getFloat("SelectedDateToTimeWidth", 1f), 1e-6);
        assertEquals("Small", text(R.id.selectDateRelativeSizePreview));

        click(R.id.selectDateFormatContainer);
        ListView formats = dialog().findViewById(R.id.all_date_formats);
        // The row view for position 2 is built from the adapter and passed with position and id 2.
        formats.performItemClick(formats.getAdapter().getView(2, null, formats), 2, 2);
        // The index is saved as soon as the item is chosen, before the positive button is pressed.
        assertEquals(2, prefs.getInt("SelectedDateFormatIndex", 0));
        dialog().getButton(BUTTON_POSITIVE).performClick();
        idle();
        String pattern = a.getResources().getStringArray(R.array.dateFormat)[2];
        // The summary must show today's date in the chosen pattern from the dateFormat array.
        assertEquals(DateFormat.format(pattern, new Date()).toString(), text(R.id.selectedDateFormatPreview));
        previewDone();
    }

    @Test
    public void weatherTabUpdateNowScaleIntervalAndToggle()
    {
        TestSupport.startWeatherServer();
        // A stored kelvin value from which both scales follow: 300.15 - 273.15 = 27 °C, and 27 * 9
        // / 5 + 32 = 80.6, shown as 81 °F.
        prefs.edit().putFloat("TemperatureValueFloat", 300.15f).apply();
        open(5);

        click(R.id.selectUpdateIntervalContainer);
        clickIn(R.id.selectUpdateNow);   // no location: nothing to download
        assertFalse(prefs.contains("TemperatureValueString"));
        // With a location id and operation 1, update-now must now download the weather.
        prefs.edit().putInt("LocationID", 792680).putInt("WeatherOperation", 1).apply();
        click(R.id.selectUpdateIntervalContainer);
        clickIn(R.id.selectUpdateNow);
        // The download runs in the background, so the stored temperature is polled for.
        TestSupport.waitFor(() -> "27°C".equals(prefs.getString("TemperatureValueString", "")));

        click(R.id.selectTemperatureFormatContainer);
        clickIn(R.id.selectFahrenheit);
        assertEquals("F", prefs.getString("TemperatureScale", ""));
        assertEquals("81°F", prefs.getString("TemperatureValueString", ""));   // 300.15 K = 80.6 °F
        assertEquals("°F", text(R.id.selectedTemperatureFormat));
        click(R.id.selectTemperatureFormatContainer);
        clickIn(R.id.selectCelsius);
        assertEquals("27°C", prefs.getString("TemperatureValueString", ""));
        assertEquals("°C", text(R.id.selectedTemperatureFormat));

        click(R.id.selectUpdateIntervalContainer);
        clickIn(R.id.selectUpdate30);
        // The default of 60 makes an unwritten interval fail the check.
        assertEquals(30, prefs.getInt("WeatherRefreshInterval", 60));
        assertEquals("30 min", text(R.id.selectedUpdateInterval));

        click(R.id.toggleWeatherContainer);
        // With weather off, the rows checked next must do nothing.
        assertFalse(prefs.getBoolean("IsWeatherEnabled", true));
        rowsDoNothing(R.id.selectTemperatureFormatContainer, R.id.selectUpdateIntervalContainer,
                R.id.selectLocationContainer, R.id.selectWeatherFontLayout, R.id.selectWeatherColorLayout);
    }
}
