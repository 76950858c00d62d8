/*
 * Initializes the Facebook SDK when the plugin is set up, reading the app id from the manifest
 * meta-data. It then reports app activation and deactivation to Facebook app events as the Cordova
 * activity resumes and pauses. Initialization failures are logged and never rethrown, so the
 * plugin still loads.
 */
package com.teltevan.cordova.plugin.facebook;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;

public class CordovaFacebook extends CordovaPlugin {
	private static final String TAG = "CordovaFacebook";
	private static final String APPLICATION_ID_KEY = "com.facebook.sdk.ApplicationId";

	@Override
   public void initialize(CordovaInterface cordova, CordovaWebView webView) {
       super.initialize(cordova, webView);
       try {
           Context applicationContext = cordova.getActivity().getApplicationContext();

           String applicationId = this.getApplicationId(applicationContext);
           // A null id means getApplicationId has already logged the reason; the SDK is left
           // uninitialized.
           if (applicationId == null) {
               Log.w(TAG, "Not initializing FacebookSdk since Application ID cannot be determined");
               return;
           }

           Log.d(TAG, "Initializing FacebookSdk with Application ID: " + applicationId);
           // The id is only checked and logged here; sdkInitialize receives just the context.
           FacebookSdk.sdkInitialize(applicationContext);
           Log.d(TAG, "FacebookSdk has been initialized");
       } catch (Throwable t) {
           Log.e(TAG, "Unable to initialize FacebookSdk", t);
       }
   }
	
	/**
	 * Returns the meta-data value, or null when it is absent, blank (e.g. "  ") or the lookup
	 * throws; the thrown NotFoundException only routes blank values into the same logging path.
	 */
	private String getApplicationId(Context context) {
       try {
           ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
           String applicationId = ai.metaData.getString(APPLICATION_ID_KEY);
           if (applicationId == null || applicationId.trim().length() == 0) {
               throw new Resources.NotFoundException(APPLICATION_ID_KEY + " not found in meta-data");
           }
           return applicationId;
       } catch (Throwable t) {
           Log.e(TAG, "Unable to determine Facebook Application ID", t);
       }
       return null;
   }
	
	@Override
   public void onPause(boolean multitasking) {
       Log.d(TAG, "Logging deactivateApp");
       // deactivateApp on pause and activateApp on resume are called even when initialization was
       // skipped.
       AppEventsLogger.deactivateApp(this.cordova.getActivity().getApplicationContext());
   }
	
	@Override
   public void onResume(boolean multitasking) {
       Log.d(TAG, "Logging activateApp");
       AppEventsLogger.activateApp(this.cordova.getActivity().getApplicationContext());	
   }
}
