/*
 * Drives the location dialog on MainActivity's weather tab against a local weather server. Typing
 * a query must list matching places; a pick must save the id, name, cached search and My Locations
 * entry, then fetch the temperature, and saved places must come back most recent first. The same
 * list must show the no-results, unavailable and no-network notices, and a finished search refresh
 * is retried only while the dialog is open. open, pick and texts work on the shared activity
 * field, and tearDown resets static flags that would otherwise carry into the next test.
 */
package com.cydaren.digiclockyweatherwidget.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cydaren.digiclockyweatherwidget.MainActivity;
import com.cydaren.digiclockyweatherwidget.R;
import com.cydaren.digiclockyweatherwidget.helpers.TestSupport;
import com.cydaren.digiclockyweatherwidget.helpers.WeatherHttpClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocationDialogTest
{
    private final SharedPreferences prefs = TestSupport.prefs();
    private MainActivity activity;

    @After
    public void tearDown()
    {
        // Static fields outlive a test in the same JVM, so the one-dialog flag and the cached
        // server check are reset here.
        TimeSettingsSectionFragment.oneDialogActive = false;
        WeatherHttpClient.lastServerAvailabilityCheckTime = 0;
    }

    /** J11: search, pick, My Locations most recent first, and the no-results / unavailable / no-network notices. */
    @Test
    public void searchPickAndMyLocations()
    {
        TestSupport.startWeatherServer();
        TestSupport.placeWidget();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The tabs are used only after the loading view has gone.
        TestSupport.waitFor(() -> activity.findViewById(R.id.loadingContainerR).getVisibility() == View.GONE);
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(5, false);
        // The page change is posted to the main looper, so it is drained before the tab's views
        // are clicked.
        shadowOf(Looper.getMainLooper()).idle();

        pick("Lon", Arrays.asList("London, GB", "London, CA"), "London, GB");
        // The "Lon" search is cached under a key built from the typed text, holding both result
        // ids joined by a comma in listed order.
        assertEquals("2643743,6058560", prefs.getString("SEARCH_STRING_Lon", null));
        assertEquals(2643743, prefs.getInt("LocationID", -1));
        assertEquals("London, GB", prefs.getString("LocationName", null));
        assertTrue(prefs.getString("MyLocationsIdsList", "").startsWith("2643743"));
        assertEquals("London, GB", ((TextView) activity.findViewById(R.id.selectedLocation)).getText().toString());
        // The temperature download runs in the background after the pick, so the stored string is
        // polled for.
        TestSupport.waitFor(() -> "10°C".equals(prefs.getString("TemperatureValueString", null)));

        pick("Bel", Arrays.asList("Belgrade, RS"), "Belgrade, RS");
        TestSupport.waitFor(() -> "27°C".equals(prefs.getString("TemperatureValueString", null)));

        AlertDialog dialog = open();
        ViewGroup list = dialog.findViewById(R.id.locationListContainer);
        // Belgrade was picked after London, so it comes first in My Locations.
        assertEquals(Arrays.asList("Belgrade, RS", "London, GB"), texts(list));

        EditText edit = dialog.findViewById(R.id.locationEditText);
        edit.setText("Zzz");
        // A query with no matches leaves a single notice row.
        TestSupport.waitFor(() -> texts(list).equals(Arrays.asList("--- No results ---")));
        View noResults = list.getChildAt(0);
        // Advancing the main looper one second would run any delayed retry; the row staying the
        // same object shows no new search was posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertSame(noResults, list.getChildAt(0));   // a search that found nothing is not asked again

        // The server check is cached: a failed check within 20 s says the server is down.
        WeatherHttpClient.isServerAvailable = false;
        // A check time far ahead of the clock makes the cached false result count as fresh, so it
        // is used without asking the server; tearDown clears it.
        WeatherHttpClient.lastServerAvailabilityCheckTime = Long.MAX_VALUE / 2;
        // The text is cleared and typed again so the search runs once more.
        edit.setText("");
        edit.setText("Zzz");
        // No wait is needed: the unavailable notice must appear straight after typing.
        assertEquals(Arrays.asList("- Weather unavailable -"), texts(list));

        // Removing the active network must make the next search show the no-network notice at
        // once.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        edit.setText("Par");
        assertEquals(Arrays.asList("--- No network ---"), texts(list));

        // A search that brought nothing back is waited for only while the dialog is open.
        WeatherHttpClient.isServerAvailable = true;
        // The end of a search refresh is delivered by hand, with the operation preference set to 2
        // and the server marked available again.
        prefs.edit().putInt("WeatherOperation", 2).apply();
        activity.OnRefreshFinish(activity);
        View waiting = list.getChildAt(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // While the dialog is open, the list is rebuilt within a second, so the row is a new
        // object.
        assertNotSame(waiting, list.getChildAt(0));
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        waiting = list.getChildAt(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Once the dialog is dismissed, the same one-second advance must leave the row untouched.
        assertSame(waiting, list.getChildAt(0));
    }

    private AlertDialog open()
    {
        activity.findViewById(R.id.selectLocationContainer).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The click handler shows the dialog; Robolectric keeps the latest AlertDialog shown so it
        // can be returned.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Types the text in a newly opened dialog, waits for the expected results, clicks one. */
    private void pick(String typed, List<String> expected, String choice)
    {
        AlertDialog dialog = open();
        ViewGroup list = dialog.findViewById(R.id.locationListContainer);
        ((EditText) dialog.findViewById(R.id.locationEditText)).setText(typed);
        // Results arrive from a background search, so the list is polled until its labels equal
        // the expected names in order.
        TestSupport.waitFor(() -> texts(list).equals(expected));
        // The choice's index in expected is used as the child index, so expected must list every
        // row in display order.
        list.getChildAt(expected.indexOf(choice)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> texts(ViewGroup list)
    {
        List<String> texts = new ArrayList<>();
        // Only TextView children are read, so the result holds the visible labels in child order.
        for (int i = 0; i < list.getChildCount(); i++)
            if (list.getChildAt(i) instanceof TextView)
                texts.add(((TextView) list.getChildAt(i)).getText().toString());
        return texts;
    }
}
