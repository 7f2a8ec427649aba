// Stand-in for the ad CMS library's entry point: no ads are served; native ads come only from setNativeAds.
package com.kovacnicaCmsLibrary;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.kovacnicaCmsLibrary.models.CMSAd;

import java.util.ArrayList;
import java.util.Date;

public class CMSMain {

    public interface CMSMainInterface {
        void onCMSReady(boolean success);
        void bannerAvaiableForActionID(String actionID);
        void bannerUnavaibleForActionID(String actionID);
        void fullScreenADdisplayedForActionID(String actionID);
        void fullScreenADclosedForActionID(String actionID);
        void stickeeAvaiableForActionID(String actionID);
        void stickeeViewAvaiableForActionID(String actionID);
        void nativeAvaiableForActionID(String actionID);
        void onRewardForVideo();
        void onGetCurrentServerTime(Date currentServerTime);
        void hideLoading();
    }

    public static boolean fromServer;
    public static String startInterEmbed;
    public static Activity activity;
    public static CMSMainInterface listener;
    static ArrayList<CMSAd> nativeAds;

    public static void setNativeAds(ArrayList<CMSAd> ads) {
        nativeAds = ads;
    }

    public static void startCMS(boolean fromServer, String startInterEmbed) {
        CMSMain.fromServer = fromServer;
        CMSMain.startInterEmbed = startInterEmbed;
    }

    public static void resume(Activity activity, final CMSMainInterface listener) {
        CMSMain.activity = activity;
        CMSMain.listener = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.hideLoading();
                listener.bannerUnavaibleForActionID("");
                if (nativeAds != null && !nativeAds.isEmpty()) {
                    listener.nativeAvaiableForActionID("");
                }
            }
        });
    }

    public static void pause(Activity activity) {
        CMSMain.activity = activity;
    }

    public static boolean onBackPressed() {
        return false;
    }

    public static boolean showInterstitialForActionID(Activity activity, String actionID) {
        return false;
    }

    public static boolean showVideoRewardlForActionID(Context context, String actionID) {
        return false;
    }

    public static ViewGroup bannerViewForActionID(Activity activity, String actionID) {
        return null;
    }

    public static ViewGroup stickyViewForActionID(Activity activity, String actionID) {
        return null;
    }

    public static void showStickeeForActionID(Activity activity, String actionID) {
    }

    public static ArrayList<CMSAd> getNativeAdsForActionID(Activity activity, String actionID) {
        return nativeAds;
    }
}
