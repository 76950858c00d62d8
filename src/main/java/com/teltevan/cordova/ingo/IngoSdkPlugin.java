/*
 * Bridges a Cordova "launch" action to the Ingo SDK. execute stores the callback, customer id and
 * SSO token in fields. It then initializes the SDK with Gson-based JSON adapters, no-op analytics
 * and a fraud-check helper, and checks system availability behind a blocking progress dialog. When
 * the system is up, it either starts the SDK flow directly or first requests a fixed set of
 * Android permissions, in which case onRequestPermissionResult resumes the flow from the same
 * stored fields. Errors reach JavaScript through the stored callback context.
 */
package com.teltevan.cordova.ingo;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;

import com.google.gson.Gson;
import com.ingomoney.ingosdk.android.IngoSdkManager;
import com.ingomoney.ingosdk.android.callback.IsSystemAvailableCallback;
import com.ingomoney.ingosdk.android.ingo_image_processor_video.IngoVideoImageCaptureExperience;
import com.ingomoney.ingosdk.android.manager.GoogleAnalyticsHelper;
import com.ingomoney.ingosdk.android.manager.IovationHelper;
import com.ingomoney.ingosdk.android.manager.JsonDeserializer;
import com.ingomoney.ingosdk.android.manager.JsonSerializer;
import com.iovation.mobile.android.FraudForceManager;

import java.util.HashMap;
import java.util.Iterator;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IngoSdkPlugin extends CordovaPlugin {

	/**
	 * Request code passed to cordova.requestPermissions; onRequestPermissionResult only starts the
	 * SDK when the result carries this code.
	 */
	public static final int PERMISSIONS_CHECK = 1235;
	private static final String bad_device_message = "We're sorry, but your device is incompatible with your remote check deposit services.";
    private static final String PERMISSION_DENIED_ERROR = "We're sorry, but the application needs the required permissions to continue.";
    /**
     * Set by execute before any permission request so that onRequestPermissionResult, which
     * receives no callback of its own, can report a denial; each later launch replaces it.
     */
    private CallbackContext callbackContext;
    /**
     * customerId and ssoToken are kept from the launch arguments because the permission result
     * arrives later, in a separate call, and needs both to call begin.
     */
    private String customerId;
    private String ssoToken;

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) throws JSONException {
        // One denied permission fails the whole launch: the error is sent and begin is never
        // called, e.g. grants [GRANTED, DENIED] stop at the second entry.
        for(int r:grantResults) {
            if(r == PackageManager.PERMISSION_DENIED) {
                this.callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, PERMISSION_DENIED_ERROR));
                return;
            }
        }

        // begin runs only when no entry in grantResults was denied; an empty grantResults array
        // also passes the loop and reaches this check.
        if(requestCode == PERMISSIONS_CHECK){
            IngoSdkManager.getInstance().begin(cordova.getActivity(), customerId, ssoToken);
        }
    }
    
    @Override
	public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {	
    	// Any action other than "launch" returns false, which Cordova treats as an unknown action.
    	if (action.equals("launch")) {
    		
    		this.callbackContext = callbackContext;
    		// Argument layout is index 0 customer id, 1 SSO token, 2 environment name and 3 an
    		// object of SDK properties; a missing or mistyped index throws JSONException out of
    		// execute.
    		final String environment = args.getString(2);
    		final JSONObject ingoProperties = args.getJSONObject(3);
    		
    		final HashMap<String, String> parsed_properties = new HashMap<String, String>();
    		
    		// Copies each property into a string map; a key whose value getString cannot return is
    		// logged and skipped, so the remaining keys are still passed on.
    		final Iterator<String> keys = ingoProperties.keys();
    		while(keys.hasNext()){
    			String key = keys.next();
    			try {
    				parsed_properties.put(key, ingoProperties.getString(key));
    			}
    			catch(Exception ex)
    			{
    				ex.printStackTrace();
    			}
    		}
    		
            this.customerId = args.getString(0);
      		this.ssoToken = args.getString(1);

      		// If initIngoSdk returns false, the incompatible-device message is sent and execute
      		// returns false.
      		final boolean sdk_initialized = IngoSdkManager.initIngoSdk(cordova.getActivity().getApplicationContext(),
                        new CordovaJsonSerializer(),
                        new CordovaJsonDeserializer(),
                        new CordovaGoogleAnalyticsHelper(),
                        new CordovaIovationHelper(),
                        new IngoVideoImageCaptureExperience(),
                        environment, parsed_properties);

            if(sdk_initialized) {
            	// Made non-cancelable so the user cannot dismiss it while the availability check
            	// is pending; the callback dismisses it first, whatever the outcome.
            	final ProgressDialog progressDialog = new ProgressDialog(cordova.getActivity());
				progressDialog.setIndeterminate(true);
				progressDialog.setCancelable(false);
				progressDialog.setMessage("Checking System Availability...");
				progressDialog.show();

				IngoSdkManager.checkIngoSystemStatus(new IsSystemAvailableCallback() {
					@Override
					public void onIngoSystemAvailableDetermined(
							boolean isSystemAvailable) {
						progressDialog.dismiss();
						
						if(isSystemAvailable) {
	                		try {
	                			String[] permissions=new String[]{Manifest.permission.READ_PHONE_STATE,Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_NETWORK_STATE,Manifest.permission.CAMERA,Manifest.permission.INTERNET,Manifest.permission.WRITE_EXTERNAL_STORAGE};
		                        boolean needs_permissions = false;
		                        // The loop checks every permission without stopping early, and the
		                        // full list is then requested, not only the missing ones.
		                        for(int i=0;i<permissions.length;i++){
		                            if(!cordova.hasPermission(permissions[i])){
				                        needs_permissions=true;
				                    }
				                }
				                if(needs_permissions){
				                    cordova.requestPermissions(IngoSdkPlugin.this, IngoSdkPlugin.PERMISSIONS_CHECK,permissions);
				                }else{
	                				IngoSdkManager.getInstance().begin(cordova.getActivity(), customerId, ssoToken);
	                			}
	                		}
	                		catch(Exception e) {
	                		    // Any exception while checking or requesting permissions or
	                		    // starting the SDK is reported with this generic message.
	                		    callbackContext.error("Error Starting Ingo!");
	                		}				
	                	}
	                	else {
				callbackContext.error("The system is down.");
	                	}
					}
            	});
            	// Returning true tells Cordova the action was accepted; the outcome is reported
            	// later through callbackContext.
            	return true;
            }
            
            callbackContext.error(bad_device_message);
			return false;
    	}
    	return false;
    }
 
    // JSON deserializer using GSON
	public final class CordovaJsonDeserializer implements JsonDeserializer {
		@Override
		public <T> T deserializeJsonIntoType(String jsonString, Class<T> type) {
			// A fresh Gson is built on each call, so no instance is shared between calls.
			Gson gson = new Gson();
			return gson.fromJson(jsonString, type);
		}
	}
	
	 // JSON serializer using GSON
	public final class CordovaJsonSerializer implements JsonSerializer {
		@Override
		public String serializeJsonObject(Object object) {
			Gson gson = new Gson();
			return gson.toJson(object);
		}
	}

	/**
	 * Satisfies the SDK's analytics interface with empty methods, so no analytics events are
	 * recorded.
	 */
	public final class CordovaGoogleAnalyticsHelper implements GoogleAnalyticsHelper {
		@Override public void trackActivityStart(Activity activity) {}
		@Override public void trackActivityStop(Activity activity) {}
		@Override public void positiveExperience(Context cntx) {}
		@Override public void negativeExperience(Context cntx) {}
		@Override public void feeTypeSwitched(Context cntx) {}
		@Override public void retakeCheckImage(Context cntx) {}
		@Override public void attemptedPromo(Context cntx) {}
		@Override public void promoSuccess(Context cntx) {}
		@Override public void promoFailure(Context cntx) {}
		@Override public void declinedTermsAndConditions(Context cntx) {}
		@Override public void declinedPrivacyPolicy(Context cntx) {}
	}

	/**
	 * Supplies the fraud-check blackbox string that the SDK asks for.
	 */
	public final class CordovaIovationHelper implements IovationHelper { 
		@SuppressWarnings("deprecation")
		@Override
		public String generateIovationBlackbox(Context context) {
			String blackbox = FraudForceManager.getInstance().getBlackbox(context);		
			// A null blackbox or the literal "0500" is rejected by throwing an unchecked exception
			// instead of being returned to the SDK.
			if(blackbox == null || blackbox.equals("0500")) {
				throw new RuntimeException("Protection offered by the system may have been compromised!"); 
			}
			return blackbox;
		}
	}
}
