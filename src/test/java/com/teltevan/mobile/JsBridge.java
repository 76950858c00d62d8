/*
 * Gives tests a started MainActivity, a way to call its plugins the way cordova.js does, and a way
 * to read back the answers. Plugin answers collect in the web view's native-to-JS queue, which
 * messages waits on and then drains in Cordova's encoded form. The call counter makes every
 * callback ID unique within one JsBridge.
 */
package com.teltevan.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.NativeToJsMessageQueue;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

/** Starts MainActivity under Robolectric and calls its plugins as cordova.js does. */
public class JsBridge {
    /**
     * setup() runs the activity through create, start and resume, so plugins loaded at start have
     * done their start-up before the constructor ends.
     */
    public final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    public final MainActivity activity = controller.get();
    /**
     * Reads Cordova's private fields by reflection; field needs the class that declares each one,
     * not MainActivity.
     */
    public final CordovaWebView webView = field(CordovaActivity.class, "appView", activity);
    private final NativeToJsMessageQueue queue = field(CordovaWebViewImpl.class, "nativeToJsMessageQueue", webView);
    private int calls;

    public JsBridge() {
        queue.setBridgeMode(0); // keeps the results queued, as cordova.js would poll them
    }

    /** cordova.exec(ok, fail, service, action, args); the callback ID is the service and a count. */
    public void exec(String service, String action, String args) {
        // The counter is shared by all services: exec("Iovation", ...) then exec("IngoSdkPlugin",
        // ...) gives Iovation1 then IngoSdkPlugin2.
        webView.getPluginManager().exec(service, action, service + ++calls, args);
    }

    /** What JS gets next, once the main thread, and for at most 5 s another thread, has sent it. */
    public String messages() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 100 && queue.isEmpty(); i++) {
            Thread.sleep(50);
        }
        // Each message comes back as its length, a space and then e.g. "F09 Iovation1 s...", with
        // several queued messages joined back to back; null if none came.
        return queue.popAndEncode(false);
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Class<?> type, String name, Object owner) {
        try {
            // getDeclaredField searches only the given class, not its superclasses.
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            // The cast is unchecked: a wrong T only fails where the caller uses the value.
            return (T) field.get(owner);
        } catch (ReflectiveOperationException e) {
            // Reflection failures become AssertionError, so tests fail plainly and need no checked
            // exceptions.
            throw new AssertionError(e);
        }
    }
}
