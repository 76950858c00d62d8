// Stand-in for the Ingo SDK (check deposit), which no registry serves: see README.
package com.ingomoney.ingosdk.android.manager;

import android.content.Context;

public interface IovationHelper {
    String generateIovationBlackbox(Context context);
}
