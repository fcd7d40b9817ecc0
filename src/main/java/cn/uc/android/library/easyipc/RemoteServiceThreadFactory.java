/*
 * Creates plain threads for a RemoteService pool, naming each with a counter that starts at 1, so
 * the first is RemoteService-pool-1 and the next RemoteService-pool-2.
 */
package cn.uc.android.library.easyipc;

import android.support.annotation.NonNull;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

class RemoteServiceThreadFactory implements ThreadFactory {

	final RemoteService service;

	private final AtomicInteger threadCount;

	RemoteServiceThreadFactory(RemoteService service) {
		this.service = service;
		// AtomicInteger keeps the numbers unique when several threads request new threads at once.
		this.threadCount = new AtomicInteger(1);
	}

	@Override
	public Thread newThread(@NonNull Runnable runnable) {
		final Thread t = new Thread(runnable);
		t.setName("RemoteService-pool-" + this.threadCount.getAndIncrement());
		return t;
	}
}
