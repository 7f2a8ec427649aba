/*
 * Feeds a six-tab view pager with the app's settings screens: alarm, layouts, background, time,
 * date and weather fragments in that order. All six fragments are created in the constructor and
 * kept in public fields, so other code can reach each screen directly through the adapter. getItem
 * and getPageTitle both switch on the literal positions 0 to 5, and getCount caps the pager at
 * that range, so the three must be kept in step when a tab is added or reordered.
 */
package com.cydaren.digiclockyweatherwidget.customComponents;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.support.v13.app.FragmentPagerAdapter;

import com.cydaren.digiclockyweatherwidget.R;
import com.cydaren.digiclockyweatherwidget.fragments.AlarmSectionFragment;
import com.cydaren.digiclockyweatherwidget.fragments.BgSettingsSectionFragment;
import com.cydaren.digiclockyweatherwidget.fragments.DateSettingsSectionFragment;
import com.cydaren.digiclockyweatherwidget.fragments.LayoutsSectionFragment;
import com.cydaren.digiclockyweatherwidget.fragments.TimeSettingsSectionFragment;
import com.cydaren.digiclockyweatherwidget.fragments.WeatherSettingsSectionFragment;

import java.util.Locale;

public class SectionsPagerAdapter extends FragmentPagerAdapter 
{
    /**
     * Must equal the highest case in getItem and getPageTitle plus one; a larger value would make
     * getItem return null for the extra positions.
     */
    static final int NUM_OF_TABS = 6;
    
    Context mContext;
    
    public AlarmSectionFragment alarmSectionFragment;
    public LayoutsSectionFragment layoutsSectionFragment;
    public BgSettingsSectionFragment bgSettingsSectionFragment;
    public TimeSettingsSectionFragment timeSettingsSectionFragment;
    public DateSettingsSectionFragment dateSettingsSectionFragment;
    public WeatherSettingsSectionFragment weatherSettingsSectionFragment;

    /**
     * Fragments are built eagerly here; getItem never creates one, it only returns the stored
     * instance for a position.
     */
    public SectionsPagerAdapter(FragmentManager fm, Context context)
    {
        super(fm);
        mContext = context;
        
        alarmSectionFragment = new AlarmSectionFragment();
        layoutsSectionFragment = new LayoutsSectionFragment();
        bgSettingsSectionFragment = new BgSettingsSectionFragment();
        timeSettingsSectionFragment = new TimeSettingsSectionFragment();
        dateSettingsSectionFragment = new DateSettingsSectionFragment();
        weatherSettingsSectionFragment = new WeatherSettingsSectionFragment();
    }

    @Override
    public Fragment getItem(int position)
    {
        // Positions 0 to 5 map to the fields in constructor order; anything else returns null.
        Fragment target = null;
        switch(position)
        {
            case 0:
                target = alarmSectionFragment;
                break;
                
            case 1:
                target = layoutsSectionFragment;
                break;
                
            case 2:
                target = bgSettingsSectionFragment;
                break;
                
            case 3:
                target = timeSettingsSectionFragment;
                break;
                
            case 4:
                target = dateSettingsSectionFragment;
                break;
                
            case 5:
                target = weatherSettingsSectionFragment;
                break; 
               
            default:
                break;
        }
        
        return target;
    }

    @Override
    public int getCount()
    {
        return NUM_OF_TABS;
    }
    
    @Override
    public CharSequence getPageTitle(int position)
    {
        // Upper-casing uses the device's default locale, so locale-specific case rules apply; for
        // example a resource string "time" is shown as "TIME".
        Locale l = Locale.getDefault();
        String title = null;
        switch (position)
        {
            case 0:
                // Each title is read through mContext at call time, so it follows the current
                // resource configuration.
                title = mContext.getString(R.string.title_section1).toUpperCase(l);
                break;
                
            case 1:
                title = mContext.getString(R.string.title_section2).toUpperCase(l);
                break;
                
            case 2:
                title = mContext.getString(R.string.title_section3).toUpperCase(l);
                break;
                
            case 3:
                title = mContext.getString(R.string.title_section4).toUpperCase(l);
                break;
                
            case 4:
                title = mContext.getString(R.string.title_section5).toUpperCase(l);
                break;
                
            case 5:
                title = mContext.getString(R.string.title_section6).toUpperCase(l);
                break; 
               
            default:
                break;
        }
        
        return title;
    }
}
