package com.cydaren.digiclockyweatherwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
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
    public void settingsScreenShowsSixTabsAndWidgetPreview()
    {
        TestSupport.placeWidget();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        TestSupport.waitFor(() -> activity.findViewById(R.id.loadingContainerR).getVisibility() == View.GONE
                && ((ImageView) activity.findViewById(R.id.widget_preview_background)).getDrawable() instanceof BitmapDrawable);

        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(6, pager.getAdapter().getCount());
        assertEquals("ALARM", pager.getAdapter().getPageTitle(0));
        assertEquals("WEATHER", pager.getAdapter().getPageTitle(5));
        assertEquals(2, pager.getCurrentItem());
        assertNotNull(((BitmapDrawable) ((ImageView) activity.findViewById(R.id.widget_preview_background)).getDrawable()).getBitmap());
    }
}
