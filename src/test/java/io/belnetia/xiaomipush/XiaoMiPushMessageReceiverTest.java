/*
 * Delivers pass-through push messages to the receiver and checks what it stores and schedules.
 * setUp swaps AppDatabase's static instance for a MemoryDatabase by reflection, so getRecordDao
 * returns the in-memory MemoryRecordDao. It also routes RxJava's io scheduler to trampoline, so
 * any work the receiver puts there finishes before receive returns. A message due later must be
 * stored with its times in milliseconds and have a main-looper task scheduled. A message whose
 * time plus timeToLive has passed is neither stored nor scheduled. tearDown undoes both swaps.
 */
package io.belnetia.xiaomipush;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.os.SystemClock;

import com.xiaomi.mipush.sdk.MiPushMessage;

import io.belnetia.db.AppDatabase;
import io.belnetia.db.PageDao;
import io.belnetia.db.RecordDao;
import io.belnetia.db.ThumbnailDao;
import io.belnetia.db.model.NotificationRecord;
import io.reactivex.Maybe;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A pass-through message becomes a scheduled notification record. Room's database name and SQL are hidden, so the
 * records go to a table kept in memory here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class XiaoMiPushMessageReceiverTest {
    /**
     * Handed to the fake database and read directly by the tests through its records map.
     */
    private final MemoryRecordDao dao = new MemoryRecordDao();

    @Before
    public void setUp() throws Exception {
        // Trampoline runs each task at once on the calling thread, so database writes happen
        // before the assertions.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        setDatabase(new MemoryDatabase(dao));
    }

    @After
    public void tearDown() throws Exception {
        RxJavaPlugins.reset();
        // Clears the static field so the fake database does not carry over into other test
        // classes.
        setDatabase(null);
    }

    @Test
    public void laterMessageIsStoredAndScheduledForItsTime() {
        // display_time is in seconds, one hour ahead. The record must hold it as displayTime *
        // 1000 ms, and timeToLive 600 s as 600,000 ms.
        long displayTime = System.currentTimeMillis() / 1000 + 3600;
        receive("{\"id\":7,\"type\":\"video\",\"title\":\"Title\",\"text\":\"Body\",\"url\":\"http://site.test/v\","
                + "\"thumb_url\":\"http://site.test/t.png\",\"icon_url\":\"http://site.test/i.png\","
                + "\"display_time\":" + displayTime + ",\"timeToLive\":600}");

        NotificationRecord stored = dao.records.get(7);
        assertEquals("video", stored.type);
        assertEquals("Title", stored.title);
        assertEquals("Body", stored.text);
        // The payload's url is stored as extraData, and thumb_url and icon_url as imageUrl and
        // iconUrl.
        assertEquals("http://site.test/v", stored.extraData);
        assertEquals("http://site.test/t.png", stored.imageUrl);
        assertEquals("http://site.test/i.png", stored.iconUrl);
        assertEquals(displayTime * 1000, stored.scheduledTime);
        assertEquals(600_000, stored.timeToLive);
        assertFalse(stored.shown);
        // The next task time is an uptime Duration, so subtracting the current uptime gives the
        // delay. displayTime was rounded down to whole seconds, so the delay is at most 3600 s.
        // For example, at now = 1000.9 s the delay is 3599.1 s. The lower bound leaves 10 s of
        // slack for test time.
        long delay = shadowOf(getMainLooper()).getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis();
        assertTrue("job due in about an hour, got " + delay, delay > 3590_000 && delay <= 3600_000);
    }

    @Test
    public void expiredMessageIsDropped() {
        // Due two hours ago with a 60 s lifetime, so the window closed long before receipt.
        long displayTime = System.currentTimeMillis() / 1000 - 7200;
        receive("{\"id\":8,\"title\":\"Old\",\"url\":\"http://site.test/o\",\"display_time\":" + displayTime
                + ",\"timeToLive\":60}");

        assertTrue(dao.records.isEmpty());
        // Duration.ZERO means nothing is waiting on the main looper.
        assertEquals(Duration.ZERO, shadowOf(getMainLooper()).getNextScheduledTaskTime());
    }

    private static void receive(String payload) {
        MiPushMessage message = new MiPushMessage();
        message.setContent(payload);
        new XiaoMiPushMessageReceiver().onReceivePassThroughMessage(RuntimeEnvironment.getApplication(), message);
    }

    private static void setDatabase(AppDatabase database) throws Exception {
        // instance is static, so set is called with null as the target object.
        Field instance = AppDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, database);
    }

    /**
     * Only getRecordDao works; every other DAO and the table-clearing method throw, so any use of
     * them by the receiver fails the test. Room's base constructor calls
     * createInvalidationTracker, so that method returns a real tracker. createOpenHelper is only
     * reached from init, which is never called here.
     */
    static class MemoryDatabase extends AppDatabase {
        private final RecordDao dao;

        MemoryDatabase(RecordDao dao) {
            this.dao = dao;
        }

        @Override
        protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
            throw new UnsupportedOperationException();
        }

        @Override
        protected InvalidationTracker createInvalidationTracker() {
            return new InvalidationTracker(this);
        }

        @Override
        public void clearAllTables() {
            throw new UnsupportedOperationException();
        }

        @Override
        public ThumbnailDao getHistoryDao() {
            throw new UnsupportedOperationException();
        }

        @Override
        public RecordDao getRecordDao() {
            return dao;
        }

        @Override
        public PageDao getFavoriteSiteDao() {
            throw new UnsupportedOperationException();
        }
    }

    /** insert inserts or replaces. */
    static class MemoryRecordDao implements RecordDao {
        /**
         * Keyed by record id, so a stored record is read back with records.get(id) and getById
         * returns null for an unknown id.
         */
        final Map<Integer, NotificationRecord> records = new HashMap<>();

        @Override
        public void insert(NotificationRecord record) {
            records.put(record.id, record);
        }

        @Override
        public void delete(NotificationRecord record) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void insertAll(List<NotificationRecord> list) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void deleteAll(List<NotificationRecord> list) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void update(NotificationRecord record) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void updateAll(List<NotificationRecord> list) {
            throw new UnsupportedOperationException();
        }

        @Override
        public NotificationRecord getById(int id) {
            return records.get(id);
        }

        @Override
        public List<NotificationRecord> getSince(long now) {
            // Returns the records not yet shown whose window from scheduledTime to scheduledTime +
            // timeToLive contains now, both ends included. For example, scheduledTime 1,000,000
            // with timeToLive 600,000 is due from 1,000,000 to 1,600,000 ms.
            List<NotificationRecord> due = new ArrayList<>();
            for (NotificationRecord record : records.values()) {
                if (!record.shown && record.scheduledTime <= now && now <= record.scheduledTime + record.timeToLive) {
                    due.add(record);
                }
            }
            return due;
        }

        @Override
        public List<NotificationRecord> getUntil(long now) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Maybe<List<NotificationRecord>> observeSince(long now) {
            throw new UnsupportedOperationException();
        }
    }
}
