/*
 * Checks that starting MainActivity loads the launch page and that config.xml maps each plugin
 * service name to its class.
 */
package com.teltevan.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.teltevan.cordova.ingo.IngoSdkPlugin;
import com.teltevan.cordova.plugin.facebook.CordovaFacebook;

import org.apache.cordova.PluginManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startLoadsTheLaunchPageWithThePluginsOfConfigXml() {
        JsBridge app = new JsBridge();
        // config.xml's index.html ends up at this address in the web view.
        assertEquals("https://localhost/index.html", app.webView.getUrl());
        // Loaded at start, before anything calls it
        assertTrue(ShadowLog.getLogsForTag("CordovaFacebook").size() > 0);
        // getPlugin creates a plugin on first request, so the checks below prove the mapping, not
        // loading at start.
        PluginManager plugins = app.webView.getPluginManager();
        assertTrue(plugins.getPlugin("IngoSdkPlugin") instanceof IngoSdkPlugin);
        assertTrue(plugins.getPlugin("Iovation") instanceof Iovation);
        assertTrue(plugins.getPlugin("CordovaFacebook") instanceof CordovaFacebook);
    }
}
