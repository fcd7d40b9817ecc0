// Stands in for HyperTrack's SmartScheduler Job (io.hypertrack:smart-scheduler, not served): a job's id, callback and interval.
package io.hypertrack.smart_scheduler;

public class Job {
    private final int jobId;
    private final SmartScheduler.JobScheduledCallback callback;
    private final long intervalMillis;

    private Job(Builder builder) {
        jobId = builder.jobId;
        callback = builder.callback;
        intervalMillis = builder.intervalMillis;
    }

    public int getJobId() {
        return jobId;
    }

    public SmartScheduler.JobScheduledCallback getJobScheduledCallback() {
        return callback;
    }

    public long getIntervalMillis() {
        return intervalMillis;
    }

    public static class Builder {
        private final int jobId;
        private final SmartScheduler.JobScheduledCallback callback;
        private long intervalMillis;

        /**
         * The job type and tag are dropped here; the real builder keeps them, and the type picks
         * how the job is run.
         */
        public Builder(int jobId, SmartScheduler.JobScheduledCallback callback, int jobType, String tag) {
            this.jobId = jobId;
            this.callback = callback;
        }

        /** Only the main looper runs jobs here, so the network type does not matter. */
        public Builder setRequiredNetworkType(int networkType) {
            return this;
        }

        /** Only the main looper runs jobs here, so charging does not matter. */
        public Builder setRequiresCharging(boolean requiresCharging) {
            return this;
        }

        public Builder setIntervalMillis(long intervalMillis) {
            this.intervalMillis = intervalMillis;
            return this;
        }

        public Job build() {
            return new Job(this);
        }
    }
}
