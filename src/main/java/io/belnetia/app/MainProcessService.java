/*
 * A remote service that routes logging calls to the shared Logs logger, deletes database records
 * in performMaintenance, and on each start command may open a file and may launch MainActivity
 * with an extra, depending on which intent extras are set.
 */
package io.belnetia.app;

import android.content.Intent;
import android.text.TextUtils;

import app.crypto.XorDecoder;

import cn.uc.android.library.easyipc.RemoteService;

import com.fensadex.Logs;

import io.belnetia.analytics.AnalyticsTracker;
import io.belnetia.util.AppUtils;
import io.belnetia.db.AppDatabase;
import io.belnetia.db.RecordDao;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

public class MainProcessService extends RemoteService implements Maintainable {
    @Override
    protected void onInitialize() {
        super.onInitialize();
    }

    @Override
    public void logExceptionFor(Throwable t, String throwablePlacement) {
        // All three logging methods delegate to Logs.getLogger, which MainApplication sets to an
        // AnalyticsTracker.
        Logs.getLogger().logExceptionFor(t, throwablePlacement);
    }

    @Override
    public void logException(Throwable t) {
        Logs.getLogger().logException(t);
    }

    @Override
    public void log(String event, String... properties) {
        Logs.getLogger().log(event, properties);
    }

    @Override
    public void performMaintenance() {
        RecordDao dao = AppDatabase.getInstance(this).getRecordDao();
        // Records are queried relative to the current time on an io thread, and the returned batch
        // is deleted only when it is not empty.
        dao.observeSince(System.currentTimeMillis())
                .subscribeOn(Schedulers.io())
                .subscribe(results -> {
                    if (!results.isEmpty()) {
                        dao.deleteAll(results);
                    }
                });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system may pass a null intent when it restarts the service, so both extras are read
        // only inside this check.
        if (intent != null) {
            String filePath = intent.getStringExtra(XorDecoder.decode(new byte[]{}, ""));
            if (!TextUtils.isEmpty(filePath)) {
                // The event is logged before the file is opened, and only when a path was given.
                AnalyticsTracker.onEvent(XorDecoder.decode(new byte[]{}, ""));
                AppUtils.openFile(new File(filePath), getApplicationContext());
            }
            String target = intent.getStringExtra(XorDecoder.decode(new byte[]{}, ""));
            // Launch happens only when the target equals a decoded value; FLAG_ACTIVITY_NEW_TASK
            // is needed because the start comes from a service context.
            if (!TextUtils.isEmpty(target) && XorDecoder.decode(new byte[]{}, "").equals(target)) {
                Intent launch = new Intent(getApplicationContext(), MainActivity.class);
                launch.putExtra(XorDecoder.decode(new byte[]{}, ""), XorDecoder.decode(new byte[]{}, ""));
                launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(launch);
            }
        }
        // The restart behaviour is left to the superclass.
        return super.onStartCommand(intent, flags, startId);
    }
}
