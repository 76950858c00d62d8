// Stand-in for the Facebook SDK (an ad and analytics service that contacts Facebook's servers):
// see README. It logs the call.
package com.facebook;

import android.content.Context;
import android.util.Log;

public class FacebookSdk {
    private static final String TAG = "FacebookSdk";

    public static void sdkInitialize(Context context) {
        // Nothing is set up here, unlike the real sdkInitialize.
        Log.i(TAG, "sdkInitialize " + context.getApplicationContext().getPackageName());
    }
}
