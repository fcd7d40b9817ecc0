/*
 * Downloads one segment of a task into the shared temporary file and retries the whole segment
 * after an error until it succeeds or must stop. On each pass it reads the segment through the
 * worker, opens its own RandomAccessFile at the segment start and copies the data, either
 * asynchronously or inline, depending on asyncWrite. When the loop ends, the segment index is
 * released in the store so it can be acquired again.
 */
package cn.uc.library.easydownload;

import cn.uc.library.easydownload.model.SegmentConfig;

import java.io.RandomAccessFile;

/**
 * Segment 下载任务
 */
class SegmentTask extends DownloadTask.TrackedJob {

    final DownloadTask.Worker worker;
    final DownloadTask.ContentFetcher fetcher;
    final SegmentConfig.SegmentInfo segment;

    SegmentTask(DownloadTask.Worker worker,
                DownloadTask.ContentFetcher fetcher,
                SegmentConfig.SegmentInfo segment) {
        // TrackedJob is an inner class of DownloadTask, so its constructor has to be called on the
        // enclosing DownloadTask instance the worker holds.
        worker.outer.super();
        this.worker = worker;
        this.fetcher = fetcher;
        this.segment = segment;
    }

    @Override
    public void doWork() {
        RandomAccessFile raFile = null;
        while (true) {
            try {
                worker.checkCancelled();
                worker.readSegment(fetcher, segment);
                //多线程下载，保证线程安全，各自线程操作自己的文件
                raFile = new RandomAccessFile(worker.outer.tmpFile, "rw");
                //seek到当前线程的起始offset
                raFile.seek(segment.startOffset);

                if (worker.outer.asyncWrite) {
                    worker.readSegmentsAsync(segment, fetcher, raFile);
                } else {
                    worker.copySegment(segment, fetcher, raFile);
                }
                //设置任务完成状态
                worker.outer.completed = (segment.endOffset <= 0)
                        || (worker.outer.store.getFileLength() > 0
                        && worker.outer.store.calculateDownloaded() == worker.outer.store.getFileLength());
                break;
            } catch (Throwable e) {
                synchronized (worker.outer) {
                    // The loop exits without reporting failure when the task was restarted, its
                    // future was cancelled or shouldRetry(e) holds. The check runs under the
                    // task's monitor, so it agrees with other segment threads that hit errors at
                    // the same time.
                    if (worker.outer.restarted || worker.outer.future.isCancelled() || worker.shouldRetry(e)) {
                        //出现异常 或 取消任务 ==> 原因：重启或取消任务
                        break;
                    }
                    //判断任务是否有剩余线程
                    if (worker.decrementActive()<0){
                        //出现异常 ==> 原因：无重启 和 无取消任务 和 任务无剩余线程
                        worker.outer.fail(e);
                        break;
                    }
                }
                //否则重新执行本段下载
            } finally {
                if (raFile != null) {
                    try {
                        raFile.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        worker.outer.store.releaseSegment(segment);
        finishTask();
    }
}
