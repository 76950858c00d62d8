// Stand-in for the Ingo SDK (check deposit), which no registry serves: see README.
package com.ingomoney.ingosdk.android.callback;

public interface IsSystemAvailableCallback {
    void onIngoSystemAvailableDetermined(boolean isSystemAvailable);
}
