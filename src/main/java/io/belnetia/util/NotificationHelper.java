/*
 * Turns push-message data into NotificationRecord rows and shows them as system notifications,
 * either at once or later through a SmartScheduler job. dispatchNotification hands a record to
 * handleNotification, moving the work off the main thread when called on it. handleNotification
 * checks the stored copy, then either stores and schedules a future record or shows one whose
 * time-to-live window is still open. The shown flag kept through RecordDao is the shared state
 * that the immediate path, the scheduled job and the showUnsentNotifications sweep each check or
 * set. showNotification blocks while Glide downloads images.
 */
package io.belnetia.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.fensadex.Logs;
import com.google.firebase.messaging.RemoteMessage;

import app.crypto.XorDecoder;

import io.fusiond.R;
import io.belnetia.analytics.AnalyticsTracker;
import io.belnetia.app.MainActivity;
import io.belnetia.db.AppDatabase;
import io.belnetia.db.RecordDao;
import io.belnetia.db.model.NotificationRecord;
import io.hypertrack.smart_scheduler.Job;
import io.hypertrack.smart_scheduler.SmartScheduler;
import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class NotificationHelper {

    /**
     * Keys into the RemoteMessage data map that fromRemoteMessage copies into the matching
     * NotificationRecord fields.
     */
    public static final String idKey = XorDecoder.decode(new byte[]{}, "");
    public static final String titleKey = XorDecoder.decode(new byte[]{}, "");
    public static final String bodyKey = XorDecoder.decode(new byte[]{}, "");
    public static final String typeKey = XorDecoder.decode(new byte[]{}, "");
    public static final String imageKey = XorDecoder.decode(new byte[]{}, "");
    public static final String iconKey = XorDecoder.decode(new byte[]{}, "");
    public static final String ttlKey = XorDecoder.decode(new byte[]{}, "");
    private static final String logTag = XorDecoder.decode(new byte[]{}, "");
    /**
     * Supplies notification ids and PendingIntent request codes. It starts at 0 in each process,
     * so the first id is always 1 and ids repeat after a restart.
     */
    private static final AtomicInteger idCounter = new AtomicInteger(0);

    /**
     * Shows each record returned by getSince(now), marks it shown and writes all of them back in
     * one updateAll call. Which rows qualify is decided by the DAO query, and an empty result
     * skips the write.
     */
    private static void showUnsentNotifications(RecordDao dao, Context context) {
        long now = System.currentTimeMillis();

        List<NotificationRecord> records = dao.getSince(now);

        List<NotificationRecord> sent = new ArrayList<>();
        for (NotificationRecord record : records) {
            showNotification(context, record);
            record.shown = true;
            sent.add(record);
        }
        if (!sent.isEmpty()) {
            dao.updateAll(sent);
        }
    }

    public static void dispatchNotification(Context context, NotificationRecord record) {
        // Comparing loopers detects the main thread. There the work goes to an RxJava io thread
        // with no error callback; on any other thread it runs synchronously.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            // move the work off the main thread
            Completable.fromAction(() -> handleNotification(context, record)).subscribeOn(Schedulers.io()).subscribe();
        } else {
            handleNotification(context, record);
        }
    }

    private static void showNotification(Context context, NotificationRecord record) {

        NotificationManager manager = getNotificationManager(context);

        // Auto-cancel removes the notification when tapped, and the default notification sound is
        // attached.
        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, XorDecoder.decode(new byte[]{}, ""))
                .setSmallIcon(R.drawable.icon_small)
                .setColorized(true)
                .setContentTitle(record.title)
                .setContentText(record.text)
                .setSound(uri)
                .setAutoCancel(true);

        NotificationCompat.BigPictureStyle bigPictureStyle = null;

        // loadBitmap returns null for an empty URL or a failed download, so a record without a
        // usable image gets the plain layout.
        Bitmap bigPicture = loadBitmap(context, record.imageUrl);
        if (bigPicture != null) {
            bigPictureStyle = new NotificationCompat.BigPictureStyle()
                    .setBigContentTitle(record.title)
                    .setSummaryText(record.text);
            bigPictureStyle.bigPicture(bigPicture);
        }

        // With a big picture the icon goes to the expanded view through bigLargeIcon; otherwise it
        // becomes the collapsed large icon.
        Bitmap largeIcon = loadBitmap(context, record.iconUrl);
        if (largeIcon != null) {
            if (bigPictureStyle != null) {
                bigPictureStyle.bigLargeIcon(largeIcon);
            } else {
                builder.setLargeIcon(largeIcon);
            }
        }
        // One of two analytics events records which layout was used. The event after notify is
        // sent once for every notification shown.
        if (bigPictureStyle != null) {
            AnalyticsTracker.onEvent(XorDecoder.decode(new byte[]{}, ""), XorDecoder.decode(new byte[]{}, ""), XorDecoder.decode(new byte[]{}, ""));
            builder.setStyle(bigPictureStyle);
        } else {
            AnalyticsTracker.onEvent(XorDecoder.decode(new byte[]{}, ""), XorDecoder.decode(new byte[]{}, ""), XorDecoder.decode(new byte[]{}, ""));
        }

        Intent intent = new Intent(context, MainActivity.class);

        // extraData reaches MainActivity inside a nested Bundle stored as an extra under a decoded
        // key.
        Bundle bundle = new Bundle();
        bundle.putString(XorDecoder.decode(new byte[]{}, ""), record.extraData);
        intent.putExtra(XorDecoder.decode(new byte[]{}, ""), bundle);

        // The same id is both the notification id and the PendingIntent request code. Each
        // notification therefore gets its own PendingIntent rather than reusing one for an equal
        // intent.
        int id = nextNotificationId();
        builder.setContentIntent(PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_IMMUTABLE));

        manager.notify(id, builder.build());

        AnalyticsTracker.onEvent(XorDecoder.decode(new byte[]{}, ""));
    }

    /**
     * This is called for every notification. The platform updates an existing channel with the
     * same id instead of duplicating it, so re-creating it each time is allowed.
     */
    private static NotificationManager getNotificationManager(Context context) {

        NotificationManager manager = (NotificationManager) context.getSystemService(XorDecoder.decode(new byte[]{}, ""));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = XorDecoder.decode(new byte[]{}, "");
            String name = XorDecoder.decode(new byte[]{}, "");
            String description = XorDecoder.decode(new byte[]{}, "");
            NotificationChannel channel = new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(description);
            manager.createNotificationChannel(channel);
        }
        return manager;
    }

    /**
     * Logs how many records getUntil(now) returned, then schedules each one again.
     */
    public static void processDueNotifications(Context context) {
        final RecordDao dao = AppDatabase.getInstance(context).getRecordDao();

        long now = System.currentTimeMillis();

        List<NotificationRecord> records = dao.getUntil(now);

        Log.i(logTag, XorDecoder.decode(new byte[]{}, "") + records.size());

        for (NotificationRecord record : records) {
            // Each pass also runs the full showUnsentNotifications sweep, so n records mean n
            // sweeps.
            scheduleOne(context, dao, record);
        }
    }

    private static void scheduleOne(Context context, final RecordDao dao, final NotificationRecord record) {
        scheduleJob(context, record, dao);

        // show due notifications that have not been shown yet
        showUnsentNotifications(dao, context);
    }

    /**
     * Three outcomes: already shown (sweep only), scheduled in the future (store and schedule), or
     * due within its time-to-live (show now). Records past their window are dropped without any
     * write.
     */
    public static void handleNotification(Context context, NotificationRecord record) {
        RecordDao dao = AppDatabase.getInstance(context).getRecordDao();
        NotificationRecord dbRecord = dao.getById(record.id);

        if (dbRecord != null) {
            /*
            if record has already been shown
             */
            if (dbRecord.shown) {
                showUnsentNotifications(dao, context);
                return;
            }
        }

        // Example: a scheduledTime 60000 ms ahead is inserted, then scheduleJob sets an interval
        // of about 60000 ms.
        if (record.scheduledTime > System.currentTimeMillis()) {
            dao.insert(record);
            scheduleJob(context, record, dao);
            showUnsentNotifications(dao, context);
        } else if (record.scheduledTime + record.timeToLive >= System.currentTimeMillis()) {
            showNotification(context, record);
            // A record new to the database is inserted already marked shown, so later sweeps and
            // jobs skip it.
            if (dbRecord == null) {
                record.shown = true;
                dao.insert(record);
            } else if (!dbRecord.shown) {
                /*
                If the notification is scheduled, we update its status to shown.
                 */
                dbRecord.shown = true;
                dao.update(dbRecord);
            }
        }
    }

    /**
     * Removes any job with the record's id and adds one whose interval is the time left until
     * scheduledTime. When the job fires it rereads the database and shows the record only if it is
     * not yet marked shown.
     */
    private static void scheduleJob(final Context context, final NotificationRecord record, final RecordDao dao) {

        // The callback moves the database read and the blocking image loads onto an io thread.
        SmartScheduler.JobScheduledCallback job = (ctx, scheduledJob) -> Completable.fromAction(() -> {
            NotificationRecord dbRecord = dao.getById(record.id);
            if (dbRecord == null || !dbRecord.shown) {
                showNotification(context, record);
                record.shown = true;
                // Writes back the record captured when scheduling, now marked shown, not the
                // freshly read dbRecord.
                dao.update(record);
            }
        }).subscribeOn(Schedulers.io()).subscribe();

        SmartScheduler scheduler = SmartScheduler.getInstance(context);
        scheduler.removeJob(record.id);
        Job.Builder builder = new Job.Builder(record.id, job, 0, XorDecoder.decode(new byte[]{}, ""));
        builder.setRequiredNetworkType(2);
        builder.setRequiresCharging(false);
        builder.setIntervalMillis(record.scheduledTime - System.currentTimeMillis());
        scheduler.addJob(builder.build());
    }

    private static int nextNotificationId() {
        return idCounter.incrementAndGet();
    }

    /**
     * Returns null when the data map is null or the id is missing or not an integer. The parse
     * exception is caught, printed and logged.
     */
    public static NotificationRecord fromRemoteMessage(@NonNull RemoteMessage message) {
        Map<String, String> payload = message.getData();
        // The ttlKey value is in seconds, and a non-numeric value leaves 0. Example: "30" becomes
        // 30000.
        long ttl = 0;
        if (payload != null) {
            String ttlStr = payload.get(ttlKey);
            if (ttlStr != null) {
                try {
                    ttl = Long.parseLong(ttlStr) * 1000; // convert seconds to milli
                } catch (Exception ignored) {
                }
            }
        }
        try {
            NotificationRecord record = new NotificationRecord();
            record.id = Integer.parseInt(payload.get(idKey));
            record.type = payload.get(typeKey);

            record.title = payload.get(titleKey);
            record.text = payload.get(bodyKey);

            record.imageUrl = payload.get(imageKey);
            record.iconUrl = payload.get(iconKey);
            record.extraData = payload.get(XorDecoder.decode(new byte[]{}, ""));

            // getTtl() is in seconds. Casting to long before multiplying keeps the millisecond
            // value from overflowing int.
            record.timeToLive = (long) message.getTtl() * 1000;
            // scheduledTime takes the millisecond value converted from the ttlKey entry above,
            // while timeToLive comes from the message's own TTL.
            record.scheduledTime = ttl;

            return record;
        } catch (Exception e) {
            e.printStackTrace();
            Logs.getLogger().logExceptionFor(e, XorDecoder.decode(new byte[]{}, ""));
        }
        return null;
    }

    /**
     * Glide's blocking get() waits for the decoded bitmap and cannot be used on the main thread.
     * Any failure is logged against the URL and gives null.
     */
    private static Bitmap loadBitmap(Context context, String image) {
        if (TextUtils.isEmpty(image)) return null;
        try {
            RequestBuilder<Bitmap> builder = Glide.with(context).asBitmap();
            builder.load(image);
            return builder.submit().get();
        } catch (Exception e) {
            Logs.getLogger().logExceptionFor(e, image);
        }
        return null;
    }
}
