package com.teltevan.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IovationTest {
    @Test
    public void getBlackboxAnswersTheDeviceBlackboxMadeOnce() throws Exception {
        JsBridge app = new JsBridge();
        app.exec("Iovation", "get_blackbox", "[]");
        String first = app.messages();
        assertTrue(first, first.matches("\\d+ S01 Iovation1 s0500.+"));
        app.exec("Iovation", "get_blackbox", "[]");
        assertEquals(first.replace("Iovation1", "Iovation2"), app.messages());
    }

    @Test
    public void otherActionAnswersNoHandler() throws Exception {
        JsBridge app = new JsBridge();
        app.exec("Iovation", "get_status", "[]");
        assertTrue(app.messages().endsWith("F09 Iovation1 sNo handler for action get_status"));
    }
}
