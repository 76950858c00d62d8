/*
 * Checks CordovaFacebook's start-up and pause/resume behaviour by reading what it and the Facebook
 * SDK classes write to the Android log, which Robolectric's ShadowLog records afresh for each
 * test.
 */
package com.teltevan.cordova.plugin.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.teltevan.mobile.JsBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CordovaFacebookTest {
    /**
     * Collects just the message text of every entry logged under this tag, in logging order.
     */
    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void startInitializesTheSdkWithTheManifestsApplicationId() {
        new JsBridge();
        // The ID must be the one in the test manifest's meta-data.
        assertTrue(logs("CordovaFacebook").contains("Initializing FacebookSdk with Application ID: 100000000000000"));
        assertEquals(List.of("sdkInitialize com.teltevan.mobile"), logs("FacebookSdk"));
    }

    @Test
    public void blankApplicationIdWarnsAndLeavesTheSdkAlone() {
        Application application = RuntimeEnvironment.getApplication();
        // A single space, set before the activity starts, counts as no application ID.
        shadowOf(application.getPackageManager()).getInternalMutablePackageInfo(application.getPackageName())
                .applicationInfo.metaData.putString("com.facebook.sdk.ApplicationId", " ");
        new JsBridge();
        assertTrue(logs("CordovaFacebook").contains("Not initializing FacebookSdk since Application ID cannot be determined"));
        // An empty FacebookSdk log means sdkInitialize was never called.
        assertEquals(List.of(), logs("FacebookSdk"));
    }

    @Test
    public void pauseAndResumeDeactivateAndActivateTheApp() {
        JsBridge app = new JsBridge();
        // Start-up already resumed the activity once, so its logs are dropped before the checked
        // calls.
        ShadowLog.clear();
        app.controller.pause().resume();
        // Pausing gives deactivateApp and resuming gives activateApp, in that order.
        assertEquals(List.of("deactivateApp com.teltevan.mobile", "activateApp com.teltevan.mobile"), logs("AppEventsLogger"));
    }
}
