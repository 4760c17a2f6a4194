/*
 * Covers app launch. On a first launch, started with no output stream, the privacy agreement
 * shows: its link opens the policy page in the web view, consent opens the main page and clears
 * the saved not-accepted flag, and disagreeing asks for confirmation before exiting. On a
 * consented launch, a debuggable build restarted through the splash loads the main page from a
 * different host.
 */
package com.landavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.apkfuns.jsbridge.JsBridgeConfig;
import com.landavio.demo.activity.MainActivity;
import com.landavio.demo.activity.MainApplication;
import com.landavio.demo.activity.PrivacyAgreement;
import com.landavio.demo.activity.mywebview.MyWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** First launch and later launch. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    @Test
    public void firstLaunchShowsAgreementWhoseLinkOpensThePolicyAndConsentOpensTheMainPage() {
        // A fresh start with no consent saved, so the agreement screen comes first.
        AppDriver app = AppDriver.start(null);
        assertEquals(PrivacyAgreement.class, app.top().getClass());
        app.click("privactyAgreementText");
        assertEquals(MyWebViewActivity.class, app.top().getClass());
        assertEquals("https://h5.app.example/api/help/detailPage/173", app.page().getUrl());
        app.back();
        app.click("consentAndUse");
        assertEquals(MainActivity.class, app.top().getClass());
        // The agreement screen is closed rather than left under the main page.
        assertEquals(1, app.screens.size());
        // Consent stores false; the default true makes the check fail if the key was never
        // written.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences(MainApplication.PREFS_NAME, Context.MODE_PRIVATE)
                .getBoolean(MainApplication.NOT_ACCEPTED_PRIVACY_AGREEMENT, true));
        assertEquals("JsBridge", JsBridgeConfig.getSetting().getProtocol());
        assertTrue(app.page().getUrl().startsWith("https://h5.app.example/app/?time="));
    }

    @Test
    public void disagreeAsksFirstThenCancelStaysAndOkExits() {
        AppDriver app = AppDriver.start(null);
        app.click("disagree");
        // button2 is the dialog's negative button, which only closes the dialog; button1, the
        // positive button, exits.
        app.click("button2");
        assertFalse(app.exited);
        assertEquals(PrivacyAgreement.class, app.top().getClass());
        app.click("disagree");
        app.click("button1");
        assertTrue(app.exited);
    }

    @Test
    public void laterLaunchRunsTheSetupAndSplashOpensTheDebugAddressInADebugBuild() {
        AppDriver app = AppDriver.consented();
        // Setting FLAG_DEBUGGABLE before the restart makes the splash choose the nexth5 address.
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        app.restart();
        assertEquals(MainActivity.class, app.top().getClass());
        assertTrue(app.page().getUrl().startsWith("https://nexth5.app.example/app/?time="));
        // two launches recorded by the setup
        assertEquals(2, com.landavio.demo.Utils.KuangUtil.getLauchHistory().size());
    }
}
