/*
 * Checks with Robolectric that PermissionHelper asks for a missing permission through
 * RequestPermissionActivity and hands the answer to the caller's callback exactly once, and that a
 * permission the app already holds is reported straight away without starting that activity. Every
 * callback appends its grant results to results, so the size and contents of that list show how
 * often the callback ran and with what.
 */
package io.ixvomex.permission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PermissionHelperTest {
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * JUnit makes a new instance for each test, so this list starts empty in every test; each
     * callback call appends one grant-results array.
     */
    private final List<int[]> results = new ArrayList<>();
    private final PermissionHelper.PermissionCallback callback = (permissions, grantResults) -> results.add(grantResults);

    private RequestPermissionActivity requestAndAnswer(int answer) {
        Application app = RuntimeEnvironment.getApplication();
        // a fresh lambda, as the callers pass, has no other reference while the dialog shows
        PermissionHelper.requestPermissions(app, STORAGE, (permissions, grantResults) -> results.add(grantResults));
        // Asks for a garbage collection while the request is still pending, so a callback held
        // only weakly would be lost and the assertions on results that follow would fail.
        System.gc();
        // The helper must have started RequestPermissionActivity; its intent is handed to the
        // Robolectric-built activity so that the activity sees the same extras.
        Intent intent = shadowOf(app).getNextStartedActivity();
        // setup() runs the activity through create, start and resume, so the permission request
        // checked on the next line has to be made by then.
        RequestPermissionActivity activity = Robolectric.buildActivity(RequestPermissionActivity.class, intent).setup().get();
        assertArrayEquals(STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // Nothing may reach the callback before the user answers.
        assertTrue(results.isEmpty());
        // Plays back the user's answer as the system would deliver it, with request code 1.
        activity.onRequestPermissionsResult(1, STORAGE, new int[]{answer});
        // Answering must finish the activity; it is returned so that a test can send it further
        // results.
        assertTrue(activity.isFinishing());
        return activity;
    }

    @Test
    public void grantedRequestReachesTheCallbackOnce() {
        RequestPermissionActivity activity = requestAndAnswer(PackageManager.PERMISSION_GRANTED);
        // A second, late answer to the already finished activity must not call the callback again,
        // so results still holds one entry.
        activity.onRequestPermissionsResult(1, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, results.size());
        assertEquals(PackageManager.PERMISSION_GRANTED, results.get(0)[0]);
    }

    @Test
    public void heldPermissionIsReportedAtOnce() {
        Application app = RuntimeEnvironment.getApplication();
        // The permission is already granted to the app, so no dialog is needed.
        shadowOf(app).grantPermissions(STORAGE);
        PermissionHelper.requestPermissions(app, STORAGE, callback);
        // The callback ran synchronously inside requestPermissions, so its result is already
        // there.
        assertEquals(PackageManager.PERMISSION_GRANTED, results.get(0)[0]);
        // No activity was started to ask for the permission.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }
}
