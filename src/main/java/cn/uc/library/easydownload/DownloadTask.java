/*
 * Downloads one file from one or more URLs into a temporary file and reports progress, completion,
 * cancellation or errors to a Listener. start() submits a Worker to a shared thread pool. The
 * Worker first runs a FileInfoJob that fetches the length and name and sets up or checks the
 * SegmentConfig stored next to the temporary file. It then repeatedly hands out segments to
 * SegmentTasks, which read through ContentFetchers and write either directly or through a
 * BufferPipe. Shared state is guarded by the DownloadTask monitor, whose wait/notify also lets
 * sub-tasks wake the worker. On some failures the whole download restarts once with one thread and
 * only the first URL, and on success the temporary file is renamed to the final file.
 */
package cn.uc.library.easydownload;

import cn.uc.android.library.easylog.Logger;
import cn.uc.library.easydownload.exception.ConfigException;
import cn.uc.library.easydownload.exception.DownloadException;
import cn.uc.library.easydownload.exception.SegmentException;
import cn.uc.library.easydownload.exception.TaskException;
import cn.uc.library.easydownload.exception.UrlException;
import cn.uc.library.easydownload.model.BufferPipe;
import cn.uc.library.easydownload.model.DownloadUrl;
import cn.uc.library.easydownload.model.SegmentConfig;
import cn.uc.library.easydownload.model.UrlList;
import cn.uc.library.easydownload.speed.FileUtils;
import cn.uc.library.easydownload.speed.SpeedCalculator;
import cn.uc.library.easydownload.speed.SystemProperties;
import cn.uc.library.easydownload.speed.TransferMeter;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A task used to download a file from url, which supports multiple backup urls.
 * 
 * @see DownloadTask#start()
 * @see DownloadTask#cancel()
 * @see DownloadTask.Builder
 */
public class DownloadTask {
	
	/**
	 * Callbacks come from pool threads: onStart from the info job, onProgress and the final
	 * callback from the worker, and onCancelled possibly from cancel() through the executor.
	 */
	public static interface Listener {
		/**
		 * Called when download started
		 * @param mimeType content type reported by the info fetcher
		 * @param fileLength file length reported by the info fetcher
		 */
		void onStart(String mimeType, long fileLength);

		/**
		 * Called when progress changed. 
		 *  
		 * @param downloaded Bytes downloaded to disk.
		 * @param fileLength Bytes of the whole file, -1 when unknown.
		 * @param speed download speed.
		 */
		void onProgress(long downloaded, long fileLength, long speed);
		
		/**
		 * Called only after the temporary file has been renamed to the final file when they
		 * differ; the counts come from the segment config.
		 */
		void onComplete(long downloaded, long fileLength, File file);
		
		/**
		 * Receives the temporary file, which is kept for a later resume.
		 */
		void onCancelled(File file);
		
		/**
		 * Called when download failed.
		 */
		void onError(Throwable t);
	}
	
	/**
	 * onCancel is called by TrackedTask.cancel before the thread is interrupted, and onClose by
	 * finishTask when the tracked job ends.
	 */
	public static interface FetchSource {
		/**
		 * Get Url used when fetching file content
		 */
		URL getUrl();
		
		/**
		 * The info job uses this as the file length, and readSegment compares it with the stored
		 * length in multi-segment mode.
		 */
		long getContentLength();

		void onCancel();
		
		void onClose();
	}
	
	/**
	 * Requests file info, such as file name and length, from a url.
	 */
	public static interface InfoFetcher extends FetchSource {
		
		/**
		 * headers is either the builder's object as given or, when it is a map keyed by String
		 * with List values, the entry for this URL's string.
		 */
		void fetch(URL url, Object headers);
		
		/**
		 * Used only when no final path was given; the name must resolve directly inside the
		 * temporary file's folder.
		 */
		String getSuggestedName();
		
		/**
		 * In multi-request mode a URL answering false is skipped in favour of the next one.
		 */
		boolean isRangeSupported();
		
		String getMimeType();
	}
	
	/**
	 * Request file content
	 */
	public static interface ContentFetcher extends FetchSource {
		/**
		 * Indicates the effective url to access
		 * @param url the url to fetch
		 * @param isMultiSegement indicates whether content is separated into segments
		 * @param startPos start position of segment
		 * @param endPos end position of segment
		 * @param headers additional headers
		 */
		void fetch(URL url, boolean isMultiSegement, long startPos, long endPos, Object headers);
		
		/**
		 * readFully calls this until the buffer is full or -1 is returned.
		 */
		int read(byte buffer[], int offset, int length) throws IOException;
	}
	
	/**
	 * Created lazily on first use and shared by every DownloadTask.
	 */
	private static ThreadPoolExecutor executor; 
	/**
	 * Caps the thread count accepted by the constructor, e.g. a request for 50 threads gives 30.
	 */
	private static final int MAX_THREAD_COUNT = 30;
	
	/**
	 * The pool has no core threads, no upper limit and a SynchronousQueue, so each command runs at
	 * once on an idle or a new thread, and threads idle for 30 seconds end.
	 */
	static void execute(Runnable command) {
		if (executor == null) {
			synchronized (DownloadTask.class) {
				if (executor == null) {
					executor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 30, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(), new DownloadThreadFactory());
					executor.allowCoreThreadTimeOut(true);
				}
			}
		}
		executor.execute(command);
	}
	
	/**
	 * Listener called when progress or download status changed, indicating file name, received bytes and file length etc.
	 */
	final Listener listener;
	
	/**
	 * Failing URLs are removed from this list during the download, and a restart keeps only the
	 * first.
	 */
	UrlList source;
	
	/**
	 * Where file content is downloaded to during download.
	 */
	final File tmpFile;
	
	/**
	 * Where file content is stored at the end of download, suggested by the info fetcher if not specified.
	 */
	File finalFile;
	
	/**
	 * The Worker's future; sub-tasks test its cancelled or done state to decide whether to stop.
	 */
	FutureTask<Void> future;

	private final FetcherFactory fetcherFactory;
	
	//////////////////////// downloading status //////////////////////// 
    boolean completed;
    /**
     * First failure recorded by fail(); when set, finishDownload reports onError instead of
     * cancellation or completion.
     */
    private Throwable error;
	/**
	 * True while Worker.call runs a pass and false once it has finished reporting.
	 */
	private boolean running;

	/////////////////////////////// configuration ///////////////////////////
	boolean asyncWrite;
	
    /**
     * Segment configuration stored next to the temporary file
     */
	SegmentConfig store;
	
	/**
	 * Passed to every fetch, either whole or looked up by URL string.
	 */
	private Object headers;
	
	/**
	 * Download thread count currently
	 */
	int threadCount;
	
	/**
	 * Fixed segment size, or 0 to compute it from the file length and thread count
	 */
	private final int segmentSize;
	
	/**
	 * Also makes start() create a fresh segment config instead of loading the stored one.
	 */
	private final boolean overwrite;
	/**
	 * When true, the config file is deleted after a successful completion.
	 */
	private final boolean deleteConfig;
	
	/**
	 * Created by the info job only when asyncWrite is on, with threadCount * 2 buffers of 65536
	 * bytes, and shut down in waitForTasks.
	 */
	BufferPipe writer;
	/**
	 * Starts at the fetcher factory's pool size and is only changed under the monitor by
	 * decrementActive.
	 */
	private int activeCount;
	private Object tag;
	
	/**
	 * Guarded by the monitor: TrackedJob.call adds the task and finishTask removes it and notifies
	 * the worker.
	 */
	private Set<TrackedTask> runningTasks;
	private final SpeedCalculator meter;
	/**
	 * Present only when the easydownload.profile_write_speed property is true, so writeBuffer
	 * times disk writes only then.
	 */
	private final TransferMeter writeProfiler;
	/**
	 * Set once the single allowed restart has happened, so a second restart request ends the
	 * download instead.
	 */
	boolean restarted;
	/**
	 * Set by shouldRetry and checked by the content loop and by Worker.call after sub-tasks end.
	 */
	private boolean restartRequested;
	/**
	 * Set by the info job when it ends, successful or not; download() waits on the monitor until
	 * then.
	 */
	boolean infoReady;
	
	private DownloadTask(
			UrlList source, File tmpFile, File finalFile, Object headers, FetcherFactory fetcherFactory, 
			Listener listener, int threadCount, int segmentSize, boolean overwrite, boolean deleteConfig, Object tag) {
		
		this.source = source;
		
		// Without a temporary path the content is written straight to the final file, and the
		// later rename is skipped because both fields hold the same object.
		if (tmpFile != null) {
			this.tmpFile = tmpFile;
		} else {
			this.tmpFile = finalFile;
		}
		this.finalFile = finalFile;

		this.headers = headers;
		this.fetcherFactory = fetcherFactory;
		
		this.listener = listener;
		
		this.threadCount = Math.min(threadCount, MAX_THREAD_COUNT);
		this.segmentSize = segmentSize;
		this.overwrite = overwrite;
		this.deleteConfig = deleteConfig;
		
		this.activeCount = fetcherFactory.getPoolSize();
		// Asynchronous writing is on unless the system property turns it off.
		asyncWrite = SystemProperties.getBooleanProperty(ENABLE_ASYNC_WRITE_PROPNAME, true);
		this.tag = tag;
		
		meter = new SpeedCalculator();
		writeProfiler = SystemProperties.getBooleanProperty("easydownload.profile_write_speed", false) ? new TransferMeter() : null;
	}
	
	/**
	 * Build a new task
	 * @see DownloadTask.Builder#build()
	 */
	public static class Builder {
		
		private List<String> urls = new ArrayList<String>();
		
		private FetcherFactory fetcherFactory;
		
		private Listener listener;
		
		private String tmpPath;
		private String finalPath;
		
		private Object headers;
		
		private boolean overwrite;
		
		private boolean deleteConfig;
		
		/**
		 * Defaults to 3 unless the easydownload.max_seg_count property gives another value.
		 */
		private int maxThreads = SystemProperties.getIntProperty(MAX_SEG_COUNT_PROPNAME, 3);
		private Object tag;
		
		private int segmentSize;
		
		/**
		 * Returns null for a null or empty path; an existing file is deleted when overwrite is
		 * set, an existing directory is rejected, and missing parent folders are created.
		 */
		private File buildFile(String path) {
			File file = null;
			if (path != null && path.length() != 0) {
				file = new File(path);
				if (file.exists()) {
					if (file.isFile()) {
						if (overwrite) {
							file.delete();
						}
					} else {
						throw new IllegalArgumentException("Path exists but not a file: " + file);
					}
				} 
				
				File p = file.getParentFile();
				if (p != null && !p.exists()) {
					p.mkdirs();
				}
			}
			return file;
		}
		
		public Builder setFetcherFactory(FetcherFactory downloader) {
			this.fetcherFactory = downloader;
			return this;
		}

		public Builder setTmpPath(String tmpPath) {
			this.tmpPath = tmpPath;
			return this;
		}

		public Builder setListener(Listener listener) {
			this.listener = listener;
			return this;
		}
		
		public Builder setOverwrite(boolean overwrite) {
			this.overwrite = overwrite;
			return this;
		}
		
		public Builder setMaxThreads(int maxThreads) {
			this.maxThreads = maxThreads;
			return this;
		}
		
		public Builder setTag(Object tag) {
			this.tag = tag;
			return this;
		}
		
		public Builder addUrls(List<String> urls) {
			this.urls.addAll(urls);
			return this;
		}
		
		public Builder setFinalPath(String finalPath) {
			this.finalPath = finalPath;
			return this;
		}
		
		public Builder setHeaders(Object headers) {
			this.headers = headers;
			return this;
		}
		
		public Builder setDeleteConfig(boolean deleteConfig) {
			this.deleteConfig = deleteConfig;
			return this;
		}
		
		/**
		 * Checks run before any file is touched, but buildFile then may delete existing output
		 * files and create folders even though the task is not started yet.
		 */
		public DownloadTask build() {
			if (this.fetcherFactory == null) {
				throw new IllegalStateException("downloader cannot be null");
			}
			
			if (segmentSize < 0) {
				throw new IllegalStateException("segmentSize must not be less than 0");
			}
			
			if (maxThreads <= 0) {
				throw new IllegalStateException("maxThreadCount must be greater than 0");
			}
			
			if (this.urls.isEmpty()) {
				throw new IllegalArgumentException("url cannot be null");
			}
			
			if (this.tmpPath == null && this.finalPath == null) {
				throw new IllegalArgumentException("Either tmpOutputFilePath or finalOutputFilePath must not be null");
			}
			
			UrlList source = new UrlList();
			
			// Every URL is parsed before any file is built, and the first malformed one aborts the
			// build.
			for (String url : urls) {
				try {
					URL u = new URL(url);
					source.addUrl(new DownloadUrl(u));
				} catch (MalformedURLException e) {
					throw new IllegalArgumentException("URL is malformed: " + url);
				}
			}

			File tmpFile = buildFile(tmpPath);
			File finalFile = buildFile(finalPath);
			
			return new DownloadTask(source, tmpFile, finalFile, headers, fetcherFactory, listener, maxThreads, segmentSize, overwrite, deleteConfig, tag);
		}

	}
	
	/**
	 * A null fetcher from either create method is treated by the worker as a failure of the whole
	 * task.
	 */
	public static interface FetcherFactory<T> {
		
		int getPoolSize();

		InfoFetcher createInfoFetcher();
		
		ContentFetcher createContentFetcher();
	}
	
	private final static String MAX_SEG_COUNT_PROPNAME = "easydownload.max_seg_count";
	private static final String ENABLE_ASYNC_WRITE_PROPNAME = "easydownload.enable_async_write";

	
	/**
	 * Wraps a TrackedJob so that cancelling it informs the fetch source before the FutureTask
	 * interrupts the job's thread.
	 */
	private class TrackedTask extends FutureTask<Void> {
		private TrackedTask(FetchSource fetchSource, TrackedJob job) {
			super(job);
			this.fetchSource = fetchSource;
			// Gives the job a back-reference so that finishTask can close and unregister this
			// task.
			job.setTask(this);
		}
		
		@Override
		public boolean cancel(boolean mayInterruptIfRunning) {
			this.fetchSource.onCancel();
			return super.cancel(mayInterruptIfRunning);
		}

		private FetchSource fetchSource;

		private void close() {
			fetchSource.onClose();
		}
	}
	
	/**
	 * A job that starts after the worker's future is done returns without running. Each doWork
	 * must end by calling finishTask, because waitForTasks waits until runningTasks is empty.
	 */
	abstract class TrackedJob implements Callable<Void> {
		
		private TrackedTask task; 

		void finishTask() {
			// Closing, removing and notifying under the monitor wakes a worker waiting in
			// waitForTasks or in the content loop.
			synchronized (DownloadTask.this) {
				task.close();
				runningTasks.remove(task);
				DownloadTask.this.notify();
			}
		}
		
		private void setTask(TrackedTask task) {
			this.task = task;
		}
		
		@Override
		public final Void call() {
			// Both checking and adding are under the task lock.
			synchronized (DownloadTask.this) {
				if (future.isDone()) {
					return null;
				}
				runningTasks.add(task);
			}
			
			doWork();
			return null;
		}


		public abstract void doWork();
	}
	
	class Worker implements Callable<Void> {
		
		final DownloadTask outer = DownloadTask.this;
		/**
		 * Defaults to 1000 ms, which sets both the progress callback rate and the content loop's
		 * longest wait.
		 */
		private final long reportIntervalMs = SystemProperties.getIntProperty("easydownload.report_progress_interval_msec", 1000);

		private Worker() {
		}
		
		private void dispatchContent() {
	        // A fixed segmentSize wins; otherwise the size is computed from the bytes still left
	        // and the thread count.
	        int segSize = segmentSize > 0 ? segmentSize : computeSegmentSize(store.readBaseLength(), store.getFileLength()); 
	        SegmentConfig.SegmentInfo seg = store.acquireSegment(segSize);
	        
			// No segment was left to hand out, so this pass starts no task.
			if (seg == null) {
				return;
			}
			ContentFetcher f = fetcherFactory.createContentFetcher();
			if (f == null) {
				// Abnormal case, abort ASAP
				throw new IllegalStateException("requesting FileContentFetcher failed");
			}
			// Each pass of the content loop starts at most one new segment task.
			DownloadTask.execute(new TrackedTask(f, new SegmentTask(this, f, seg)));
		}
		
		private void dispatchInfo() {
			InfoFetcher s = fetcherFactory.createInfoFetcher();
			if (s == null) {
				// Abnormal case, abort ASAP
				throw new IllegalStateException("requesting FileInfoFetcher failed");
			}
			
			execute(new TrackedTask(s, new FileInfoJob(this, s)));
		}
		
		/**
		 * Called while holding the monitor. Cancelling inside the loop does not remove entries,
		 * since only finishTask removes them and it needs the monitor held here. wait() releases
		 * the monitor so finishing jobs can unregister. Interrupts are ignored so that no sub-task
		 * outlives this call, and the writer is shut down only after every segment task that might
		 * submit to it has ended.
		 */
		private void waitForTasks() {
	        for (TrackedTask tt : runningTasks) {
	        	tt.cancel(true);
	        }
	        
	        // Wait for the running sub-tasks to finish
	        while (runningTasks.size() > 0) {
	        	try {
					DownloadTask.this.wait();
				} catch (InterruptedException e) {
					// ignore
				}
	        }
	        
	        if (writer != null) {
	        	writer.shutdown();
	        }
		}
		
		/**
		 * With length 1000 and 1000 bytes downloaded this is true; an unknown length stored as -1
		 * is never complete unless the flag was set.
		 */
		private boolean isComplete() {
			return completed || 
					store.isLengthKnown() && 
					store.getFileLength() > 0 && store.calculateDownloaded() == store.getFileLength();
		}
		
		/**
		 * Error outranks cancellation, which outranks completion; when none applies, for example
		 * the content ended short without an error, no listener callback is made.
		 */
		private void finishDownload() {
        	if (error != null) {
        		Logger.info("DownloadTask failed: %s, %s, cause: %s", source, tmpFile, error);
        		if (listener != null) listener.onError(error);
        	} else if (future.isCancelled()) {
        		Logger.info("DownloadTask cancelled: %s, %s", source, tmpFile);
        		if (listener != null) listener.onCancelled(tmpFile);
        	} else {
        		completed = isComplete();
        		if (completed) {
            		// A failed rename is reported as an error, and the temporary file and its
            		// config stay for the next start.
            		if (tmpFile != finalFile && !tmpFile.renameTo(finalFile)) {
            			error = new IOException("cannot rename " + tmpFile + " to " + finalFile);
            			if (listener != null) listener.onError(error);
            			return;
            		}
            		Logger.info("DownloadTask completed: %s, %s", source, finalFile);
            		
        			long downloaded = store.calculateDownloaded();
					long fileLength = store.getFileLength();
					if (listener != null) listener.onComplete(downloaded, fileLength, finalFile);
        			
        			if (deleteConfig) {
        				store.deleteConfigFile();
        			}
            	}
        	}
		}
		
		/**
		 * Under the monitor; returns the count after the decrement.
		 */
		final int decrementActive() {
			synchronized (DownloadTask.this) {
				return --activeCount;
			}
		}
		
		/**
		 * Including info fetch and data fetch
		 */
		@Override
		public Void call() {
			// Runs at most two passes: the second only when a restart was requested and none has
			// happened yet.
			while (true) {
				// 1. Gather download info
				try {
					running = true;
					infoReady = false;
					// Skips the download only when the stored state is complete and the final file
					// already has the stored length.
					if (!isComplete() || finalFile == null || finalFile.length() != store.getFileLength()) {
						download();
					}
				} catch (Throwable e) {
					// Interruptions and failures seen after cancellation are not recorded as
					// errors; any other failure goes through fail, which cancels the future.
					if (!(e instanceof InterruptedException)) {
						if (!future.isCancelled()) {
			        		fail(e);
						}
					}
				}
				
				synchronized (DownloadTask.this) {
					waitForTasks();
					// The restart deletes the temporary file, resets the config to one thread and
					// keeps the first URL, then loops back to fetch the info again.
					if (restartRequested) {
						if (!restarted) {
							source.keepOnlyFirst();
							restartWithThreads(1);
							restarted = true;
							Logger.debug("now will restart task: %s", source);
							continue;
						}
					}
					finishDownload();
		        	store.close();
					running = false;
					
					return null;
				}
			}
		}
		
		/**
		 * Throws InterruptedException when cancelled while waiting for the info job; the checked
		 * exception is swallowed in call.
		 */
		private void download() throws InterruptedException {
			dispatchInfo();
			synchronized (DownloadTask.this) {
				// The info job sets infoReady before finishTask takes the monitor and notifies, so
				// the wait either is skipped or is woken after the flag is set.
				if (!infoReady) {
					DownloadTask.this.wait();
				}
			}
			
			if (isComplete()) {
				return;
			}
            
            // 2. Issue sub-tasks to fetch the content
            long downloaded = 0;
            long total = 0;
            long lastReportTime;
            long lastSaveConfigTime;
            
            // Starts the speed meter from the bytes already downloaded, so a resume begins
            // counting from there.
            meter.start(store.calculateDownloaded());
            lastSaveConfigTime = lastReportTime = System.currentTimeMillis();
            // After a restart request the loop stops so call can restart, unless the single
            // restart is already used; it runs only while the store reports a known length.
            while ((!restartRequested || restarted) && store.isLengthKnown()) {
            	dispatchContent();
				
        		downloaded = store.calculateDownloaded();
				total = store.getFileLength();
				
				long now = System.currentTimeMillis();
        		if (now - lastReportTime >= reportIntervalMs) {
        			if (listener != null) {
        	            long speed = meter.computeSpeed(downloaded);
    					listener.onProgress(downloaded, total, speed);
    					
    					String diskWriteSpeedStr = writeProfiler != null ? FileUtils.formatSpeed(writeProfiler.getSpeed()) : "0MB/s";

    					Logger.debug("tasks running: running=%d, %d, downloading: %d/%d, read=%s, write=%s, time_remaining=%s", 
    							runningTasks.size(), executor.getPoolSize(), downloaded, total, FileUtils.formatSpeed(speed), diskWriteSpeedStr, FileUtils.formatTimeRemaining(speed, total - downloaded));
            			lastReportTime = System.currentTimeMillis();
        			}
	        			
        			now = System.currentTimeMillis();
	        		// Saves the config only when at least 262144 new bytes exist since the last
	        		// save and 3 seconds have passed, e.g. saved 1048576 and downloaded 1400000
	        		// triggers a save after 3 seconds.
	        		if (downloaded - store.getSavedLength() >= 262144L) {
	        			if (now - lastSaveConfigTime >= 3000L) {
	        				store.save();
	        				lastSaveConfigTime = now;
		            	}
	        		}
        		}
        		
        		synchronized (DownloadTask.this) {
    	            if (completed || (total > 0 && downloaded == total)) {
    	            	break;
    	            }
            		// With a 1000 ms interval and 400 ms since the last report this waits 600 ms;
            		// finishTask's notify can end the wait early.
            		long waitTime = Math.min(reportIntervalMs, reportIntervalMs - (System.currentTimeMillis() - lastReportTime));
    				if (waitTime > 0) {
            			DownloadTask.this.wait(waitTime);
            		}
        		}
        		
			}
            
		}

		/**
		 * Tries each URL once in list order through nextUrl. It returns true for a URL that
		 * supports ranges in multi-request mode and records its redirected URL, and false when
		 * single-request mode pins the first answering URL or when no answering URL supports
		 * ranges. TaskException, interruption and cancellation abort at once; other errors drop
		 * the URL and try the next, and the last URL's error is rethrown.
		 */
		private boolean fetchInfoUrls(InfoFetcher s) {
			// First fetch: url and length;
            boolean multiRequest = (!store.isLengthKnown() || store.isMultiSegment()) && !restarted;
            Throwable e = null;
            DownloadUrl thisUrl = null;
            // Runs once per URL, e.g. 3 URLs give count values 2, 1, 0, so count > 0 in the catch
            // means another URL remains.
            for (int count = source.getUrlCount(); --count >= 0; ) {
            	try {
            		thisUrl = source.nextUrl();
            		URL url = thisUrl.getEffectiveUrl(multiRequest);
            		s.fetch(url, FileUtils.isMapOf(headers, String.class, List.class) ? ((Map) headers).get(url.toString()) : headers);
            		// exception will be thrown if cancelled
            		checkCancelled();
            		if (!multiRequest) {
            			source.setSingleUrl(thisUrl);
            			return false;
            		}
            		if (!s.isRangeSupported()) {
            			// This url answered, so an earlier url's error is no longer the outcome
            			e = null;
            			continue;
            		}
            		thisUrl.setRedirectedUrl(s.getUrl());
            		return true;
            	} catch (Throwable ee) {
            		e = ee;
            		if (!(e instanceof TaskException) && 
            			!(e instanceof InterruptedException) &&
            			!future.isCancelled()) {
            			source.removeUrl(thisUrl);
            			if (count > 0) {
            				continue;
            			}
            		}
            		throw sneakyThrow(e);
            	}
            }
            
            if (e != null) {
            	throw sneakyThrow(e);
			}
            return false;
		}

		/**
		 * A non-positive count keeps the current thread count and a positive one replaces it; the
		 * config reset and the deleted temporary file make the download start from zero.
		 */
		private void restartWithThreads(int maxThreads) {
	    	if (maxThreads <= 0) {
				maxThreads = DownloadTask.this.threadCount;
			} else {
				DownloadTask.this.threadCount = maxThreads;
			}
	    	store.reset(maxThreads);
	    	tmpFile.delete();
		}

		/**
		 * With 3 threads, a 104857600-byte file gives 34952533, capped to 31457280; a 1000000-byte
		 * file gives 333333, raised to 524288; an unknown length gives a single segment of
		 * Integer.MAX_VALUE.
		 */
		private int computeSegmentSize(long baseLength, long fileLength) {
			if (fileLength <= 0) {
				return Integer.MAX_VALUE;
			}
			// Let's use long to precisely calculate
			return (int) Math.max(Math.min((fileLength - baseLength) / threadCount, 31457280L), 524288L);
		}
		
		/**
		 * URL, config and segment errors request a restart unless cancelled, as does a
		 * DownloadException in multi-segment mode before the restart with under 1048576 bytes
		 * downloaded. The result also reflects an earlier request.
		 */
		boolean shouldRetry(Throwable e) {
			if (e instanceof UrlException || e instanceof ConfigException || e instanceof SegmentException) {
				if (!restartRequested && !future.isCancelled()) {
					restartRequested = true;
				}
			}
			
			// Retry a multi-segment download that failed early
			if (!restarted && e instanceof DownloadException && 
				store.isMultiSegment() && store.calculateDownloaded() < 1048576L) {
				restartRequested = true;
			}
			
			return restartRequested; 
		}
		
		/**
		 * Retries until a fetch succeeds. A failing URL is dropped if removal succeeds, otherwise
		 * a redirected URL falls back to its original; interruptions, cancellation or no remaining
		 * option rethrow. A length mismatch thrown inside the try is handled by the same catch, so
		 * it also drops that URL.
		 */
		void readSegment(ContentFetcher f, SegmentConfig.SegmentInfo seg) {
            boolean multiRequest = store.isMultiSegment();
            DownloadUrl url = null;
            while (true) {
	            try {
	            	url = source.nextUrl();
	            		
					URL u = url.getEffectiveUrl(multiRequest);
					f.fetch(u, multiRequest, seg.startOffset, seg.endOffset, FileUtils.isMapOf(headers, String.class, List.class) ? ((Map) headers).get(u.toString()) : headers);
					
					// exception will be thrown if interrupted
	            	checkCancelled();

					if (multiRequest) {
	            		long len = f.getContentLength();
	            		long fileLength = store.getFileLength();
						if (len != fileLength) {
	            			throw new SegmentException("invalid file length: orig=" + fileLength + ", curr=" + len);
	            		}
	            	}
					break;
				} catch (Throwable e) {
					if (!(e instanceof InterruptedException)) {
						if (!future.isCancelled()) {
							// Remove error url
							if (url != null && source.removeUrl(url)) {
								continue;
							}
							
							if (url != null && url.isRedirected() && url.getRedirectedUrl() != url.getUrl()) {
								// Reset url and retry
								url.setRedirected(false);
								continue;
							}
						}
					} 
					throw sneakyThrow(e);
				}
	        }
            
            // Only in multi-segment mode: keeps the fetcher's effective URL for later segments
            // when no redirect was recorded yet.
            if (url.getRedirectedUrl() == null && store.isMultiSegment()) {
            	// Remember the url actually used by the fetcher
    			url.setRedirectedUrl(f.getUrl());
            }
        }

        /**
         * Reads on this thread and writes on the BufferPipe's thread. status counts submitted
         * writes that have not finished, and the segment offset and config advance only after a
         * write succeeds, so they never count bytes that missed the file. A null buffer from take
         * ends the loop.
         */
        final void readSegmentsAsync(SegmentConfig.SegmentInfo seg, ContentFetcher f, RandomAccessFile fp)
				throws Throwable {
			AtomicInteger status = new AtomicInteger();
			
        	while (true) {
				byte[] buffer = writer.take();
        		if (buffer == null) {
        			break;
        		}
				
        		int len;
                try {
        			len = readFully(f, buffer);
        			// A read of zero bytes means the stream ended, so the unused buffer goes back
        			// to the pipe.
        			if (len <= 0) {
        				writer.recycle(buffer);
        				break;
        			} 
    			} catch (Throwable e) {
    				writer.recycle(buffer);
    				// The queued writes use the file, which the segment task closes next
    				awaitWrites(status);
    				throw e;
    			}
    			status.incrementAndGet();
    			final int writeLen = len;
    			writer.submit(() -> {
					try {
						writeBuffer(fp, buffer, writeLen);
					} finally {
						writer.recycle(buffer);
    					status.decrementAndGet();
					}
    				
    				seg.startOffset += writeLen;
    				store.updateSegment(seg);
    			});

    			checkCancelled();
			}
        	
        	awaitWrites(status);
        	
        	if (writer.getFailure() != null) {
            	throw writer.getFailure();
            }
		}

        /**
         * Blocks until a latch countdown submitted to the writer has run, only when writes are
         * still pending.
         */
        private void awaitWrites(AtomicInteger status) throws IOException, InterruptedException {
        	// Will not be less than 0
        	if (status.get() > 0) {
        		CountDownLatch c = new CountDownLatch(1);
            	writer.submit(c::countDown);
            	c.await();
        	}
        }

		/** 
		 * Reads the segment content and writes it to the file synchronously
		 */
        void copySegment(SegmentConfig.SegmentInfo seg, ContentFetcher f, RandomAccessFile fp)
				throws IOException {
        	// Uses one 65536-byte buffer and records the new offset after every write, so a resume
        	// restarts at the last written byte.
        	byte[] buffer = new byte[65536];
        	while (true) {
        		int len = readFully(f, buffer);
        		if (len <= 0) {
    				break;
    			} 
            	writeBuffer(fp, buffer, len);
            	seg.startOffset += len;
            	store.updateSegment(seg);
            	
            	checkCancelled();
        	}
		}

		/**
		 * Fills the whole buffer unless the stream ends; a shorter result therefore marks the end,
		 * and 0 means nothing was left.
		 */
		private int readFully(ContentFetcher f, byte[] buffer) throws IOException {
			int len = buffer.length;
			
			int offset = 0;
			while (offset < len) {
				int read = f.read(buffer, offset, len - offset);
				if (read == -1) {
					break;
				}
				offset += read;
			}
			
			return offset;
		}
        
        private void writeBuffer(RandomAccessFile fp, byte[] buffer, int len) throws IOException {
        	if (writeProfiler != null) {
        		long start = System.nanoTime();
        		fp.write(buffer, 0, len);
        		writeProfiler.addSample(len, System.nanoTime() - start);
        	} else {
        		fp.write(buffer, 0, len);
        	}
        }
        
        /**
         * Throws InterruptedException without a throws clause so loops deep in sub-tasks stop;
         * callers treat it as cancellation, not as an error.
         */
        final void checkCancelled() {
			if (future.isCancelled()) {
				throw sneakyThrow(new InterruptedException());
			}
		}

        // Rethrows a checked exception without declaring it
        @SuppressWarnings("unchecked")
        private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        	// The cast is erased at runtime, so the original throwable propagates unchanged and
        	// the method never returns normally.
        	throw (T) thrown;
        }
		
	}

	class FileInfoJob extends TrackedJob {
		final Worker worker;
		final InfoFetcher infoFetcher; 
		FileInfoJob(Worker worker, InfoFetcher infoFetcher) {
			this.worker = worker;
			this.infoFetcher = infoFetcher;
		}
		
		/**
		 * Rejects any name whose canonical parent is not the folder itself, e.g. folder /d with
		 * name "../x" or "a/b"; a null folder means the current directory.
		 */
		private File resolveSuggestedFile(File dir, String fileName) throws IOException {
			File base = (dir != null ? dir : new File("")).getCanonicalFile();
			File file = new File(dir, fileName);
			File parent = file.getCanonicalFile().getParentFile();
			if (parent == null || !parent.equals(base)) {
				throw new IllegalStateException("suggested file name is not inside the download folder: " + fileName);
			}
			return file;
		}
		
		@Override
		public void doWork() {
			try {
				worker.checkCancelled();
				// infoFetched is false when a single thread is used to download
	        	boolean infoFetched = worker.fetchInfoUrls(infoFetcher);
	            long fileLength = infoFetcher.getContentLength();
	            
				if (finalFile == null) {
	        		String fileName = infoFetcher.getSuggestedName();
	        		if (fileName == null) {
	        			throw new IllegalStateException("must provide suggested file name for urls: " + source);
	        		}
	        		finalFile = resolveSuggestedFile(tmpFile.getParentFile(), fileName);
	        	} 
				// A final file that already has the reported length counts as done, and no content
				// is fetched.
				if (fileLength > 0 && finalFile.isFile() && fileLength == finalFile.length()) {
					completed = true;
					Logger.info("file was already downloaded: %s", source);
				} else {
		        	// A stored length comes from an earlier run. Without a range-capable answer,
		        	// after a restart, or with no positive length, the download restarts with one
		        	// thread; a single-segment config or a changed length restarts with the
		        	// current thread count; otherwise it resumes.
		        	if (store.isLengthKnown()) {
	        			boolean matched = infoFetched && !restarted && (fileLength > 0);
		            		
	        			if (!matched) {
		            		Logger.warn("range download not supported, the file will be re-downloaded: %s", source);
	            			worker.restartWithThreads(1);
	            		} else if (!store.isMultiSegment() || store.getFileLength() != fileLength) {
		            		Logger.warn("file length not matched(%d, %d, %b), the file will be re-downloaded: %s", 
		            				store.getFileLength(), fileLength, store.isMultiSegment(), source);
		            		worker.restartWithThreads(0);
		            	}
	        		} else {
	        			// Unknown length is stored as -1
	        			store.setFileLength(fileLength > 0 ? fileLength : -1);
	            		store.setMultiSegment(infoFetched);
	            		store.save();
	        		}
		        	
		        	if (listener != null) {
		        		listener.onStart(infoFetcher.getMimeType(), fileLength);
		        	}
		        	
		        	if (asyncWrite) {
		        		writer = BufferPipe.create(threadCount * 2, 65536);
		        		DownloadTask.execute(writer);
		        	}
				}
			} catch (Throwable e) {
				if (!future.isCancelled()) {
		    		fail(e);
				}
			} finally {
				// notify worker
				DownloadTask.this.infoReady = true;
				finishTask();
			}
		}

	}


	/**
	 * Callable once per task, because the FutureTask cannot be reused.
	 */
	public void start() {
		if (future != null) {
			// FutureTask can not be reused
			throw new IllegalStateException("Task already started");
		}
		
		String configFilePath = tmpFile.getAbsolutePath() + ".downloadcfg";
		// The config lives at the temporary path plus ".downloadcfg", and it starts fresh when
		// overwriting or when no temporary file exists yet.
		store = new SegmentConfig(configFilePath, threadCount, overwrite || (!tmpFile.isFile()));
		
		runningTasks = new HashSet<TrackedTask>();
		future = new FutureTask<Void>(new Worker());
		
		DownloadTask.execute(future);
		
		Logger.info("Started DownloadTask: threads=%d, segment_size=%d, overwrite_existing=%b, async_write=%b, url=%s, output=%s", 
				threadCount, segmentSize, overwrite, asyncWrite, source, tmpFile);
	}

	/**
	 * When the future cannot be cancelled, for example because it already finished, or the task
	 * was never started, the listener still gets onCancelled on a pool thread; a successful cancel
	 * is reported later by finishDownload.
	 */
	public void cancel() {
		if (future != null) {
			if (!future.cancel(true) && listener != null) {
				execute(() -> listener.onCancelled(tmpFile));
			}
		} else {
			if (listener != null) {
				execute(() -> listener.onCancelled(tmpFile));
			}
		}
	}

	@SuppressWarnings("unchecked")
	public <T> T getTag() {
		return (T) tag;
	}

	public boolean isRunning() {
		return running;
	}
	
	/**
	 * Only the first failure is kept, so later errors from other sub-tasks are dropped; cancelling
	 * the future interrupts the worker, and finishDownload then reports this error instead of a
	 * cancellation.
	 */
	final void fail(Throwable e) {
		synchronized (this) {
			if (this.error == null) {
				Logger.debug("terminating task: %s", e);
				this.error = e;
				cancel();
			}
		}		
	}
	
}
