/*
 * Measures the average bytes per second since start() recorded a byte count and a time.
 */
package cn.uc.library.easydownload.speed;

/**
 * Average download speed since {@link #start(long)}.
 */
public class SpeedCalculator {

    private long baseBytes;
    private long startTime;

    public void start(long baseBytes) {
        this.baseBytes = baseBytes;
        this.startTime = System.currentTimeMillis();
    }

    /**
     * @return bytes per second, 0 before any time has passed
     */
    public long computeSpeed(long downloaded) {
        long elapsed = System.currentTimeMillis() - startTime;
        // Multiplies before dividing to keep precision: a base of 1000, 6000 downloaded and 2500
        // ms elapsed give 5000 * 1000 / 2500 = 2000 bytes per second.
        return elapsed > 0 ? (downloaded - baseBytes) * 1000L / elapsed : 0;
    }
}
