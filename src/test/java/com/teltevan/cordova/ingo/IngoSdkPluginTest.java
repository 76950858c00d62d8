/*
 * Drives IngoSdkPlugin's launch action through JsBridge and checks both ways it can end. It either
 * starts a deposit Intent whose JSON session carries the launch arguments and a blackbox, or it
 * queues an error answer for JS. Each test starts with a camera present and no permission granted,
 * so a test grants all seven, answers the permission request itself, or, in launchErrors, expects
 * an error without granting any. depositSession reads the session back from the next started
 * Intent, so any earlier Intent, such as the permission screen, must already have been taken.
 */
package com.teltevan.cordova.ingo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ingomoney.ingosdk.android.IngoSdkManager;
import com.teltevan.mobile.JsBridge;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class IngoSdkPluginTest {
    /**
     * Customer ID, SSO token, environment and a properties object, in the order launch reads them;
     * the object comes back as the session's properties.
     */
    private static final String LAUNCH = "[\"C-1001\", \"sso-7f3a\", \"UAT\", {\"brand\": \"teltevan\", \"locale\": \"en-US\"}]";
    private final Application application = RuntimeEnvironment.getApplication();
    private JsBridge app;

    @Before
    public void setUp() {
        // Without this feature initIngoSdk reports the device incompatible, as launchErrors shows
        // by turning it off.
        shadowOf(application.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        app = new JsBridge();
    }

    private JsonObject depositSession() {
        // Robolectric hands back started Intents oldest first and removes each one it returns.
        Intent deposit = shadowOf(application).getNextStartedActivity();
        assertEquals(IngoSdkManager.ACTION_DEPOSIT, deposit.getAction());
        return JsonParser.parseString(deposit.getStringExtra(IngoSdkManager.EXTRA_SESSION)).getAsJsonObject();
    }

    @Test
    public void launchWithEverythingHeldStartsTheDepositScreen() {
        // All seven permissions are held, so the plugin goes straight on without asking.
        shadowOf(application).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.CAMERA,
                Manifest.permission.INTERNET, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        app.exec("IngoSdkPlugin", "launch", LAUNCH);
        // The dialog is up before the status answer, which checkIngoSystemStatus only posts to the
        // main looper.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idle(); // runs the status answer
        // The latest dialog is still the progress dialog, now dismissed once the status answer has
        // run.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        JsonObject session = depositSession();
        assertEquals("C-1001", session.get("customerId").getAsString());
        assertEquals("sso-7f3a", session.get("ssoToken").getAsString());
        assertEquals("UAT", session.get("environment").getAsString());
        assertEquals("en-US", session.getAsJsonObject("properties").get("locale").getAsString());
        // The blackbox begins with the prefix FraudForceManager.getBlackbox puts before the device
        // attributes.
        assertTrue(session.get("blackbox").getAsString().matches("0500.+"));
    }

    /** Launches without the permissions and answers Cordova's request for all seven with these results. */
    private void launchAndAnswer(int... grantResults) {
        app.exec("IngoSdkPlugin", "launch", LAUNCH);
        // Idling runs the work posted by launch, after which the permission request has been made.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(app.activity).getLastRequestedPermission();
        assertEquals(7, request.requestedPermissions.length);
        Intent asked = shadowOf(application).getNextStartedActivity(); // the system's permission screen
        // These extras are where Activity reads a permission answer from; each result matches the
        // permission at the same index of requestedPermissions.
        shadowOf(app.activity).receiveResult(asked, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", grantResults));
    }

    @Test
    public void launchWithoutPermissionsGoesOnOnlyWhenAllAreGranted() throws Exception {
        int granted = PackageManager.PERMISSION_GRANTED;
        // One denial out of seven is enough to stop the launch.
        launchAndAnswer(granted, granted, granted, granted, granted, granted, PackageManager.PERMISSION_DENIED);
        // F09 is Cordova's encoding of a failed result with status ERROR and no kept callback;
        // IngoSdkPlugin1 is this first exec's callback ID.
        assertTrue(app.messages().endsWith("F09 IngoSdkPlugin1 sWe're sorry, but the application needs the required permissions to continue."));
        // Null means nothing started after the permission screen, so no deposit screen opened.
        assertNull(shadowOf(application).getNextStartedActivity());

        // The same JsBridge answers again, now as IngoSdkPlugin2, and is again asked for all seven
        // permissions, as launchAndAnswer asserts.
        launchAndAnswer(granted, granted, granted, granted, granted, granted, granted);
        JsonObject session = depositSession();
        assertEquals("C-1001", session.get("customerId").getAsString());
        assertEquals("sso-7f3a", session.get("ssoToken").getAsString());
    }

    @Test
    public void launchErrors() throws Exception {
        shadowOf(application.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, false);
        app.exec("IngoSdkPlugin", "launch", LAUNCH);
        assertTrue(app.messages().endsWith("F09 IngoSdkPlugin1 sWe're sorry, but your device is incompatible with your remote check deposit services."));

        shadowOf(application.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        // With no active network, checkIngoSystemStatus answers unavailable.
        shadowOf((ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.exec("IngoSdkPlugin", "launch", LAUNCH);
        // The callback ID counts on from the first exec, so this is IngoSdkPlugin2.
        assertTrue(app.messages().endsWith("F09 IngoSdkPlugin2 sThe system is down."));

        // Only two arguments; the network is still missing, yet the answer is the JSON error, so
        // the arguments are read before the system status is asked.
        app.exec("IngoSdkPlugin", "launch", "[\"C-1001\", \"sso-7f3a\"]");
        // F08 is Cordova's JSON_EXCEPTION status, and "JSON error" is its default message.
        assertTrue(app.messages().endsWith("F08 IngoSdkPlugin3 sJSON error"));
    }
}
