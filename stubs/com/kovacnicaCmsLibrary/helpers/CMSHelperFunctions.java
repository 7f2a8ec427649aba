// Stand-in for the ad CMS library's helpers: only the install-source check.
package com.kovacnicaCmsLibrary.helpers;

import android.content.Context;

public class CMSHelperFunctions {

    public static boolean checkFromGooglePlay(Context context) {
        try {
            return "com.android.vending".equals(
                    context.getPackageManager().getInstallerPackageName(context.getPackageName()));
        } catch (Exception e) {
            return false;
        }
    }
}
