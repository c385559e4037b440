/*
 * Gives each test a fresh test share server, a launched HomeActivity, and handles to its
 * MainWebView and the shadow application; the server is stopped after every test.
 */
package com.tortavo;

import static org.robolectric.Shadows.shadowOf;

import com.tortavo.act.HomeActivity;
import com.tortavo.view.MainWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import shareserver.ShareServer;

/** Before each test: the share-server stand-in on 127.0.0.1 and HomeActivity launched against it. */
@RunWith(RobolectricTestRunner.class)
public abstract class LaunchedAppTest {
    protected ShareServer server;
    protected HomeActivity activity;
    /** the object that the page calls as nativeApp */
    protected MainWebView nativeApp;
    protected ShadowApplication application;

    @Before
    public void launchApp() throws Exception {
        // The server starts before launch, so HomeActivity's first load and start-up requests have
        // somewhere to go.
        server = TestSupport.startServer();
        activity = TestSupport.launch();
        nativeApp = TestSupport.mainWebView(activity);
        application = shadowOf(RuntimeEnvironment.getApplication());
        // Intents started during launch are cleared, so tests see only those their own actions
        // start.
        application.clearNextStartedActivities();
    }

    @After
    public void stopServer() {
        server.stop();
    }
}
