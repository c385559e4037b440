/*
 * Checks that starting the app requests ProcessCheckService, and that the service's loop ends the
 * app once ActivityUtils shows no activity for ten minutes. The blocking onHandleIntent runs on
 * its own thread and reads the static activityCount and changeTime. Meanwhile the test sets those
 * values and polls from the main thread. The finally block calls onDestroy and then joins the loop
 * thread, whichever way the checks end.
 */
package com.tortavo.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Process;

import com.tortavo.TestSupport;
import com.tortavo.act.HomeActivity;
import com.tortavo.utils.ActivityUtils;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

/** The app starts ProcessCheckService, which closes the app after ten idle minutes. */
@RunWith(RobolectricTestRunner.class)
public class ProcessCheckServiceTest {

    @Test
    public void startedByTheAppAndClosesItAfterTenIdleMinutes() throws Exception {
        // The service must be the next started service, since the application requested it when it
        // came up, before any activity.
        assertEquals(ProcessCheckService.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedService().getComponent().getClassName());
        // Resetting the count first makes the assert below see only this activity's start.
        ActivityUtils.activityCount = 0;
        final HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).create().start().get();
        assertEquals(1, ActivityUtils.activityCount);
        // Zero lets the wait below detect the loop writing a fresh change time.
        ActivityUtils.changeTime = 0;

        final ProcessCheckService service = Robolectric.buildService(ProcessCheckService.class).create().get();
        Thread loop = new Thread(new Runnable() {
            @Override
            public void run() {
                service.onHandleIntent(null);
            }
        });
        loop.start();
        try {
            TestSupport.waitUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return ActivityUtils.changeTime > 0;
                }
            });
            assertFalse(activity.isFinishing());

            ActivityUtils.activityCount = 0;
            // 600000 ms is ten minutes, so with no activities the change time already counts as
            // idle long enough.
            ActivityUtils.changeTime = System.currentTimeMillis() - 600000L;
            TestSupport.waitUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return ShadowProcess.wasKilled(Process.myPid());
                }
            });
            assertTrue(activity.isFinishing());
        } finally {
            service.onDestroy();
            loop.join();
        }
    }
}
