/*
 * Tests that BaseConstants.setServers derives the server addresses from the server URL system
 * property. With a loopback URL, the base, SOAP and AppConfig addresses all build on that URL,
 * test mode is on and the DEV1 servers are chosen. With no property, the addresses stay null and
 * PRODUCTION is chosen. The tests change a process-wide property and static fields, so restore
 * puts the property back and re-runs setServers after each test.
 */
package com.belranix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.belranix.android.utils.Servers;
import com.branovan.android.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import unnamed.AppConfig;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseConstantsTest {

    /**
     * JUnit 4 builds a new instance for each test, so this holds the property's value from before
     * that test changed it.
     */
    private final String before = System.getProperty(BaseConstants.SERVER_URL_PROPERTY);

    @After
    public void restore() {
        if (before == null) {
            System.clearProperty(BaseConstants.SERVER_URL_PROPERTY);
        } else {
            System.setProperty(BaseConstants.SERVER_URL_PROPERTY, before);
        }
        // The static addresses were derived from the test's setting, so they are rebuilt from the
        // restored property for whatever runs next.
        BaseConstants.setServers(R.string.app_name);
    }

    @Test
    public void everyServerAddressFollowsTheSettingAndALoopbackServerMeansTestMode() {
        System.setProperty(BaseConstants.SERVER_URL_PROPERTY, "http://localhost:4567");
        BaseConstants.setServers(R.string.app_name);

        assertEquals("http://localhost:4567", BaseConstants.baseUrl);
        assertEquals("http://localhost:4567/services/soap", BaseConstants.soapServicesUrl);
        assertTrue(BaseConstants.isTestMode());
        assertEquals(Servers.DEV1, BaseConstants.getServers());
        assertEquals("http://localhost:4567", AppConfig.serverBaseUrl);
        assertEquals("http://localhost:4567/support/audio", AppConfig.audioUploadUrl);
        // Login turns a leading "http:" into "https:"; the upper-case scheme keeps plain HTTP.
        assertEquals("HTTP://localhost:4567", AppConfig.loginBaseUrl);
    }

    @Test
    public void withoutTheSettingThereIsNoServerAndNoTestMode() {
        // Clearing the property rather than leaving it unset guards against a value left by the
        // JVM or by an earlier test.
        System.clearProperty(BaseConstants.SERVER_URL_PROPERTY);
        BaseConstants.setServers(R.string.app_name);

        assertNull(BaseConstants.baseUrl);
        assertNull(BaseConstants.soapServicesUrl);
        assertNull(AppConfig.loginBaseUrl);
        assertFalse(BaseConstants.isTestMode());
        assertEquals(Servers.PRODUCTION, BaseConstants.getServers());
    }

    @Test
    public void knowsItRunsUnderRobolectricSoTheAppSkipsTheSdkSetUp() {
        assertTrue(BaseConstants.isRobolectric);
    }
}
