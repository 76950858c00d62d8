// Stand-in for the Ingo SDK (check deposit), which no registry serves and whose servers can't be
// reached: see README. It checks the device and network and starts the deposit screen by Intent.
package com.ingomoney.ingosdk.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.ingomoney.ingosdk.android.callback.IsSystemAvailableCallback;
import com.ingomoney.ingosdk.android.ingo_image_processor_video.IngoVideoImageCaptureExperience;
import com.ingomoney.ingosdk.android.manager.GoogleAnalyticsHelper;
import com.ingomoney.ingosdk.android.manager.IovationHelper;
import com.ingomoney.ingosdk.android.manager.JsonDeserializer;
import com.ingomoney.ingosdk.android.manager.JsonSerializer;

import java.util.HashMap;
import java.util.Map;

public class IngoSdkManager {
    /** Starts the SDK's deposit screen; its extra EXTRA_SESSION holds the session as JSON. */
    public static final String ACTION_DEPOSIT = "com.ingomoney.ingosdk.android.action.DEPOSIT";
    public static final String EXTRA_SESSION = "com.ingomoney.ingosdk.android.extra.SESSION";

    private static final IngoSdkManager instance = new IngoSdkManager();
    private static Context context;
    private static JsonSerializer serializer;
    private static IovationHelper iovationHelper;
    private static String environment;
    private static HashMap<String, String> properties;

    /** Keeps what it is handed; returns whether this device can deposit a check (has a camera). */
    public static boolean initIngoSdk(Context context, JsonSerializer serializer, JsonDeserializer deserializer,
            GoogleAnalyticsHelper analyticsHelper, IovationHelper iovationHelper,
            IngoVideoImageCaptureExperience captureExperience, String environment, HashMap<String, String> properties) {
        IngoSdkManager.context = context;
        IngoSdkManager.serializer = serializer;
        IngoSdkManager.iovationHelper = iovationHelper;
        IngoSdkManager.environment = environment;
        IngoSdkManager.properties = properties;
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    /** Answers on the main thread: available when the device has an active network connection. */
    public static void checkIngoSystemStatus(final IsSystemAvailableCallback callback) {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        final boolean available = network != null && network.isConnected();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onIngoSystemAvailableDetermined(available);
            }
        });
    }

    public static IngoSdkManager getInstance() {
        return instance;
    }

    /** Starts the deposit screen for this customer; the Iovation helper's exceptions reach the caller. */
    public void begin(Activity activity, String customerId, String ssoToken) {
        Map<String, Object> session = new HashMap<String, Object>();
        session.put("customerId", customerId);
        session.put("ssoToken", ssoToken);
        session.put("environment", environment);
        session.put("properties", properties);
        session.put("blackbox", iovationHelper.generateIovationBlackbox(activity));
        activity.startActivity(new Intent(ACTION_DEPOSIT).putExtra(EXTRA_SESSION, serializer.serializeJsonObject(session)));
    }
}
