// Stand-in for the analytics SDK, which no registry serves (README: Stand-ins).
package com.umeng.analytics;

import android.util.Log;

/**
 * Stand-in for the analytics SDK's MobclickAgent (the SDK is not served by a registry here).
 * It only writes the sign-in to the log under the tag "MobclickAgent"; nothing is sent.
 */
public class MobclickAgent {

    public static void onProfileSignIn(String provider, String puid) {
        Log.i("MobclickAgent", "onProfileSignIn " + provider + " " + puid);
    }
}
