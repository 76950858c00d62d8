/*
 * Calls the Iovation plugin through JsBridge and checks its answers. get_blackbox gets a
 * successful blackbox string, also when two requests wait on Cordova's thread pool together, and
 * any other action gets an error.
 */
package com.teltevan.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaInterfaceImpl;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class IovationTest {
    @Test
    public void getBlackboxAnswersTheDeviceBlackboxMadeOnce() throws Exception {
        JsBridge app = new JsBridge();
        app.exec("Iovation", "get_blackbox", "[]");
        String first = app.messages();
        // S01 is Cordova's encoding of an OK result with no kept callback, and the string payload
        // starts with the blackbox prefix.
        assertTrue(first, first.matches("\\d+ S01 Iovation1 s0500.+"));
        app.exec("Iovation", "get_blackbox", "[]");
        // Apart from the callback ID the second answer is identical, length prefix included, since
        // Iovation1 and Iovation2 have the same length.
        assertEquals(first.replace("Iovation1", "Iovation2"), app.messages());
    }

    @Test
    public void twoRequestsMadeBeforeEitherRunsAreEachAnswered() throws Exception {
        JsBridge app = new JsBridge();
        CountDownLatch hold = new CountDownLatch(1);
        ExecutorService pool = Executors.newSingleThreadExecutor();
        // The pool's only thread blocks on the latch, so anything queued behind it waits.
        pool.execute(() -> { try { hold.await(); } catch (InterruptedException e) { } });
        Field threadPool = CordovaInterfaceImpl.class.getDeclaredField("threadPool");
        threadPool.setAccessible(true);
        // Swaps this pool into the CordovaInterfaceImpl behind the activity, so work handed to
        // Cordova's thread pool waits until both execs are in.
        threadPool.set(JsBridge.field(CordovaActivity.class, "cordovaInterface", app.activity), pool);
        app.exec("Iovation", "get_blackbox", "[]");
        app.exec("Iovation", "get_blackbox", "[]");
        hold.countDown();
        pool.shutdown();
        // Lets the queued work finish, for at most 5 s, before the answers are read.
        pool.awaitTermination(5, TimeUnit.SECONDS);
        String answers = app.messages();
        // Both callback IDs must appear; their order is not checked.
        assertTrue(answers, answers.contains(" Iovation1 ") && answers.contains(" Iovation2 "));
    }

    @Test
    public void otherActionAnswersNoHandler() throws Exception {
        JsBridge app = new JsBridge();
        app.exec("Iovation", "get_status", "[]");
        assertTrue(app.messages().endsWith("F09 Iovation1 sNo handler for action get_status"));
    }
}
