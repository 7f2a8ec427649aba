/*
 * Shows a paged set of manufacturer-specific explanation tabs with a title sized to the screen
 * width, and hosts ad views driven by CMSMain. The activity passes itself to CMSMain as the
 * callback listener in onResume and forwards pause and back-press events to it. CMSMain's
 * callbacks place or hide a banner and a sticky view and close the screen after the exit
 * interstitial when cmsShouldExit is set. When CMSMain calls hideLoading, the loading overlay is
 * removed and the user is warned if no home-screen widget of this app has been placed.
 */
package com.cydaren.digiclockyweatherwidget;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydaren.digiclockyweatherwidget.customComponents.ExplanationsSectionsPagerAdapter;
import com.cydaren.digiclockyweatherwidget.customComponents.GfxCreator;
import com.cydaren.digiclockyweatherwidget.helpers.LoadingHelper;
import com.kovacnicaCmsLibrary.CMSMain;

import java.util.Date;

public class ExplanationActivity extends Activity implements CMSMain.CMSMainInterface
{
	ExplanationsSectionsPagerAdapter mExplanationsSectionsPagerAdapter;
	ViewPager mViewPager;
	LoadingHelper mLoadingHelper;
	/**
	 * This is read only when the exit interstitial closes, where finish runs only if it is true.
	 */
	boolean cmsShouldExit = false;
	public ExplanationsSectionsPagerAdapter getSectionsPagerAdapter()
	{
	    return mExplanationsSectionsPagerAdapter;	
	}
	
	public static final String LOG_TAG = "ExplanationActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_explanation);
		
		// This is created here, before onResume registers the CMS listener, since hideLoading uses
		// it.
		mLoadingHelper = new LoadingHelper((RelativeLayout)findViewById(R.id.loadingContainerR), (ProgressBar)findViewById(R.id.progressBarLoading));
		
		adjustTitleSize();
		updateTabs();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		CMSMain.resume(this, this);
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
	    CMSMain.pause(this);
	}
	
	public void onBackPressed()
	{
		// CMSMain gets the first chance to consume the back press; the activity closes only if it
		// does not.
		boolean cmsHandled = CMSMain.onBackPressed();
		if (!cmsHandled)
			super.onBackPressed();
	}
	
	private void adjustTitleSize()
	{
		TextView titleTv = (TextView)findViewById(R.id.title_explanations);
		String text = titleTv.getText().toString();
			
	    Paint textPaint = titleTv.getPaint();	
	    // The screen width is given both as the width the text must fit and as the upper bound of
	    // the search.
	    int newFontSize = GfxCreator.findMaxFontSizeToFitWidth(text, GfxCreator.screenWidth, GfxCreator.screenWidth, textPaint);
	    	
		// The size found is divided by GfxCreator.scale before setTextSize, which reads its
		// argument in sp.
		titleTv.setTextSize(newFontSize / GfxCreator.scale);
	}
	
	private void updateTabs()
	{
		mExplanationsSectionsPagerAdapter = new ExplanationsSectionsPagerAdapter(getFragmentManager(), this);
		mViewPager = (ViewPager) findViewById(R.id.pagerExp);
		mViewPager.setAdapter(mExplanationsSectionsPagerAdapter);
		
		PagerTabStrip tabs = (PagerTabStrip) findViewById(R.id.pager_title_strip_exp);
		tabs.setTabIndicatorColor(getResources().getColor(R.color.tab_indicator_color));
		tabs.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		// Tab titles other than the current one are drawn at half opacity.
		tabs.setNonPrimaryAlpha(0.5f);
        
		// The starting page depends on the manufacturer.
		if (android.os.Build.MANUFACTURER.equalsIgnoreCase("htc"))
			mViewPager.setCurrentItem(ExplanationsSectionsPagerAdapter.TAB_POSITION_HTC);
		else if (android.os.Build.MANUFACTURER.equalsIgnoreCase("huawei"))
	        mViewPager.setCurrentItem(ExplanationsSectionsPagerAdapter.TAB_POSITION_HUAWEI);
		else if (android.os.Build.MANUFACTURER.equalsIgnoreCase("sony"))
	        mViewPager.setCurrentItem(ExplanationsSectionsPagerAdapter.TAB_POSITION_SONY);
		else
			mViewPager.setCurrentItem(ExplanationsSectionsPagerAdapter.TAB_POSITION_SAMSUNG);
		
		findViewById(R.id.exit_explanations).setOnClickListener(new View.OnClickListener(){
			      @Override
			      public void onClick(View v)
			      {
			    	  ExplanationActivity.this.finish();
			      }
		});
	}

	private void showNoWidgetAlert()
	{
		ComponentName thisWidget = new ComponentName(this, DigiClockWeatherWidgetProvider.class);
	    AppWidgetManager manager = AppWidgetManager.getInstance(this);
	    int[] widgetIDs = manager.getAppWidgetIds(thisWidget);
	       
		// The alert appears only when no widget from DigiClockWeatherWidgetProvider is on the home
		// screen.
		if (widgetIDs.length < 1)
		{
			// The dialog can't be cancelled, so the user must tap its only button, which just
			// closes it.
			new AlertDialog.Builder(this).setTitle(getString(R.string.alert_title_notice)).setMessage(getString(R.string.alert_message_add_widget)).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener(){
			      @Override
			      public void onClick(DialogInterface dialog, int which)
			      {
			      }
			 }).setCancelable(false).setIcon(R.drawable.ic_launcher).show();
		}
	}
	
	//***************************** CMS INTERFACE ******************************
	@Override
	public void onCMSReady(boolean success)
	{
	}
		
	@Override
	public void bannerAvaiableForActionID(String actionId)
	{
		// The actionId is ignored and the banner is always requested by the bannerId resource; a
		// null result leaves the container as it was.
		ViewGroup bannerAd = CMSMain.bannerViewForActionID(this, getString(R.string.bannerId));
		if (bannerAd!= null)
		{
			RelativeLayout bannerR = (RelativeLayout) findViewById(R.id.bannerR);
			// Old content is cleared first so repeated callbacks don't stack banners.
			bannerR.removeAllViews();
		    bannerR.addView(bannerAd);
		    bannerR.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void bannerUnavaibleForActionID(String actionId)
	{
		// GONE also frees the space the banner held in the layout.
		findViewById(R.id.bannerR).setVisibility(View.GONE);
	}

	@Override
	public void fullScreenADdisplayedForActionID(String actionId)
	{
	}
	
	@Override
	public void fullScreenADclosedForActionID(String actionId)
	{
		if (actionId.equalsIgnoreCase(getString(R.string.appExitInterstitialId)))
		{
			if (cmsShouldExit)
				finish();
		}
	}
	
	@Override
	public void stickeeAvaiableForActionID(String actionId)
	{
		try
		{
	    	// A failure is logged at info level and ignored, so it can't crash the activity.
	    	CMSMain.showStickeeForActionID(this, getString(R.string.stickeezId));
		}
		catch (Exception e)
		{
    		Log.i(LOG_TAG, "Pukao poziv za stickeez!");
		}
	}
	
	@Override
	public void stickeeViewAvaiableForActionID(String actionId)
	{
		RelativeLayout stickyR = (RelativeLayout) findViewById(R.id.stickyR);
		// The view is placed only if this layout has a sticky container.
		if (stickyR != null)
		{
			ViewGroup stickyView = CMSMain.stickyViewForActionID(this, getString(R.string.stickeezId));
			if (stickyView!= null)
			{
				// The sticky view is a square one fifth of the shorter screen side, e.g. 216 px on
				// a 1080×1920 screen.
				int stickySize = Math.min(GfxCreator.screenWidth, GfxCreator.screenHeight) / 5;
				stickyView.setLayoutParams(new RelativeLayout.LayoutParams(stickySize, stickySize));
	
				stickyR.removeAllViews();
				stickyR.addView(stickyView);
			}
		}
	}
	
	@Override
	public void nativeAvaiableForActionID(String actionId)
	{
	}
	
	@Override
	public void onRewardForVideo()
	{
	}
	
	@Override
	public void onGetCurrentServerTime(Date currentDate)
	{
	}
	
	@Override
	public void hideLoading()
	{
		if (mLoadingHelper != null)
			mLoadingHelper.hideLoading();
		
		// Running the widget check here makes the alert appear only after the loading overlay is
		// gone.
		showNoWidgetAlert();
	}
	//***************************** CMS INTERFACE END ******************************
}
