// Stand-in for the ad CMS library's native ad model: plain data handed in by tests.
package com.kovacnicaCmsLibrary.models;

import android.app.Activity;
import android.view.View;

public class CMSAd {

    private final String name;
    private final String callToAction;
    private final String iconLink;
    private final String splashHorizontalLink;
    public View registeredView;

    public CMSAd(String name, String callToAction, String iconLink, String splashHorizontalLink) {
        this.name = name;
        this.callToAction = callToAction;
        this.iconLink = iconLink;
        this.splashHorizontalLink = splashHorizontalLink;
    }

    public String getName() {
        return name;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public String iconLink() {
        return iconLink;
    }

    public String splashHorizontalLink() {
        return splashHorizontalLink;
    }

    public void registerViewForInteraction(Activity activity, View view) {
        registeredView = view;
    }

    public View mustIncludeView(Activity activity) {
        return null;
    }
}
