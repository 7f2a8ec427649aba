/*
 * Robolectric tests of how native ads held by CMSMain are spread over the settings tabs. Each test
 * places a widget, builds MainActivity and waits until its loading overlay is gone. The @After
 * hook clears the statically held ad list, so the next test starts with no ads.
 */
package com.cydaren.digiclockyweatherwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.cydaren.digiclockyweatherwidget.customComponents.SectionsPagerAdapter;
import com.cydaren.digiclockyweatherwidget.helpers.TestSupport;
import com.kovacnicaCmsLibrary.CMSMain;
import com.kovacnicaCmsLibrary.models.CMSAd;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class AdsTest
{
    @After
    public void noMoreAds()
    {
        // The list is static, so without this the ads from one test would reach the next.
        CMSMain.setNativeAds(null);
    }

    @Test
    public void nativeAdsFillEveryTabsSlots()
    {
        ArrayList<CMSAd> ads = new ArrayList<>();
        // Twelve ads is more than the 1 + 4 + 1 + 2 + 3 = 11 slots checked below, so every tab can
        // fill all its slots.
        for (int i = 0; i < 12; i++)
            ads.add(new CMSAd("Ad " + i, "Get", "", ""));
        CMSMain.setNativeAds(ads);
        MainActivity activity = start();
        SectionsPagerAdapter tabs = activity.getSectionsPagerAdapter();

        // Each tab takes ads up to its slots, in tab order.
        assertEquals(1, tabs.layoutsSectionFragment.nativeAds.size());
        assertEquals(4, tabs.bgSettingsSectionFragment.nativeAds.size());
        assertEquals(1, tabs.timeSettingsSectionFragment.nativeAds.size());
        assertEquals(2, tabs.dateSettingsSectionFragment.nativeAds.size());
        assertEquals(3, tabs.weatherSettingsSectionFragment.nativeAds.size());
        // The first tab's single slot takes the first ad, "Ad 0".
        assertEquals("Ad 0", ((TextView) activity.findViewById(R.id.txtNativeAdTitle)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.nativeAdContainer).getVisibility());

        // Backgrounds: two skins, then an ad.
        TableLayout skins = activity.findViewById(R.id.skinsTable);
        // Skin cells are tagged with their numbers. The second row's first cell shows "Ad 1", the
        // first ad after the layouts tab's one, and its next cell is skin 3.
        TableRow secondRow = (TableRow) skins.getChildAt(1);
        assertEquals("Ad 1", ((TextView) secondRow.getChildAt(0).findViewById(R.id.nativeTitle1T)).getText().toString());
        assertEquals(3, secondRow.getChildAt(1).getTag());

        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(5);
        // Index 5 is WEATHER in the tab order MainActivityTest checks. The wait lets that page's
        // views be created before the check.
        TestSupport.waitFor(() -> activity.findViewById(R.id.nativeAd3) != null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.nativeAd3).getVisibility());
    }

    @Test
    public void withoutAdsTheSlotsAndBannerStayHiddenAndBackExits()
    {
        MainActivity activity = start();
        // With no ads, the ad container and the banner stay GONE and the skins grid is expected to
        // have exactly five rows.
        assertEquals(View.GONE, activity.findViewById(R.id.nativeAdContainer).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.bannerR).getVisibility());
        assertEquals(5, ((TableLayout) activity.findViewById(R.id.skinsTable)).getChildCount());

        // Back on the settings screen finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    static MainActivity start()
    {
        // The widget is placed first because, without one, MainActivity hands off to
        // ExplanationActivity and finishes, as ExplanationActivityTest shows.
        TestSupport.placeWidget();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.waitFor(() -> activity.findViewById(R.id.loadingContainerR).getVisibility() == View.GONE);
        return activity;
    }
}
