/*
 * One test of the settings screen. With a widget placed and CurrentTab stored as 4, it checks the
 * six tab titles in order and that the pager opens on the stored tab. It also checks that pausing
 * writes the tab currently shown back to CurrentTab.
 */
package com.cydaren.digiclockyweatherwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.cydaren.digiclockyweatherwidget.helpers.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    @Test
    public void settingsScreenShowsSixTabsTheWidgetPreviewAndTheTabLastLeft()
    {
        TestSupport.placeWidget();
        TestSupport.prefs().edit().putInt("CurrentTab", 4).apply();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // The second condition waits until the widget preview holds a drawn bitmap, not just until
        // the overlay hides.
        TestSupport.waitFor(() -> activity.findViewById(R.id.loadingContainerR).getVisibility() == View.GONE
                && ((ImageView) activity.findViewById(R.id.widget_preview_background)).getDrawable() instanceof BitmapDrawable);

        ViewPager pager = activity.findViewById(R.id.pager);
        String[] titles = {"ALARM", "LAYOUTS", "BACKGROUNDS", "TIME", "DATE", "WEATHER"};
        assertEquals(titles.length, pager.getAdapter().getCount());
        for (int i = 0; i < titles.length; i++)
            assertEquals(titles[i], pager.getAdapter().getPageTitle(i));
        // Index 4 is DATE, the tab stored before the activity was built.
        assertEquals(4, pager.getCurrentItem());
        assertEquals(activity.getString(R.string.set_all_string), ((Button) activity.findViewById(R.id.setAllBtn)).getText().toString());

        // The tab left is opened next time.
        pager.setCurrentItem(1);
        controller.pause();
        // If pause wrote nothing, the stored 4 would still be read; the default 2 could only show
        // if the key were removed.
        assertEquals(1, TestSupport.prefs().getInt("CurrentTab", 2));
    }
}
