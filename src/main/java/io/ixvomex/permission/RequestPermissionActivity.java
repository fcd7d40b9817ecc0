/*
 * Short-lived activity that asks the system for the permissions in its "extra_permissions" extra
 * and, when "request_screen_capturing" is set, for screen capture. It passes each result to
 * PermissionHelper and then finishes, or finishes straight away in onCreate when there is nothing
 * to ask for.
 */
package io.ixvomex.permission;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;

@TargetApi(21)
public class RequestPermissionActivity extends Activity {
    private static final int REQUEST_PERMISSION = 1;
    /**
     * Both requests share code 1, and onActivityResult does not check the code, so any activity
     * result is treated as the capture result.
     */
    private static final int REQUEST_MEDIA_PROJECTION = REQUEST_PERMISSION;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or refused capture passes null, which PermissionHelper reports as denied.
        PermissionHelper.onProjectionResult(resultCode == Activity.RESULT_OK ? data : null);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean end = true;
        String[] permissions;

        // The assignment inside the condition runs only on M and later, where requestPermissions
        // exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && (permissions = getIntent().getStringArrayExtra("extra_permissions")) != null
                && permissions.length > 0) {
            requestPermissions(permissions, REQUEST_PERMISSION);
            end = false;
        }

        if (getIntent().getBooleanExtra("request_screen_capturing", false)) {
            MediaProjectionManager mediaProjectionManager =
                    (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            Intent captureIntent = mediaProjectionManager.createScreenCaptureIntent();
            startActivityForResult(captureIntent, REQUEST_MEDIA_PROJECTION);
            end = false;
        }

        if (end) {
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults) {
        if (requestCode == REQUEST_PERMISSION) {
            PermissionHelper.onPermissionsResult(permissions, grantResults);
        }
        finish();
    }
}
