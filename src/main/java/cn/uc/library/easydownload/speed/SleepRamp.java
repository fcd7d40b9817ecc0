/*
 * Works out the pause before each retry: the first call waits startMs, and each later call waits
 * one equal step longer, up to maxMs.
 */
package cn.uc.library.easydownload.speed;

/**
 * Delay between retries: starts at startMs and grows in equal steps up to maxMs.
 */
public class SleepRamp {

    private final int maxMs;
    private final int stepMs;
    private int currentMs;

    public SleepRamp(int startMs, int maxMs, int steps) {
        this.maxMs = maxMs;
        this.currentMs = startMs;
        // Step size uses integer division, and steps below 1 count as 1: start 100, max 1000,
        // steps 3 gives 300, so the waits are 100, 400, 700, 1000, 1000.
        this.stepMs = (maxMs - startMs) / Math.max(steps, 1);
    }

    public void sleepAndStep() throws InterruptedException {
        Thread.sleep(currentMs);
        currentMs = Math.min(currentMs + stepMs, maxMs);
    }
}
