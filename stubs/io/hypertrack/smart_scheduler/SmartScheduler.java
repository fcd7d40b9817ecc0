// Stands in for HyperTrack's SmartScheduler (io.hypertrack:smart-scheduler, not served): it runs each added job once, on the main looper, after the job's interval.
package io.hypertrack.smart_scheduler;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

public class SmartScheduler {

    public interface JobScheduledCallback {
        void onJobScheduled(Context context, Job job);
    }

    private static SmartScheduler instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final SparseArray<Runnable> pending = new SparseArray<>();

    private SmartScheduler(Context context) {
        this.context = context;
    }

    public static synchronized SmartScheduler getInstance(Context context) {
        if (instance == null) {
            instance = new SmartScheduler(context.getApplicationContext());
        }
        return instance;
    }

    public synchronized boolean addJob(final Job job) {
        removeJob(job.getJobId());
        Runnable run = new Runnable() {
            @Override
            public void run() {
                synchronized (SmartScheduler.this) {
                    if (pending.get(job.getJobId()) != this) {
                        return;
                    }
                    pending.remove(job.getJobId());
                }
                job.getJobScheduledCallback().onJobScheduled(context, job);
            }
        };
        pending.put(job.getJobId(), run);
        // Every job goes through this handler here, whatever its type; the real scheduler uses an
        // alarm or a periodic task for the other job types.
        return handler.postDelayed(run, Math.max(0, job.getIntervalMillis()));
    }

    public synchronized boolean removeJob(int jobId) {
        Runnable run = pending.get(jobId);
        if (run == null) {
            return false;
        }
        pending.remove(jobId);
        handler.removeCallbacks(run);
        return true;
    }
}
