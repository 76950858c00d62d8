// Stand-in for the Ingo SDK (check deposit), which no registry serves: see README.
package com.ingomoney.ingosdk.android.manager;

import android.app.Activity;
import android.content.Context;

public interface GoogleAnalyticsHelper {
    void trackActivityStart(Activity activity);
    void trackActivityStop(Activity activity);
    void positiveExperience(Context cntx);
    void negativeExperience(Context cntx);
    void feeTypeSwitched(Context cntx);
    void retakeCheckImage(Context cntx);
    void attemptedPromo(Context cntx);
    void promoSuccess(Context cntx);
    void promoFailure(Context cntx);
    void declinedTermsAndConditions(Context cntx);
    void declinedPrivacyPolicy(Context cntx);
}
