package com.cydaren.digiclockyweatherwidget.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.TableLayout;

import com.cydaren.digiclockyweatherwidget.MainActivity;
import com.cydaren.digiclockyweatherwidget.helpers.TestSupport;
import com.kovacnicaCmsLibrary.models.CMSAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BgSettingsSectionFragmentTest
{
    @Test
    public void adsLeftAfterTheLastSkinDoNotHoldTheGridOpen() throws InterruptedException
    {
        TestSupport.placeWidget();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        BgSettingsSectionFragment grid = a.getSectionsPagerAdapter().bgSettingsSectionFragment;
        // Four skins and two ads, in a table off the window so that a grid that never ends can be
        // built on another thread.
        grid.skinsTable = new TableLayout(a);
        grid.exampleLayout = new View[] {new View(a), new View(a), new View(a), new View(a)};
        grid.nativeAdMainContainer = new View[] {new View(a), new View(a)};
        grid.nativeAds.clear();
        grid.nativeAds.add(new CMSAd("Ad 0", "Get", "", ""));
        grid.nativeAds.add(new CMSAd("Ad 1", "Get", "", ""));

        Thread build = new Thread(grid::updateSkinsTable);
        build.setDaemon(true);
        build.start();
        build.join(5000);
        assertFalse(build.isAlive());
        // [s1,s2] [ad,s3] [s4,blank]: the second ad has no skin after it.
        assertEquals(3, grid.skinsTable.getChildCount());
    }
}
