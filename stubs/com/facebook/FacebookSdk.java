// Stand-in for the Facebook SDK (an ad and analytics service that contacts Facebook's servers):
// see README. It keeps the application context and logs the call.
package com.facebook;

import android.content.Context;
import android.util.Log;

public class FacebookSdk {
    private static final String TAG = "FacebookSdk";
    private static Context applicationContext;

    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
        Log.i(TAG, "sdkInitialize " + applicationContext.getPackageName());
    }
}
