/*
 * Follows the app from launch through the configuration screen, the licence screen and the checks
 * after Accept, up to the login screen. It also covers the branches that stop short of login:
 * rejecting the licence, optional and forced updates, and no network. The version is changed in
 * AppConfig between Configure and Accept so that the later check sees it. The network is removed
 * on the shadow ConnectivityManager before Configure.
 */
package com.brivibex.ket.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.KeyEvent;

import org.robolectric.RuntimeEnvironment;

import brokerserver.BrokerServer;

import com.brivibex.init.Config;
import com.brivibex.ket.AppRun;
import com.brivibex.ket.KET;
import com.brivibex.ket.R;
import com.brivibex.ket.account.AccountDetails;
import com.brivibex.ket.login.BrokerLogin;

import config.AppConfig;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import prefs.PreferenceStore;

/** The start: Splash, Config, Eula, the 800 check and the way to the login screen. */
@RunWith(RobolectricTestRunner.class)
public class StartChainTest {

    @Test
    public void startsThroughConfigAndEulaToTheLoginScreen() throws Exception {
        AppRun app = AppRun.launch();
        assertTrue(RuntimeEnvironment.getApplication() instanceof KET);
        assertTrue(app.top() instanceof Config);
        // The configuration screen lists the test server's address as a choice.
        assertTrue(app.texts().contains("http://127.0.0.1:18080/raw/5"));

        app.click("Configure");
        // Configure writes the chosen server's URL and the app version into AppConfig's static
        // fields.
        assertEquals(BrokerServer.current().url(), AppConfig.url);
        assertEquals("1.4.24", AppConfig.version);
        // The splash screen, with its progress bar, stays below the licence screen.
        assertNotNull(app.below().findViewById(R.id.splash_progress_bar));
        assertTrue(app.top() instanceof Eula);

        app.click("Accept");
        assertTrue(app.top() instanceof BrokerLogin);
        // After Accept an app id is stored in preferences; the test sends it to the server and
        // expects it back in the reply.
        String appId = new PreferenceStore(app.top()).getString("app_id");
        assertNotNull(appId);
        assertTrue(BrokerServer.current().answer("800 <APP_ID=" + appId + ">##APP_ID=" + appId + "##").contains("APP_ID=" + appId));
        // The help desk number is already held by AccountDetails before any login.
        assertEquals("6531 1555", AccountDetails.getInstance(app.top()).getHelpDeskNo());
    }

    @Test
    public void backOnTheEulaRejectsItAndEndsTheStart() throws Exception {
        AppRun app = AppRun.launch().click("Configure");
        app.top().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        app.settle();
        // A null top means no activity is left.
        assertEquals(null, app.top());
    }

    @Test
    public void anOlderVersionGetsTheOptionalUpdateThatCanBeSkipped() throws Exception {
        AppRun app = AppRun.launch().click("Configure");
        // The version is set after Configure because Configure writes AppConfig.version; 1.3.5
        // here gets the skippable prompt, while 1.2.0 in the next test gets the forced one.
        AppConfig.version = "1.3.5";
        app.click("Accept");
        assertTrue(app.top() instanceof SplashScreen);
        app.click("Later");
        assertTrue(app.top() instanceof BrokerLogin);
    }

    @Test
    public void aVersionBelowTheMinimumGetsTheForcedUpdate() throws Exception {
        AppRun app = AppRun.launch().click("Configure");
        AppConfig.version = "1.2.0";
        app.click("Accept");
        assertTrue(app.top() instanceof SplashScreen);
        assertNotNull(app.find("Update"));
        assertNotNull(app.find("Exit"));
    }

    @Test
    public void withoutANetworkTheSplashOffersRetryAndExit() throws Exception {
        AppRun app = AppRun.launch();
        ConnectivityManager cm = (ConnectivityManager) app.top().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the splash show Retry and Exit instead of moving on.
        shadowOf(cm).setActiveNetworkInfo(null);
        app.click("Configure");
        assertNotNull(app.find(app.top().getString(R.string.label_retry)));
        assertNotNull(app.find("Exit"));
    }
}
