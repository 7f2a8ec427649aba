/*
 * Hosts the app's settings screen: a ViewPager of section fragments, a live preview of the widget
 * background, and ad slots driven by the CMS library. onCreate checks for placed widgets, sending
 * the user to an explanation screen and finishing when there are none. It then refreshes outdated
 * weather, builds the tabs, and starts the CMS and the image loader. The static instance field is
 * set only between onResume and onPause, so other code can reach the activity only while it is in
 * the foreground. CMS callbacks fill the banner, sticky and native slots, and leaving goes through
 * an exit interstitial guarded by cmsShouldExit.
 */
package com.cydaren.digiclockyweatherwidget;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.cydaren.digiclockyweatherwidget.customComponents.FillableWithNativeAds;
import com.cydaren.digiclockyweatherwidget.customComponents.GfxCreator;
import com.cydaren.digiclockyweatherwidget.customComponents.SectionsPagerAdapter;
import com.cydaren.digiclockyweatherwidget.helpers.LoadingHelper;
import com.cydaren.digiclockyweatherwidget.helpers.WeatherAsyncTaskHelper;
import com.cydaren.digiclockyweatherwidget.noblesse.LordOfTheSkins;
import com.facebook.ads.AdSettings;
import com.kovacnicaCmsLibrary.CMSMain;
import com.kovacnicaCmsLibrary.helpers.CMSHelperFunctions;
import com.kovacnicaCmsLibrary.models.CMSAd;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.Date;

public class MainActivity extends Activity implements View.OnClickListener, WeatherAsyncTaskHelper.RefreshInterface,
		CMSMain.CMSMainInterface {

    public static final String LOG_TAG= "MainActivity";
	/**
	 * Non-null only while the activity is resumed: onResume sets it and onPause clears it.
	 */
	public static MainActivity instance;
	SharedPreferences prefs;
	SharedPreferences.Editor editor;
	SectionsPagerAdapter mSectionsPagerAdapter;
	ViewPager mViewPager;
	ImageView widgetPreviewBackground; //Background for WidgetPreview fragment
	ImageLoader imageLoader;
	/**
	 * Together with the next flag this merges preview rebuilds. A request made while a build runs
	 * only sets shouldStartAgainWidgetPreviewUpdate, and onPostExecute then starts one more build.
	 */
	boolean alreadyRunningWidgetPreviewUpdate = false;
	boolean shouldStartAgainWidgetPreviewUpdate = false;
	boolean areAddedWidgets=false;
	
    /**
     * Set when the user chooses to leave. onBackPressed and the interstitial-closed callback call
     * finish only once this is true.
     */
    boolean cmsShouldExit=false;
    
    /**
     * Native ads fetched from the CMS, and the index of the next one to hand out;
     * nativeAvaiableForActionID resets the index for each delivery.
     */
    ArrayList <CMSAd> nativeAds;
    int nativeAdCounter;
    boolean isAnyNativeAdNeeded;
    LoadingHelper mLoadingHelper;
    boolean mayFireAppStartInterstitial=true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

        //Check if user just added new widget
        ComponentName widgetComponent = new ComponentName(this, DigiClockWeatherWidgetProvider.class);
        // getAppWidgetIds gives an empty array when no widget of this provider is placed, which
        // sends the user to ExplanationActivity.
        int[] widgetIds = AppWidgetManager.getInstance(this).getAppWidgetIds(widgetComponent);
        if (widgetIds.length < 1)
        {
            areAddedWidgets=false;
            Intent explanationIntent = new Intent(this, ExplanationActivity.class);
            startActivity(explanationIntent);
        }
        else
            areAddedWidgets=true;
		// updateTabs builds the tab fragments anew and picks the tab from prefs, so none is
		// restored: a restored tab would not be the adapter's, and would be created before
		// onResume sets instance.
		super.onCreate(null);

		setContentView(R.layout.activity_main_fragments);

		// finish only schedules the close; the rest of onCreate still runs, so prefs and
		// mViewPager are set before onPause uses them.
		if(!areAddedWidgets)
			finish();

        //Update skins data of old users
        LordOfTheSkins skinsLord = LordOfTheSkins.getInstance(this);
        skinsLord.updateOldUsersData(this);

		//Init gfxCreator
		GfxCreator.init(this);

        // Must be assigned before activateNotifications and updateTabs, which both read prefs.
        prefs = getSharedPreferences("AppPrefs", Context.MODE_PRIVATE);

		//refresh weather if a location is set and the data is outdated
		if (prefs.getInt("LocationID", -1) > 0) 
		{
			// A stored LocationID above zero means a location was chosen; the default of -1 means
			// none was ever stored.
			if (DigiClockWeatherWidgetProvider.UpdateService.isWeatherUpdateNeeded(this))
			{
				// The activity is passed both as the context and as the RefreshInterface whose
				// OnRefreshFinish handles the result; no reference to the helper is kept.
				new WeatherAsyncTaskHelper(this, this);
			}
		} 
				
		//Activate notifications only on first time run!
		activateNotifications();

		updateTabs();
		// The preview ImageView belongs to a fragment and may not be attached yet, so this method
		// tolerates a null view and still builds the bitmap.
		updateWidgetPreviewBackground();

        mLoadingHelper = new LoadingHelper((RelativeLayout)findViewById(R.id.loadingContainerR),
                (ProgressBar)
                        findViewById(R.id.progressBarLoading));

        //Test devices for ads; the hex code of a device can be found in the log
        AdSettings.addTestDevice("2bef9a477e82cb8c8c4efe4d92743eaf");
        AdSettings.addTestDevice("eca12d540a2116eb962fcc28091cbef5");
        AdSettings.addTestDevice("a302a2748dcefebce1d62e1a840a4bca");
        AdSettings.addTestDevice("d139dc96b63e9869dca0112f087f1ff7");  //Lg G3, OS: 5.0.2
        AdSettings.addTestDevice("0EAB152358A5F1232120F3EFB1A0841E"); //S2 tab
        AdSettings.addTestDevice("80608fe8c3da50845a0e08546055d102");
        AdSettings.addTestDevice("39563592f187877aa63ce28e45d6117b"); //Lg Leon 4.1.1
        AdSettings.addTestDevice("359746c9dfa1876653770890d5b0570b"); //Asus ZenFone5 5.0
        AdSettings.addTestDevice("a9b19d8b7cfeec38285c70b0ea7c0cd8"); //Galaxy s2
        AdSettings.addTestDevice("2533c0c3f1719e933dd045fe816b66ed"); //Samsung S7 5.1.1

        //Check if this app is from GooglePlay
        if(getString(R.string.fbStartInterEmbed).equalsIgnoreCase("0")&&!CMSHelperFunctions.checkFromGooglePlay(this))
        {
            Toast.makeText(this, Html.fromHtml("<big><b>CMS START INTERSTITIAL WARNING!</b></big><br /><br /> Niste uneli broj za fbStartInterEmbed koji se nalazi u strings.xml ili dontranslate.xml !!!"), Toast.LENGTH_LONG).show();

        }

        try{
            // The first argument is true when the CMSfromServer string equals YES, ignoring case.
            // Any exception is only logged, and the activity carries on.
            CMSMain.startCMS(this.getString(R.string.CMSfromServer).equalsIgnoreCase("YES"),this.getString(R.string.fbStartInterEmbed));
        }
        catch (Exception e)
        {
            Log.i(LOG_TAG, "Pukao pri startCMS()!");
        }
		
		//prepare ImageLoader
	    DisplayImageOptions options = new DisplayImageOptions.Builder()
	    .cacheOnDisc()
	    .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
	    .bitmapConfig(Bitmap.Config.RGB_565)
        .build();

	    ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(this)
	        .defaultDisplayImageOptions(options)
	        .memoryCache(new WeakMemoryCache());

	    ImageLoaderConfiguration config = builder.build();
	    imageLoader = ImageLoader.getInstance();
	    imageLoader.init(config);

    }

	@Override
	protected void onResume() {
		super.onResume();
		
		// Set here rather than in onCreate, so other code sees the activity only while it is in
		// the foreground.
		instance = this;
        CMSMain.resume(this, this);

        //make sure that activity is full screen
        hideSystemUI();
	}

	
	@Override
	protected void onPause() {
		super.onPause();
		
		instance = null;
        mayFireAppStartInterstitial=false;
        CMSMain.pause(this);


        // Saves the current tab so the next updateTabs opens on it.
        DigiClockWeatherWidgetProvider.updateMyWidgets(this);
		int currTab = mViewPager.getCurrentItem();
		prefs.edit().putInt("CurrentTab", currTab).apply();
	}

	/*Refresh is done*/
	@Override
	public void OnRefreshFinish(Context context)
	{
		// A WeatherOperation of 2 refreshes the location list in the weather settings fragment.
		// Any other value, including the default 1, rebuilds the widget preview instead.
		if (prefs.getInt("WeatherOperation", 1) == 2)
		{
			mSectionsPagerAdapter.weatherSettingsSectionFragment.updateLocationList();
		}
		else
		{
			updateWidgetPreviewBackground();
		}
	}
	
	
	public void showNewDailySkinAvailableDialog() 
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
        .setTitle(R.string.alert_title_notice)
        .setMessage(R.string.alert_text_new_skin_unlocked)
        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() 
        {
			@Override
            public void onClick(DialogInterface dialog, int id) 
            {
				// Full screen is applied again once the user taps OK.
				hideSystemUI();
          }
        });
        
        AlertDialog dialog = builder.create();
        dialog.show();
	}

	public SectionsPagerAdapter getSectionsPagerAdapter()
	{
		return mSectionsPagerAdapter;
	}
	
	private void updateTabs()
	{
		// Create the adapter that will return a fragment for each section of the app.
		mSectionsPagerAdapter = new SectionsPagerAdapter(getFragmentManager(), this);

		// Set up the ViewPager with the sections adapter.
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mSectionsPagerAdapter);

        PagerTabStrip tabs = (PagerTabStrip) findViewById(R.id.pager_title_strip);

		// add tab indicator color (line under current tab)
		tabs.setTabIndicatorColor(getResources().getColor(R.color.tab_indicator_color));
        tabs.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
		tabs.setNonPrimaryAlpha(0.5F);
		
		// Falls back to tab 2 when nothing is saved. Example: onPause stores 3, the next
		// updateTabs opens tab 3 and writes 2 back, so the saved tab is used only once.
		int currTab = prefs.getInt("CurrentTab", 2);
		mViewPager.setCurrentItem(currTab);
		prefs.edit().putInt("CurrentTab", 2).apply();	//reset stored tab to the default one


		// set set all button text
		if(currTab == 0)
		{
			((Button)findViewById(R.id.setAllBtn)).setText(R.string.exit_string);
		}
		else
		{
			((Button)findViewById(R.id.setAllBtn)).setText(R.string.set_all_string);
		}

		findViewById(R.id.setAllBtn).setOnClickListener(this);
	}
	
    private void activateNotifications()
    {
        //Start notifications only for first start of app! 
        if (prefs.getBoolean("FirstTimeRun", true))
        {
            AlarmService alarm = new AlarmService(MainActivity.this);
            alarm.startAlarm();
            prefs.edit().putBoolean("FirstTimeRun", false).apply();
        }
    }
	  
	public void updateWidgetPreviewBackground()
	{
		// Example: two calls arrive while a build runs. Both only set the flag, and onPostExecute
		// starts exactly one further build.
		if(alreadyRunningWidgetPreviewUpdate)
		{
			shouldStartAgainWidgetPreviewUpdate = true;
		}
		else
		{
			alreadyRunningWidgetPreviewUpdate = true;
			
			//first load back-up background
			widgetPreviewBackground = (ImageView) findViewById(R.id.widget_preview_background);
			
	        if (widgetPreviewBackground != null)
	        {
	        	// Shows the packaged drawable named skin plus the CurrentBackground number (skin1
	        	// by default) right away, while the composed bitmap is built off the main thread.
	        	// getIdentifier returns 0 when no such drawable exists.
	        	int id = getResources().getIdentifier("skin" + prefs.getInt("CurrentBackground", 1),  "drawable", getPackageName());
	        	widgetPreviewBackground.setImageResource(id);
	        }
	        
			findViewById(R.id.widget_preview_progressbar).setVisibility(View.VISIBLE);
			new AsyncTask <Void, Void, Bitmap>() 
			{
				@Override
				protected Bitmap doInBackground(Void... arg0) 
				{
					// Runs on a background thread; the result goes to onPostExecute on the main
					// thread.
					return updateWidgetPreviewBackgroundWork();
				}
				
				@Override
				protected void onPostExecute(Bitmap result) 
				{
			        // The field may have been looked up again by
			        // updateWidgetPreviewBackgroundWork, so it is checked again here.
			        if (widgetPreviewBackground != null)
			        {
						widgetPreviewBackground.setImageBitmap(result);
			        }
					findViewById(R.id.widget_preview_progressbar).setVisibility(View.INVISIBLE);
					// Cleared before the re-run check, so the recursive call below starts a build
					// instead of only setting the flag again.
					alreadyRunningWidgetPreviewUpdate = false;
					if (shouldStartAgainWidgetPreviewUpdate)
					{
						shouldStartAgainWidgetPreviewUpdate = false;
						updateWidgetPreviewBackground();
					}
				}
			}.execute();		
		}
	}

	
    public Bitmap updateWidgetPreviewBackgroundWork()
    { 	
			widgetPreviewBackground = (ImageView) findViewById(R.id.widget_preview_background);

			// Rebuilds and then fetches the combined background through GfxCreator, using the
			// application context rather than the activity.
			GfxCreator.recreateFinalBG(getApplicationContext());
			return GfxCreator.getFinalBG(getApplicationContext());
    }

	/*Clicked on apply button*/
	@Override
	public void onClick(View v) 
	{
		switch (v.getId())
		{
			case R.id.setAllBtn:
                // The set-all button behaves exactly like the back key.
                onBackPressed();
				break;
		}
	}

    @Override
    public void onBackPressed() {
        // A true result means the CMS handled the key itself. The activity then finishes only if
        // an exit was already requested.
        if(CMSMain.onBackPressed())
        {
            //cms fired for onBackPressed -> done
            if(cmsShouldExit)
            {
                finish();
            }

        }
        else
        {
            //try to show exit interstitial; app should close after it
            cmsShouldExit=true;
            // When no exit interstitial can be shown, the activity finishes at once. Otherwise
            // fullScreenADclosedForActionID finishes it after that ad closes.
            if(!(CMSMain.showInterstitialForActionID(this, getString(R.string.appExitInterstitialId))))
            finish();
        }

    }

    @Override
    public void onCMSReady(boolean success) {
    }

    //Banners
    @Override
    public void bannerAvaiableForActionID(String actionID) {
        // The banner is fetched for the bannerId string, not for the actionID passed in. Old
        // contents are removed so that only one banner sits in the container.
        ViewGroup bannerViewGroup = CMSMain.bannerViewForActionID(this,getString(R.string.bannerId));
        if(bannerViewGroup!=null)
        {
            RelativeLayout bannerRelativeLayout = (RelativeLayout) findViewById(R.id.bannerR);
            bannerRelativeLayout.removeAllViews();
            bannerRelativeLayout.addView(bannerViewGroup);
            bannerRelativeLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void bannerUnavaibleForActionID(String actionID) {
        //hide banner
        findViewById(R.id.bannerR).setVisibility(View.GONE);
    }
    //End of Banners(top banner)

    //Interstitials
    @Override
    public void fullScreenADdisplayedForActionID(String idVal) {
    }

    @Override
    public void fullScreenADclosedForActionID(String actionID) {
        // Only closing the exit interstitial can finish the activity, and only after onBackPressed
        // has set cmsShouldExit.
        if(actionID.equalsIgnoreCase(getString(R.string.appExitInterstitialId)))
        {
            if(cmsShouldExit)
            finish();
        }
    }
    //End of Interstitials

    //Stickeez
    @Override
    public void stickeeAvaiableForActionID(String idVal) {
        try {
            CMSMain.showStickeeForActionID(this,getString(R.string.stickeezId));
        }
        catch (Exception e)
        {
            Log.i(LOG_TAG, "Pukao poziv za stickeez!");
        }

    }

    @Override
    public void stickeeViewAvaiableForActionID(String idStr) {
        RelativeLayout stickyR = (RelativeLayout) findViewById(R.id.stickyR);
        if(stickyR!=null)
        {
            ViewGroup stickyView = CMSMain.stickyViewForActionID(this, getString(R.string.stickeezId) );
            if(stickyView!=null)
            {
                // The sticky view is a square one fifth of the shorter screen side; for example,
                // 1080 by 1920 gives 1080/5 = 216 per side.
                int smalerSize=Math.min(GfxCreator.screenWidth, GfxCreator.screenHeight);
                stickyView.setLayoutParams(new RelativeLayout.LayoutParams(smalerSize/5, smalerSize/5));
                stickyR.removeAllViews();
                stickyR.addView(stickyView);
            }
        }

    }
    //End of Stickeez

    //Native
    @Override
    public void nativeAvaiableForActionID(String idStr) {
        nativeAds= CMSMain.getNativeAdsForActionID(this,getString(R.string.nativeId));

        // A null or empty list leaves every fragment untouched and also skips noMoreAds.
        if(nativeAds==null || nativeAds.size()==0)
        {
            return;
        }
        //Find fragment that needs native ads, and fill it!!!
        nativeAdCounter=0;
        isAnyNativeAdNeeded=true;
        // Each pass offers ads to the fragments in a fixed order, and the short-circuit stops at
        // the first fragment still wanting one. The loop ends when no fragment wants more or all
        // ads are used. Example: with 3 ads and the layouts fragment wanting 2, it takes ads 0 and
        // 1 and the background fragment gets ad 2.
        while (isAnyNativeAdNeeded && nativeAdCounter<nativeAds.size())
        {
            isAnyNativeAdNeeded=false;
            fillWithNativeAd(mSectionsPagerAdapter.layoutsSectionFragment);

            isAnyNativeAdNeeded=fillWithNativeAd(mSectionsPagerAdapter.layoutsSectionFragment) || fillWithNativeAd(mSectionsPagerAdapter.bgSettingsSectionFragment)
            || fillWithNativeAd(mSectionsPagerAdapter.timeSettingsSectionFragment) || fillWithNativeAd(mSectionsPagerAdapter.dateSettingsSectionFragment)
            || fillWithNativeAd(mSectionsPagerAdapter.weatherSettingsSectionFragment);
        }

        // Runs after every non-empty delivery, whether or not ads were left over.
        mSectionsPagerAdapter.bgSettingsSectionFragment.noMoreAds();

    } //End of nativeAvaibleForActionID()

    /**
     * Fills fragment with free native ad
     * @param fragment fragment you would like to fill
     * @return if there is more empty space to fill
     */
    private boolean fillWithNativeAd(FillableWithNativeAds fragment)
    {
        // An ad is handed out only while ads remain and the fragment asks for one. needsNativeAd
        // is asked again after submitting, so a fragment needing several ads keeps returning true
        // until it is full.
        if(nativeAdCounter<nativeAds.size() && fragment.needsNativeAd())
        {
            fragment.submitNativeAd(nativeAds.get(nativeAdCounter));
            nativeAdCounter++;
        }
        return fragment.needsNativeAd();
    }
    //End of Native

    /**
     *  Method called when user finished rewarded video
     */
    @Override
    public void onRewardForVideo() {
        //unlock next skin
        LordOfTheSkins skinsLord = LordOfTheSkins.getInstance(this);

        skinsLord.unlockSkin();
        //if everything is unlocked, stop alarm that is showing dialog for daily resets
        if(!skinsLord.isThereAnyLockedSkin()) {
            AlarmService alarm = new AlarmService(this);
            alarm.stopAlarm();
        }
        // Lets the background settings fragment show the item that was just unlocked.
        mSectionsPagerAdapter.bgSettingsSectionFragment.refreshUnlockedItem();

    }

    @Override
    public void onGetCurrentServerTime(Date currentServerTime) {
    }

    /**
     * Make system fullscreen
     */
    public void hideSystemUI() {

        // API 19 and up use sticky immersive mode, hiding both bars while keeping the layout
        // stable. Below 16, only the window fullscreen flag is used. From 16 to 18, the status bar
        // and the action bar are hidden.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().getDecorView().setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
            );
        }
        else if (Build.VERSION.SDK_INT < 16) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        else {
            View decorView = getWindow().getDecorView();
            // Hide Status Bar.
            int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
            // Remember that you should never show the action bar if the
            // status bar is hidden, so hide that too if necessary.
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
        }
    }

    /**
     * Hide loading after CMS is loaded
     */
    @Override
    public void hideLoading() {
        // The helper is null until onCreate creates it, so a call arriving before then does
        // nothing.
        if(mLoadingHelper!=null)
        {
            mLoadingHelper.hideLoading();
        }
    }
}
