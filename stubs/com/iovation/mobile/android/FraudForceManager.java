// Stand-in for the Iovation FraudForce SDK (device fingerprinting), which no registry serves: see README.
package com.iovation.mobile.android;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;

public class FraudForceManager {
    private static final FraudForceManager instance = new FraudForceManager();

    public static FraudForceManager getInstance() {
        return instance;
    }

    /** "0500" followed by the Base64 of the device's attributes; "0500" alone carries nothing. */
    public String getBlackbox(Context context) {
        String attributes = Build.MANUFACTURER + ";" + Build.MODEL + ";" + Build.VERSION.RELEASE + ";"
                + context.getPackageName() + ";"
                + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return "0500" + Base64.encodeToString(attributes.getBytes(), Base64.NO_WRAP);
    }
}
