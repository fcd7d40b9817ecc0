package cn.uc.library.easydownload.model;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.LinkedList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 缓冲池，读写分离，异步处理<br>
 * 可以用缓冲池（bufferCount）来做流的缓冲
 * */
public class BufferPipe implements Runnable {
    /** 同步锁 */
    private final ReentrantLock lock;
    /** 签发信号 */
    private final Condition taskAdded;
    /** 获取信号 */
    private final Condition bufferReturned;

    /** 缓冲块集合（循环利用该BufferList的中的块进行数据的写入 ） */
    private final LinkedList<byte[]> buffers;
    /** 任务列表 */
    private final LinkedList<IoTask> tasks;

    /** 运行标识 */
    private boolean running;
    /** 异常对象 */
    private Throwable failure;

    /**
     * 构造一个缓冲池
     * @param bufferCount 缓冲块的个数
     * @param bufferCapacity 每个缓冲块的大小
     * */
    private BufferPipe(int bufferCount, int bufferCapacity) {
        /** 初始化列表 */
        tasks = new LinkedList<IoTask>();
        buffers = new LinkedList<byte[]>();
        lock = new ReentrantLock();
        taskAdded = lock.newCondition();
        bufferReturned = lock.newCondition();

        /** 初始化缓冲池（循环利用） */
        for (int i = 0; i < bufferCount; i++)
            buffers.addLast(new byte[bufferCapacity]);
        running = true;
    }

    /**
     * 创建一个缓冲池
     * @param bufferCount 缓冲块的个数
     * @param bufferCapacity 每个缓冲块的大小
     * @return 缓冲池对象
     * */
    public static BufferPipe create(int bufferCount, int bufferCapacity) {
        return new BufferPipe(bufferCount, bufferCapacity);
    }

    /**
     * 获取内部异常
     * @return 内部异常信息<br>
     *      正常返回，返回null对象
     * */
    public Throwable getFailure() {
        return failure;
    }

    /**
     * 获取缓冲区
     * @return 缓冲区，缓冲池停止后返回null
     * */
    public byte[] take() throws Throwable {
        try {
            lock.lock();

            /** 抛出异常 */
            if(failure != null) throw failure;

            // While running, hands out a pooled block or waits for recycle(); once run() has
            // stopped, every taker woken by its signal gets null.
            while (running) {
                if (!buffers.isEmpty())
                    return buffers.removeFirst();
                bufferReturned.await();
            }
            return null;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Runs tasks one at a time in submission order on the calling thread. An interrupt ends it
     * quietly; any other throwable becomes the failure that take() rethrows and submit() wraps.
     */
    public void run() {
        try {
            while (true) {
                IoTask task = null;
                try {
                    lock.lock();
                    while (tasks.isEmpty())
                        taskAdded.await();
                    task = tasks.removeFirst();
                } finally {
                    lock.unlock();
                }
                if (task != null)
                    task.run();
            }
        } catch (Throwable e) {
            // The stop task from shutdown() interrupts this thread, so the next await ends the
            // loop here without recording a failure.
            if (e instanceof InterruptedException || e instanceof InterruptedIOException)
                return;
            this.failure = e;
        } finally {
            try {
                lock.lock();
                // Every leftover task is run, under the lock, and its exceptions are dropped, so a
                // queued stop task or write latch is always reached.
                IoTask task;
                while ((task = tasks.poll()) != null) {
                    try {
                        task.run();
                    } catch (Exception ignore) {
                    }
                }
                // After this, submit() drops tasks without error and take() returns null to every
                // waiting taker.
                running = false;
                bufferReturned.signalAll();
            } finally {
                lock.unlock();
            }
        }
    }

    /**
     * 提交任务
     * @param task 需要签发的任务
     * */
    public void submit(IoTask task) throws IOException {
        try {
            lock.lock();
            if(failure != null) throw new IOException(failure);
            // A recorded failure is reported first; a stopped pipe silently drops the task.
            if(!running)return;
            tasks.addLast(task);
            taskAdded.signal();
        } finally {
            lock.unlock();
        }
    }

    /**
     * 停止缓冲池的运行
     * */
    public void shutdown() {
        // With tasks pending, the caller waits on the latch, outside the lock, until the worker
        // reaches the stop task, so every earlier task has run. The local is nulled so the finally
        // block does not unlock a second time.
        ReentrantLock lock = this.lock;
        lock.lock();
        try {
            if (!running) return;

            try{
                if (tasks.isEmpty()) {
                    // Nothing is queued, so the interrupt task is enqueued without waiting.
                    submit(new IoTask() {
                        @Override
                        public void run() throws IOException {
                            Thread.currentThread().interrupt();
                        }
                    });
                } else {
                    final CountDownLatch latch = new CountDownLatch(1);
                    submit(new IoTask() {
                        @Override
                        public void run() throws IOException {
                            latch.countDown();
                            Thread.currentThread().interrupt();
                        }
                    });
                    /** 等待信号结束 */
                    lock.unlock();
                    lock = null;
                    latch.await();
                }
            }catch (Exception ignore){}
        } finally {
            if (lock != null)
                lock.unlock();
        }
    }

    /**
     * 向缓冲池中归还缓冲块
     * @param data 归还的缓冲块
     * */
    public void recycle(byte[] data) {
        try {
            lock.lock();
            // The block is appended without any check of its size or where it came from.
            buffers.addLast(data);
            bufferReturned.signal();
        } finally {
            lock.unlock();
        }
    }

    public interface IoTask {
        public void run() throws IOException;
    }
}
