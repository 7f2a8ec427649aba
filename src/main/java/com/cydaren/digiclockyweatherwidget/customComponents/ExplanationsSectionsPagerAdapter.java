/*
 * Supplies a view pager with five explanation pages for tab positions 0 to 4, each an Explanation
 * fragment told which layout resource to show. The constructor builds all five fragments up front
 * and keeps them in public fields. getItem maps a position to one of those fields, and
 * getPageTitle maps the same position to a string resource through the stored context, so the
 * shared position constants keep pages and titles aligned.
 */
package com.cydaren.digiclockyweatherwidget.customComponents;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.support.v13.app.FragmentPagerAdapter;

import com.cydaren.digiclockyweatherwidget.R;
import com.cydaren.digiclockyweatherwidget.fragments.Explanation;

public class ExplanationsSectionsPagerAdapter extends FragmentPagerAdapter 
{
    /**
     * Returned by getCount, so the pager only asks for positions 0 to 4, the range both switch
     * statements cover.
     */
    static final int NUM_OF_TABS = 5;
    
    Context mContext;
    
    public Explanation samsungExplanation;
    public Explanation htcExplanation;
    public Explanation sonyExplanation;
    public Explanation huaweiExplanation;
    public Explanation android23Explanation;
    
    /**
     * Shared by getItem and getPageTitle; changing a value in one place without the other pairs a
     * page with the wrong title.
     */
    public static final int TAB_POSITION_SAMSUNG = 0, TAB_POSITION_HTC = 1, 
            TAB_POSITION_SONY = 2, TAB_POSITION_HUAWEI = 3, TAB_POSITION_ANDROID_2_3 = 4;

    public ExplanationsSectionsPagerAdapter(FragmentManager fm, Context context)
    {
        super(fm);
        mContext = context;
        
        // Each fragment is created once and given its layoutId before the pager can request it, so
        // getItem returns the same instance for a position every time.
        samsungExplanation = new Explanation();
        samsungExplanation.layoutId = R.layout.fragment_exp_samsung;
        
        htcExplanation = new Explanation();
        htcExplanation.layoutId = R.layout.fragment_exp_htc;
        
        sonyExplanation = new Explanation();
        sonyExplanation.layoutId = R.layout.fragment_exp_sony;
        
        huaweiExplanation = new Explanation();
        huaweiExplanation.layoutId = R.layout.fragment_exp_huawei;
        
        android23Explanation = new Explanation();
        android23Explanation.layoutId = R.layout.fragment_exp_android_2_3;        
    }

    @Override
    public Fragment getItem(int position)
    {
        // Any position outside 0 to 4 falls through to default and returns null.
        Explanation target = null;
        switch(position)
        {
            case TAB_POSITION_SAMSUNG:
                target = samsungExplanation;
                break;
                
            case TAB_POSITION_HTC:
                target = htcExplanation;
                break;
                
            case TAB_POSITION_SONY:
                target = sonyExplanation;
                break;
                
            case TAB_POSITION_HUAWEI:
                target = huaweiExplanation;
                break;
                
            case TAB_POSITION_ANDROID_2_3:
                target = android23Explanation;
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
        // mContext must be non-null here; an unknown position yields a null title.
        String title = null;
        switch (position)
        {
            case TAB_POSITION_SAMSUNG:
                title = mContext.getString(R.string.title_expanation_1);
                break;
                
            case TAB_POSITION_HTC:
                title = mContext.getString(R.string.title_expanation_2);
                break;
                
            case TAB_POSITION_SONY:
                title = mContext.getString(R.string.title_expanation_3);
                break;
                
            case TAB_POSITION_HUAWEI:
                title = mContext.getString(R.string.title_expanation_4);
                break;
                
            case TAB_POSITION_ANDROID_2_3:
                title = mContext.getString(R.string.title_expanation_5);
                break;
               
            default:
                break;
        }
        
        return title;
    }
}
