// Stand-in for the Facebook Audience Network ad settings: test device hashes are only kept.
package com.facebook.ads;

import java.util.ArrayList;
import java.util.List;

public class AdSettings {

    public static final List<String> testDevices = new ArrayList<>();

    public static void addTestDevice(String hash) {
        testDevices.add(hash);
    }
}
