// Stand-in for the Iovation FraudForce SDK (device fingerprinting), which no registry serves: see README.
package com.iovation.mobile.android;

import android.content.Context;

public class DevicePrint {
    public static String ioBegin(Context context) {
        return FraudForceManager.getInstance().getBlackbox(context);
    }
}
