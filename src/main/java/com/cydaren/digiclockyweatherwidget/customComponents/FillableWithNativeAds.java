package com.cydaren.digiclockyweatherwidget.customComponents;

import com.kovacnicaCmsLibrary.models.CMSAd;

/**
 * Implemented by fragments that receive native ads one at a time.
 */
public interface FillableWithNativeAds
{
    boolean needsNativeAd(); // if this fragment needs native ad
    void submitNativeAd(CMSAd ad); // if this fragment wants native ad, then this will be called
    void noMoreAds(); // called when no more native ads will be loaded
}
