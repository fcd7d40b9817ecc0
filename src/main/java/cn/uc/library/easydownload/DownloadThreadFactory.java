/*
 * Gives each thread of the download pool a numbered name so it can be told apart in thread dumps
 * and logs.
 */
package cn.uc.library.easydownload;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names the threads of the shared download pool.
 */
class DownloadThreadFactory implements ThreadFactory {

	private final AtomicInteger threadCount = new AtomicInteger(1);

	@Override
	public Thread newThread(Runnable runnable) {
		final Thread t = new Thread(runnable);
		// Numbering starts at 1. The atomic counter keeps names unique even when threads are
		// created concurrently, giving DownloadTask-pool-1, DownloadTask-pool-2 and so on.
		t.setName("DownloadTask-pool-" + threadCount.getAndIncrement());
		return t;
	}
}
