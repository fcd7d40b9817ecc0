/*
 * Robolectric tests for SharedPrefsUtils, run after registering the test application with
 * CallerManager and a no-op event callback. One test checks that queued phone numbers come back in
 * batches of 25, in order. The other checks that the verified country code falls back to "IN"
 * until one is stored.
 */
package com.example.xcaller.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.example.xcaller.CallerManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SharedPrefsUtilsTest {

    @Before
    public void registerApp() {
        CallerManager.getInstance().register(RuntimeEnvironment.getApplication(), (event, properties) -> { });
    }

    @Test
    public void queuedNumbersAreTakenTwentyFiveAtATime() {
        List<String> numbers = new ArrayList<>();
        for (int i = 0; i < 27; i++) numbers.add("+9198000000" + (10 + i));
        // Twenty and then seven numbers are queued, but batches ignore that split. The first get
        // returns 25 across both calls, the next the last 2, and a third nothing, since each get
        // removes what it returns.
        SharedPrefsUtils.appendPhoneNumbers(numbers.subList(0, 20));
        SharedPrefsUtils.appendPhoneNumbers(numbers.subList(20, 27));

        assertEquals(numbers.subList(0, 25), SharedPrefsUtils.getPhoneNumbers());
        assertEquals(numbers.subList(25, 27), SharedPrefsUtils.getPhoneNumbers());
        assertTrue(SharedPrefsUtils.getPhoneNumbers().isEmpty());
    }

    @Test
    public void verifiedCountryCodeDefaultsToIndiaUntilStored() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("IN", CountryCodeStore.getInstance().getVerifiedCountryCode(app));
        // The code is stored under the key that CountryCodeStore reads.
        SharedPrefsUtils.putString(app, "key_verified_country_code", "BR");
        assertEquals("BR", CountryCodeStore.getInstance().getVerifiedCountryCode(app));
    }
}
