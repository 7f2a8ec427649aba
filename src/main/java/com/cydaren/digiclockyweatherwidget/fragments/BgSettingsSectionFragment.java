/*
 * Shows every skin as a tappable preview in a two-column table, outlines the one saved as
 * CurrentBackground, and mixes in up to four native ad squares after every two skins. onCreateView
 * builds one preview per skin and one ad container per slot, fills containers for ads already
 * received, then lays out the table. Ads can arrive at any time through the FillableWithNativeAds
 * methods: before the view exists they are only stored, afterwards they fill their container at
 * once, and noMoreAds rebuilds the table to place them. Tapping a locked skin opens a reward-video
 * dialog and remembers its view for refreshUnlockedItem.
 */
package com.cydaren.digiclockyweatherwidget.fragments;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.cydaren.digiclockyweatherwidget.MainActivity;
import com.cydaren.digiclockyweatherwidget.R;
import com.cydaren.digiclockyweatherwidget.customComponents.AutoResizeTextView;
import com.cydaren.digiclockyweatherwidget.customComponents.FillableWithNativeAds;
import com.cydaren.digiclockyweatherwidget.customComponents.GfxCreator;
import com.cydaren.digiclockyweatherwidget.noblesse.LordOfTheSkins;
import com.kovacnicaCmsLibrary.CMSMain;
import com.kovacnicaCmsLibrary.models.CMSAd;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class BgSettingsSectionFragment extends Fragment implements FillableWithNativeAds 
{
    View rootView;
    TableLayout skinsTable;
    /**
     * Preview views indexed by skin number minus one; the same view objects are moved into new
     * rows each time the table is rebuilt.
     */
    View[] exampleLayout;
    int selectedBgNumber;
    SharedPreferences prefs;  
    LordOfTheSkins skinsLord;
    
    /**
     * Set when a locked preview is tapped and cleared once refreshUnlockedItem has replaced it.
     */
    public View lockedItemViewToRefresh;
    /**
     * Ads in arrival order; ad i is shown in nativeAdMainContainer[i].
     */
    public ArrayList<CMSAd> nativeAds = new ArrayList<CMSAd>();
    View[] nativeAdMainContainer;
    int maxNumOfNativeAds = 4;
    
    /**
     * Number of skin cells placed before the next ad cell is tried.
     */
    private static final int NUM_OF_BGS_BETWEEN_NATIVE_ADS = 2;

    private static final String LOG_TAG = "BgSettingsSectFrag";
    private static final int COLS_PER_ROW = 2;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {	    	
        prefs = getActivity().getSharedPreferences("AppPrefs", Context.MODE_PRIVATE);
        rootView = inflater.inflate(R.layout.fragment_background_settings, container, false);
        skinsLord = LordOfTheSkins.getInstance(getActivity());
        
        int totalNumOfBgs = skinsLord.getTotalNumOfSkins();
        
        exampleLayout = new View[totalNumOfBgs];        
        
        for(int i = 0; i < totalNumOfBgs; ++i)
        {
            exampleLayout[i] = createBgView(i);
        }

        // Runs only after all previews exist, because it outlines one of them by index.
        updateBackgroundSelection();
        
        skinsTable = (TableLayout)rootView.findViewById(R.id.skinsTable);
        
        nativeAdMainContainer = new View[maxNumOfNativeAds];
        
        // inflate native ad layouts for each native ad
        for(int i = 0; i < maxNumOfNativeAds; ++i)
        {
            nativeAdMainContainer[i] = inflater.inflate(R.layout.layout_native_ad_square, skinsTable, false);
        }
        
        // update native ad layouts
        for(int i = 0; i < nativeAdMainContainer.length; ++i)
        {
            // Ads submitted before this view existed are filled in now; slots without an ad stay
            // GONE until submitNativeAd fills them.
            if(nativeAds.size() > 0 && i < nativeAds.size() && nativeAds.get(i) != null)
            {
                updateSquareNativeAdLayout(i);
            }
            else
            {
                nativeAdMainContainer[i].setVisibility(View.GONE);
            }
        }
        
        updateSkinsTable();
        
        return rootView;
    }
    
    public void refreshUnlockedItem(int numOfBg)
    {
        // Searches by tag only when no tapped view is pending, so a view stored by a tap takes
        // priority over the skin number passed in.
        if(lockedItemViewToRefresh == null && skinsTable != null)
        {
            lockedItemViewToRefresh = skinsTable.findViewWithTag(numOfBg);
        }        
        
        refreshUnlockedItem();
    }   
    
    public void refreshUnlockedItem()
    {
        if(lockedItemViewToRefresh != null)
        {
            // Tags hold the 1-based skin number, so tag 3 rebuilds exampleLayout[2]; the new view
            // goes back at the old view's index in its row, which keeps the table order.
            int index = ((Integer)lockedItemViewToRefresh.getTag()) - 1;
            exampleLayout[index] = createBgView(index);

            ViewGroup parent = (ViewGroup)lockedItemViewToRefresh.getParent();
            int childIndexInParent = parent.indexOfChild(lockedItemViewToRefresh);
            parent.removeViewAt(childIndexInParent);
            parent.addView(exampleLayout[index], childIndexInParent);

            lockedItemViewToRefresh = null;
        }
    }
    
    public void updateSkinsTable()
    {
        // clean up the table
        int numOfTableRows = skinsTable.getChildCount();
        // Rows are emptied first because the reused preview and ad views can have only one parent;
        // adding one to a new row while it is still attached to an old row would throw.
        for(int i = 0; i < numOfTableRows; ++i)
        {
            if(skinsTable.getChildAt(i) instanceof TableRow)
            {
                ((TableRow)skinsTable.getChildAt(i)).removeAllViews(); 
            }
        }
        
        skinsTable.removeAllViews();
               
        int numOfBgs = exampleLayout.length;

        int numOfAds = nativeAds.size();

        // Example with 5 skins and 1 ad: row 1 holds skins 1 and 2, row 2 the ad and skin 3, row 3
        // skins 4 and 5, since with no ad left the counter is reset without adding a cell.
        int countForNative = NUM_OF_BGS_BETWEEN_NATIVE_ADS;
        int currentBg = 0, currentAd = 0;
     
        while(currentBg < numOfBgs)
        {
            TableRow oneRow = new TableRow(getActivity());
            oneRow.setLayoutParams(new TableLayout.LayoutParams(GfxCreator.screenWidth, GfxCreator.screenWidth / COLS_PER_ROW));
            
            // Each pass adds at most one cell, and a pass that only resets the counter adds none,
            // so the loop repeats until the row has two children.
            while(oneRow.getChildCount() < COLS_PER_ROW)
            {
                if(currentBg < numOfBgs)
                {
                    if(countForNative > 0)
                    {
                        oneRow.addView(exampleLayout[currentBg]);
                        ++currentBg;
                        --countForNative;
                    }
                    else
                    {
                        if(currentAd < numOfAds)
                        {
                            oneRow.addView(nativeAdMainContainer[currentAd]);
                            ++currentAd;
                            countForNative = NUM_OF_BGS_BETWEEN_NATIVE_ADS;
                        }
                        else
                        {
                            countForNative = NUM_OF_BGS_BETWEEN_NATIVE_ADS;
                        }
                    }
                }               
                
                // this can happen when we have odd number of bgs, then we need to add something just to honor the number of cols
                // Ads left after the last skin are not placed, so they do not keep the row open.
                if(currentBg >= numOfBgs)
                {
                    // Example: 3 skins and no ads leave skin 3 alone in row 2, so an invisible
                    // half-width square fills the second column.
                    if(oneRow.getChildCount() < COLS_PER_ROW)
                    {
                        View additionalView = new View(getActivity());
                        additionalView.setLayoutParams(new TableRow.LayoutParams(GfxCreator.screenWidth / COLS_PER_ROW, GfxCreator.screenWidth / COLS_PER_ROW));
                        additionalView.setVisibility(View.INVISIBLE);
                        oneRow.addView(additionalView);
                    }
                }
        
            }
            
            skinsTable.addView(oneRow);
        }
    }

    public void updateSquareNativeAdLayout(int index)
    {
        CMSAd nativeAd = nativeAds.get(index);
        // Each ad container is a square half the screen wide, matching one table cell.
        RelativeLayout container = (RelativeLayout)nativeAdMainContainer[index].findViewById(R.id.nativeAdContainer1R);
        container.setLayoutParams(new TableRow.LayoutParams(GfxCreator.screenWidth / COLS_PER_ROW, GfxCreator.screenWidth / COLS_PER_ROW));
        container.setVisibility(View.VISIBLE);
        
        ImageView iconI = (ImageView)container.findViewById(R.id.nativeAd1I);
        // A failed icon load is only logged; the title, button text and click registration are
        // still done.
        try
        {
            ImageLoader.getInstance().displayImage(nativeAd.iconLink(), iconI);
        }
        catch(Exception e)
        {
            Log.i(LOG_TAG, "Greska pri ucitavanju nativa ad slicice!");
        }

        AutoResizeTextView adTitle = (AutoResizeTextView)container.findViewById(R.id.nativeTitle1T);
        adTitle.setText(nativeAd.getName());
        
        AutoResizeTextView buttonAd = (AutoResizeTextView)container.findViewById(R.id.nativeGet1T);
        buttonAd.setText(nativeAd.getCallToAction());
        
        // The whole container is registered for ad clicks; the ad's required view, when there is
        // one, is inserted first in the text holder.
        nativeAd.registerViewForInteraction(getActivity(), container);
        View mustView = nativeAd.mustIncludeView(getActivity());
        LinearLayout chViewId = (LinearLayout) container.findViewById(R.id.llMustViewAdTextHolder);
        if (mustView != null)
        {
            chViewId.addView(mustView, 0);
        }
        
        nativeAdMainContainer[index].setVisibility(View.VISIBLE);
    }
    
    View createBgView(int index)
    {
        // Skin numbers are 1-based and the drawable is looked up by name at run time, e.g. index 2
        // loads drawable skin3.
        int bgNum = index + 1;
        
        String bgResName = "skin" + bgNum;
        
        // skin 5 uses a separate icon drawable for its preview
        if(bgNum == 5)
        {
            bgResName = "skin" + bgNum + "icon";
        }
        
        int imageResId = getResources().getIdentifier(bgResName, "drawable", getActivity().getPackageName());
        
        ImageView toReturn = new ImageView(getActivity());
        View view = toReturn;
        toReturn.setBackgroundResource(android.R.color.transparent);
        toReturn.setImageResource(imageResId);
        toReturn.setScaleType(ImageView.ScaleType.FIT_START);
        toReturn.setAdjustViewBounds(true);
        // The tag carries the skin number to the click listener, to findViewWithTag and to
        // refreshUnlockedItem.
        toReturn.setTag(bgNum);
        
        int ivPadding = (int)(10 * GfxCreator.scale);
        toReturn.setPadding(ivPadding, ivPadding, ivPadding, ivPadding);
        
        // An unlocked skin is returned as the bare image; a locked one is wrapped in a FrameLayout
        // with a lock image on top, and the frame takes the tag and the click handler.
        if(skinsLord.isUnlocked(bgNum))
        {
            toReturn.setLayoutParams(new TableRow.LayoutParams(GfxCreator.screenWidth, GfxCreator.screenWidth / COLS_PER_ROW));
            toReturn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    int num = (Integer)v.getTag();
                    // Tapping the skin that is already selected does nothing; any other unlocked
                    // skin is saved and followed by an interstitial request.
                    if(num != selectedBgNumber)
                    {
                        setBackground(num);
                        CMSMain.showInterstitialForActionID(getActivity(), getString(R.string.innerInterstitialId));
                    }
                }
            });
        }
        else
        {        
            FrameLayout fl = new FrameLayout(getActivity());
            fl.setBackgroundColor(Color.TRANSPARENT);
            fl.setTag(bgNum);
            fl.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, GfxCreator.screenWidth / COLS_PER_ROW));
            toReturn.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, GfxCreator.screenWidth / COLS_PER_ROW));
            
            fl.addView(view);
            
            ImageView lock = new ImageView(getActivity());
            int lockPadding = (int)(2 * GfxCreator.scale);
            lock.setPadding(lockPadding, lockPadding, lockPadding, lockPadding);
            lock.setScaleType(ImageView.ScaleType.FIT_CENTER);
            lock.setImageResource(R.drawable.zakljucana_bg);
            fl.addView(lock);
            
            fl.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    showAlertWatchVideo(getActivity());

                    // The skin number and this frame are recorded so that refreshUnlockedItem can
                    // later rebuild this cell in place.
                    skinsLord.setOrderNumOfSkinToUnlock((Integer)v.getTag());
                    lockedItemViewToRefresh = v;
                }
            });
            
            view = fl; 
        }
        
        return view;
    }
    
    void updateBackgroundSelection()
    {
        removeSelectionOutlines();
        // CurrentBackground is 1-based and defaults to 1; a stored 4 outlines exampleLayout[3].
        selectedBgNumber = prefs.getInt("CurrentBackground", 1);
        exampleLayout[selectedBgNumber - 1].setBackgroundResource(R.drawable.example_layout_outline);	
    }
    
    void removeSelectionOutlines()
    {
        for(View layout : exampleLayout)
        {
            if(layout != null)
            {
                // Resource id 0 clears the background, which removes the outline.
                layout.setBackgroundResource(0);
            }
        }
    }
    
    /**
     * Saves the choice with apply, moves the outline to the new preview, then calls
     * updateWidgetPreviewBackground on MainActivity.instance.
     */
    void setBackground(int num)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("CurrentBackground", num);
        editor.apply();
        updateBackgroundSelection();
        MainActivity.instance.updateWidgetPreviewBackground();
    }
     
    /**
     * Only tells the user the background is locked; its button just closes the dialog.
     */
    void showAlertUnlocked()
    {
        new AlertDialog.Builder(getActivity())
        .setTitle(getString(R.string.alert_title_notice))
        .setMessage(getString(R.string.alert_message_background_locked))
        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
            }
        })
        .setCancelable(false)
        .setIcon(R.drawable.ic_launcher)
        .show();  
    }

    private void showAlertWatchVideo(final Context context)
    {
        new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.alert_title_notice))
                .setMessage(context.getString(R.string.alert_text_watch_video_to_unlock))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // When the reward video cannot be shown, the locked notice is shown
                        // instead.
                        if (!CMSMain.showVideoRewardlForActionID(context, context.getString(R.string.rewardId)))
                        {
                            showAlertUnlocked();
                        }
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener()
                        {
                            // Declining closes the dialog and calls hideSystemUI on the hosting
                            // MainActivity.
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                ((MainActivity)getActivity()).hideSystemUI();
                            }
                        }
                )
                .setCancelable(false)
                .setIcon(R.drawable.ic_launcher)
                .show();
    }

    // FillableWithNativeAds implementation

    @Override
    public boolean needsNativeAd()
    {
        // True while fewer than maxNumOfNativeAds (4) ads are held.
        return (nativeAds.size() < maxNumOfNativeAds);
    }

    @Override
    public void submitNativeAd(CMSAd nativeAd)
    {
        nativeAds.add(nativeAd);
        if(rootView != null)
        {
            // The new ad takes the next slot index; an ad that arrives before the view exists is
            // only stored and is filled later by onCreateView.
            int nativeAdContainerIndex = nativeAds.size() - 1;

            if(nativeAdContainerIndex < nativeAdMainContainer.length)
            {
                updateSquareNativeAdLayout(nativeAdContainerIndex);
            }
        }
    }

    @Override
    public void noMoreAds()
    {
        if(rootView != null)
        {
            // Rebuilds the table so received ads get cells; before the view exists, onCreateView
            // performs this layout itself.
            updateSkinsTable();
        }
    }
}
