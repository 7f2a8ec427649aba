/*
 * Shows the layout chooser page: four example images for layout numbers 1 to 4, with the stored
 * choice outlined. Tapping an image stores its number under "SelectedLayout" in "AppPrefs",
 * redraws the outlines from the stored value and asks MainActivity.instance to redraw the widget
 * preview. Native ads follow a buffer-then-bind scheme, with a single slot that shows the ad's
 * horizontal splash image.
 */
package com.cydaren.digiclockyweatherwidget.fragments;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;

import com.cydaren.digiclockyweatherwidget.MainActivity;
import com.cydaren.digiclockyweatherwidget.R;
import com.cydaren.digiclockyweatherwidget.customComponents.AutoResizeTextView;
import com.cydaren.digiclockyweatherwidget.customComponents.FillableWithNativeAds;
import com.cydaren.digiclockyweatherwidget.customComponents.GfxCreator;
import com.kovacnicaCmsLibrary.CMSMain;
import com.kovacnicaCmsLibrary.models.CMSAd;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class LayoutsSectionFragment extends Fragment implements FillableWithNativeAds
{
    public static final String LOG_TAG = "LayoutsSectFrag";
	View rootView;
	SharedPreferences prefs;

    /**
     * Ads in arrival order; only index 0 has a slot to show it.
     */
    public ArrayList<CMSAd> nativeAds = new ArrayList<>();
    View[] nativeAdMainContainer;
    int maxNumOfNativeAds = 1;
	
	/**
	 * Index 0 is never filled, so array indexes equal layout numbers 1 to 4;
	 * removeSelectionOutlines skips the null entry.
	 */
	final ImageView[] exampleLayout = new ImageView[5];
	
	int selectedLayout;
	
	public LayoutsSectionFragment()
	{
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		prefs = getActivity().getSharedPreferences("AppPrefs", Context.MODE_PRIVATE);
		
		rootView = inflater.inflate(R.layout.fragment_layout_settings, container, false);
		
		// The click handler parses each image's tag as its layout number, so each tag must be that
		// number as a string.
		exampleLayout[1] = adjustImageView(R.id.exampleLayout1);
		exampleLayout[2] = adjustImageView(R.id.exampleLayout2);
		exampleLayout[3] = adjustImageView(R.id.exampleLayout3);
		exampleLayout[4] = adjustImageView(R.id.exampleLayout4);
	
		// Must run after the images are looked up, because it outlines one of them by index.
		updateLayoutSelection();

        nativeAdMainContainer = new View[maxNumOfNativeAds];
        nativeAdMainContainer[0] = rootView.findViewById(R.id.nativeAdContainer);
        for(int i=0; i<nativeAdMainContainer.length; i++)
        {
            if (nativeAds.size() > 0 && i < nativeAds.size() && nativeAds.get(i) != null) {
                updateNativeAdLayout(i);
            } else {
                nativeAdMainContainer[i].setVisibility(View.GONE);
            }
        }

		return rootView;
	}
	
	ImageView adjustImageView(final int imageViewId)
	{
		ImageView iv = (ImageView) rootView.findViewById(imageViewId);
		
		// Each image spans the screen width and is half as tall as the padded width, e.g. width
		// 1080 with 16 padding on each side gives height 524.
		iv.setLayoutParams(new TableRow.LayoutParams(GfxCreator.screenWidth,
				(GfxCreator.screenWidth - rootView.getPaddingLeft() - rootView.getPaddingRight()) / 2));
		
		iv.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// The interstitial is requested on every tap, including a tap on the layout
				// already selected.
				CMSMain.showInterstitialForActionID(getActivity(), getString( R.string.innerInterstitialId ));
				int num = Integer.parseInt((String)v.getTag());
				
				// Tapping the current layout stores nothing and leaves the outline as it is.
				if (num != selectedLayout) 
					setLayout(num);
			}
		});
		
		return iv;
	}
	
	void updateLayoutSelection()
	{
		removeSelectionOutlines();
		// Defaults to layout 1; the stored number is used directly as an array index, so it must
		// be 1 to 4.
		selectedLayout = prefs.getInt("SelectedLayout", 1);
		exampleLayout[selectedLayout].setBackgroundResource(R.drawable.example_layout_outline);
	}
	
	void removeSelectionOutlines()
	{
		for (ImageView layout : exampleLayout)
		{
			if (layout != null) layout.setBackgroundResource(0);
		}
	}
	
	void setLayout(int layoutNumber)
	{
		SharedPreferences.Editor editor = prefs.edit();
		// apply updates the in-memory preferences immediately, so updateLayoutSelection re-reads
		// the new number at once.
		editor.putInt("SelectedLayout", layoutNumber);
		editor.apply();
		updateLayoutSelection();
		
		MainActivity.instance.updateWidgetPreviewBackground();
	}

    @Override
    public boolean needsNativeAd() {
        // True until the first ad is held.
        if(nativeAds.size() < maxNumOfNativeAds)
            return true;
        return false;
    }

    @Override
    public void submitNativeAd(CMSAd nativeAd) {
        nativeAds.add(nativeAd);

        if(rootView != null) {
            // Only the first ad has a slot; later indexes fail the length check and are kept but
            // not shown.
            int nativeAdContainerIndex = nativeAds.size() - 1;
            if (nativeAdContainerIndex < nativeAdMainContainer.length) {
                updateNativeAdLayout(nativeAdContainerIndex);
            }
        }
    }

    @Override
    public void noMoreAds() {

    }

    public void updateNativeAdLayout(int index)
    {
        final CMSAd nativeAd = nativeAds.get(index);
        // The slot wraps an inner llNativeItemRoot, so the ad views are looked up there while
        // visibility is set on the outer slot.
        LinearLayout container = (LinearLayout)nativeAdMainContainer[index].findViewById(R.id.llNativeItemRoot);

        final ImageView iconI = (ImageView) container.findViewById(R.id.imgNativeAd);

        try {
            // Uses the ad's horizontal splash image instead of an icon; a failed load is only
            // logged.
            ImageLoader.getInstance().displayImage(nativeAd.splashHorizontalLink(), iconI);
        } catch (Exception e) {
            Log.i(LOG_TAG, "Greska pri ucitavanju nativa ad slike!");
        }

        final AutoResizeTextView adTitle = (AutoResizeTextView)container.findViewById(R.id.txtNativeAdTitle);
        adTitle.setText(nativeAd.getName());

        final AutoResizeTextView buttonAd = (AutoResizeTextView)container.findViewById(R.id.txtNativeAdButtonTitle);
        buttonAd.setText(nativeAd.getCallToAction());

        nativeAd.registerViewForInteraction(getActivity(), container);

        // Optional view from the ad library, inserted first in the text holder when it is not
        // null.
        View mustView = nativeAd.mustIncludeView(getActivity());
        LinearLayout chViewId = (LinearLayout) container.findViewById(R.id.llMustViewAdTextHolder);
        if (mustView != null) {
            chViewId.addView(mustView, 0);
        }

        nativeAdMainContainer[index].setVisibility(View.VISIBLE);
    }
}
