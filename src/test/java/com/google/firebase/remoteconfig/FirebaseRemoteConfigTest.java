package com.google.firebase.remoteconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import io.fusiond.R;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FirebaseRemoteConfigTest {
    @Test
    public void defaultsAreReadAndAFetchActivatesOnce() {
        // as MainApplication and MainActivity use it
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        config.setConfigSettings(new FirebaseRemoteConfigSettings.Builder().setDeveloperModeEnabled(false).build());
        config.setDefaults(R.xml.remote_config_defaults);
        List<Boolean> activated = new ArrayList<>();
        config.fetch(300L).addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                activated.add(config.activateFetched());
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, activated.size());
        assertTrue(activated.get(0));
        assertFalse(config.activateFetched());
        // the shipped defaults hold no keys: a key reads as empty and false
        assertEquals("", config.getString("any"));
        assertFalse(config.getBoolean("any"));
    }
}
