/*
 * Adds up bytes and time from samples sent by many threads and reports overall throughput.
 */
package cn.uc.library.easydownload.speed;

/**
 * Sums the bytes and the time spent moving them; samples may come from several threads.
 */
public class TransferMeter {

    private long bytes;
    private long nanos;

    public synchronized void addSample(int bytes, long nanos) {
        this.bytes += bytes;
        this.nanos += nanos;
    }

    /**
     * @return bytes per second, 0 before any sample
     */
    public synchronized long getSpeed() {
        // Computes in double so bytes * 1e9 cannot overflow a long: 3,000,000 bytes over 1.5e9 ns
        // gives 2,000,000 bytes per second.
        return nanos > 0 ? (long) (bytes * 1e9 / nanos) : 0;
    }
}
