/*
 * Runs an update check through UpdateManager and answers its callbacks with dialogs, toasts and
 * analytics events. UpdateDialogListener holds the activity and a progress dialog; onStart shows
 * the dialog for channel 1, and both onSuccess and onError dismiss it. On success the encrypted
 * UpdateInfo fields are decrypted with RC4Cipher and shown in a confirmation dialog. Confirming
 * starts a permission request; once it is granted, the download is handed to DownloadRegistry
 * under a key derived from the URL's hash.
 */
package io.belnetia.update;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Toast;

import com.fensadex.Logs;

import app.crypto.XorDecoder;
import io.ixvomex.permission.PermissionHelper;
import io.fusiond.R;
import io.belnetia.analytics.AnalyticsTracker;
import io.belnetia.util.RC4Cipher;
import io.belnetia.util.StorageDirs;
import io.belnetia.download.DownloadRegistry;
import io.belnetia.pojo.UpdateInfo;

public class UpdateHelper {

    public static void checkUpdate(Activity activity, int channel) {
        // A new listener is made for each check, so its progress dialog belongs to this one check.
        UpdateManager.getInstance().checkUpdate(activity, channel, new UpdateDialogListener(activity));
    }

    static class UpdateDialogListener implements UpdateManager.UpdateListener {
        Activity activity;
        /**
         * Non-null only while the progress dialog is shown; dismissProgress clears it, so a second
         * dismiss does nothing.
         */
        private AlertDialog progressDialog;

        public UpdateDialogListener(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onStart(int fromChannel) {
            // Only channel 1 shows the progress dialog and the result toasts
            if (fromChannel == 1) {
                View layoutProgressUpdate = activity.getLayoutInflater().inflate(R.layout.layout_progress_update, null, false);
                progressDialog = new AlertDialog.Builder(activity)
                        .setView(layoutProgressUpdate)
                        .create();
                progressDialog.show();
                // The background button only dismisses the dialog; it does not touch the update
                // check.
                layoutProgressUpdate.findViewById(R.id.btn_background).setOnClickListener(v -> {
                    dismissProgress();
                });
            }
        }

        /**
         * Returns true if a dialog was open and dismissed, false if none was open.
         */
        private boolean dismissProgress() {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;

                return true;
            }
            return false;
        }

        @Override
        public void onSuccess(int fromChannel, UpdateInfo updateInfo) {
            // The event is tracked before the activity check, so it is counted even when no dialog
            // can be shown.
            AnalyticsTracker.onEvent(XorDecoder.decode(new byte[]{}, ""));
            if (activity == null || activity.isFinishing()) {
                return;
            }
            dismissProgress();
            // Each field is decrypted with a decoded key; the version name and code are also
            // reused for the file names below.
            final String versionName = RC4Cipher.decrypt(updateInfo.vivaVersionName, XorDecoder.decode(new byte[]{}, ""));
            final String versionCode = RC4Cipher.decrypt(updateInfo.vivaVersionCode, XorDecoder.decode(new byte[]{}, ""));
            String nameLine = XorDecoder.decode(new byte[]{}, "") + versionName;
            String codeLine = XorDecoder.decode(new byte[]{}, "") + versionCode;
            String descLine = XorDecoder.decode(new byte[]{}, "")
                    + RC4Cipher.decrypt(updateInfo.vivaUpdateDesc, XorDecoder.decode(new byte[]{}, ""));
            String downloadUrl = RC4Cipher.decrypt(updateInfo.vivaDownloadUrl, XorDecoder.decode(new byte[]{}, ""));
            new AlertDialog.Builder(activity)
                    .setTitle(XorDecoder.decode(new byte[]{}, ""))
                    .setMessage(nameLine + "\n" + codeLine + "\n" + descLine + "\n")
                    .setPositiveButton(XorDecoder.decode(new byte[]{}, ""), (dialog, which) -> {
                        // Example: version name 2.1 and code 21 give the base path of the default
                        // dir plus 2.1_21, to which the final and temporary suffixes are appended.
                        final String dirPath = StorageDirs.getDefaultDir().getPath() + '/';
                        final String basePath = dirPath + versionName +'_' + versionCode;
                        final String path = basePath + XorDecoder.decode(new byte[]{}, "");
                        final String tmpPath = basePath + XorDecoder.decode(new byte[]{}, "");
                        // The key is the URL's String.hashCode as decimal text, so the same URL
                        // always maps to the same key and different URLs can share one.
                        final String downloadKey = String.valueOf(downloadUrl.hashCode());
                        AnalyticsTracker.onEvent(XorDecoder.decode(new byte[]{}, ""));
                        PermissionHelper.requestPermissions(activity, new String[]{}, (permissions, grantResults) -> {
                            // The callback acts only when the first returned permission equals the
                            // decoded permission name; any other result is ignored.
                            if (permissions != null && permissions.length > 0 && XorDecoder.decode(new byte[]{}, "").equals(permissions[0])) {
                                // A null or empty grantResults counts as granted here, since only
                                // an explicit non-granted first result shows the toast.
                                if (grantResults != null && grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                                    Toast.makeText(activity, XorDecoder.decode(new byte[]{}, ""), Toast.LENGTH_SHORT).show();
                                } else {
                                    // Any task with the same key is removed before the task event
                                    // fires, so a repeated confirm replaces the earlier task.
                                    DownloadRegistry.getBridge().removeTask(downloadKey);
                                    DownloadRegistry.getTaskEventListener().onTaskEvent(downloadKey, downloadUrl, path, tmpPath);
                                }
                            }
                        });
                    })
                    .setCancelable(false)
                    .setNegativeButton(activity.getResources().getString(R.string.cancel), (dialog, which) -> AnalyticsTracker.onEvent(XorDecoder.decode(new byte[]{}, ""))).show();
        }

        @Override
        public void onError(int fromChannel, Throwable e) {
            // An UpdateException is treated as no update available and any other throwable as a
            // failed check; both track an event and toast for channel 1, but only the failure is
            // also logged through Logs.
            if (e instanceof UpdateManager.UpdateException) {
                AnalyticsTracker.onEvent(XorDecoder.decode(new byte[]{}, ""));
                // The finishing check comes after tracking, so the event is recorded even when the
                // activity is gone.
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                if (fromChannel == 1 && activity != null) {
                    Toast.makeText(activity, R.string.no_update_found, Toast.LENGTH_LONG).show();
                }

                dismissProgress();
            } else {
                AnalyticsTracker.onEvent(XorDecoder.decode(new byte[]{}, ""));
                Logs.getLogger().logExceptionFor(e, XorDecoder.decode(new byte[]{}, ""));

                if (activity == null || activity.isFinishing()) {
                    return;
                }
                // The check_update_fail toast is shown only for channel 1, matching where onStart
                // showed the dialog.
                if (fromChannel == 1 && activity != null) {
                    Toast.makeText(activity, R.string.check_update_fail, Toast.LENGTH_LONG).show();
                }

                dismissProgress();
            }
        }
    }
}
