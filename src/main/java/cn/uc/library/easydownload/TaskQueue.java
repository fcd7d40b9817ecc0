/*
 * Runs download tasks keyed by a unique id and caps how many run at once. addTask builds a
 * DownloadTask tagged with a TaskInfo, inserts it into the waiting list by priority and calls
 * startNextTask. startNextTask moves the head of the waiting list into the running list and starts
 * it while a slot is free. Each task reports back through its own ListenerForwarder, which drops
 * the task from the running list, relays the event to the DownloadListener (through
 * callbackExecutor when one is given) and then calls startNextTask again. Both lists are touched
 * only while lock is held.
 */
package cn.uc.library.easydownload;

import cn.uc.android.library.easylog.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 下载队列（包括等待队列和运行队列）
 *
 */
public class TaskQueue {

    /**
     * Guards both task lists. Methods that call each other nest synchronized blocks on it, which
     * Java allows because monitors are reentrant.
     */
    private final Object lock = new Object();
    /**
     * Upper bound on the size of runningTasks, checked only in startNextTask. The constructor
     * guarantees it is at least 1.
     */
    private final int maxConcurrentCount;
    /**
     * Handed to every task built in addTask as its fetcher factory.
     */
    private final DownloadTask.FetcherFactory downloader;
    private final DownloadListener listener;
    private final CallbackExecutor callbackExecutor;
    //等待队列
    private final LinkedList<DownloadTask> waitingTasks;
    //运行队列
    private final List<DownloadTask> runningTasks;

    /**
     * 创建任务下载队列
     *
     * @param maxConcurrentTaskCount 最大下载任务数量
     * @param downloader             下载提供者
     * @param callbackExecutor       自定义listener执行者，用于实现自定义回调线程；
     *                               如果为null，则回调在当前线程
     * @param listener               下载监听器，监听器所有回调均已在callbackExecutor中；
     *                               如果为null，则表示监听器不接受回调
     */
    public TaskQueue(int maxConcurrentTaskCount,
                     DownloadTask.FetcherFactory downloader,
                     CallbackExecutor callbackExecutor,
                     DownloadListener listener) {
        if (maxConcurrentTaskCount <= 0) {
            throw new IllegalArgumentException(
                    "maxConcurrentTaskCount must be greater than 0");
        } else if (downloader == null) {
            throw new IllegalArgumentException("downloader cannot be null");
        }
        //最大下载任务个数
        this.maxConcurrentCount = maxConcurrentTaskCount;
        this.downloader = downloader;
        this.listener = listener;
        this.callbackExecutor = callbackExecutor;
        this.runningTasks = new ArrayList<>();
        this.waitingTasks = new LinkedList<>();
    }

    /**
     * 查找等待任务顶部第一个任务直接开始执行
     */
    private void startNextTask() {
        // Starts at most one task per call, so each added task or freed slot pulls in one waiting
        // task. pollFirst takes the oldest highest-priority entry because insertByPriority keeps
        // that order.
        synchronized (lock) {
            //当前运行任务数量小于最大任务数
            if (runningTasks.size() < maxConcurrentCount) {
                //查找等待任务顶部第一个任务
                DownloadTask task = waitingTasks.pollFirst();
                if (task != null) {
                    //将下载任务添加到运行队列当中
                    runningTasks.add(task);
                    // The task is listed as running before start(), so any callback raised from
                    // start() already finds it in runningTasks.
                    task.start();
                }
            }
        }
    }

    /**
     * 获取下载任务总数量
     *
     * @return 下载任务总数量
     */
    public int getTaskCount() {
        synchronized (lock) {
            // Both counts are read under one hold of the lock, so the sum never mixes states from
            // before and after a concurrent change.
            return getWaitingCount() + getRunningCount();
        }
    }

    /**
     * 获取等待任务个数
     *
     * @return 等待任务个数
     */
    public int getWaitingCount() {
        synchronized (lock) {
            return waitingTasks.size();
        }
    }

    /**
     * 获取运行任务个数
     *
     * @return 运行任务个数
     */
    public int getRunningCount() {
        synchronized (lock) {
            return runningTasks.size();
        }
    }

    /**
     * 添加下载任务
     *
     * @param id                     下载任务id,不可重复
     * @param urls                   设置下载链接
     * @param tmpPath                设置下载临时文件的路径
     * @param finalPath              下载后文件目标文件路径名
     * @param headers                设置请求头
     * @param maxThreads             设置最大使用线程数
     * @param overwrite              设置是否覆盖当前任务涉及的所有历史下载文件
     * @param deleteTmpFileWhenError 下载异常时是否需要清除缓存配置文件和缓存文件
     * @param priority               优先级
     * @param tag                    用户自定义数据
     * @return 任务添加成功--> true；任务添加失败--> false
     */
    public boolean addTask(String id,
                           List<String> urls,
                           String tmpPath,
                           String finalPath,
                           Object headers,
                           int maxThreads,
                           boolean overwrite,
                           boolean deleteTmpFileWhenError,
                           int priority,
                           Object tag) {
        //id不能为空
        if (id == null || id.length() == 0) {
            // A null or empty id is rejected before any state is touched. Ids are later compared
            // with equals, so they must be non-null.
            throw new IllegalArgumentException("id cannot be empty");
        }

        // The duplicate check, creation and insertion share one lock hold, so two calls with the
        // same id cannot both add a task. The thread count given to the builder is at least the
        // url count: maxThreads 1 with 3 urls gives 3.
        synchronized (lock) {
            //查找当前运行队列是否有该id的任务
            DownloadTask task = findTask(id, runningTasks);
            if (task == null) {
                //查找等待队列
                task = findTask(id, waitingTasks);
            }
            //添加的任务存在
            if (task != null) {
                // A duplicate id, whether waiting or running, is only logged and refused, and the
                // existing task is left as it is.
                Logger.warn("Task exists, id=%s, running=%b, url=%s, output=%s",
                        id, task.isRunning(), urls, finalPath);
                return false;
            }

            //根据id、优先级和用户定义数据生成一个任务信息对象
            TaskInfo taskInfo = new TaskInfo(id, priority, tag);
            //初始化DownLoadTask
            DownloadTask.Builder builder = new DownloadTask.Builder();
            //设置下载链接
            builder.addUrls(urls);
            //设置下载线程数量
            builder.setMaxThreads(Math.max(maxThreads, urls.size()));
            //设置断点续传模式，true为重新下载
            builder.setOverwrite(overwrite);
            //设置报错时是否清除缓存文件
            builder.setDeleteConfig(deleteTmpFileWhenError);
            //设置临时文件路径
            builder.setTmpPath(tmpPath);
            //设置文件最终路径
            builder.setFinalPath(finalPath);
            //设置请求头
            builder.setHeaders(headers);
            //设置下载提供工厂
            builder.setFetcherFactory(downloader);
            //设置下载监听器转发器
            builder.setListener(new ListenerForwarder(taskInfo));
            //设置标记
            builder.setTag(taskInfo);

            //创建下载任务
            task = builder.build();
            //依照设置的优先级，插入优先级队列的合适位置
            insertByPriority(task);
            //回调onAdded
            if (listener != null) {
                // onAdded runs directly on the caller's thread while the lock is held, not through
                // callbackExecutor.
                listener.onAdded(id);
            }
            //开始下载队列中的下一个任务
            startNextTask();
            // Starts at most one waiting task, and only if a slot is free. That task may be an
            // older or higher-priority one rather than the one just added.
            return true;
        }
    }

    //运行队列移除任务
    private void removeRunningTask(String id) {
        synchronized (lock) {
            //遍历运行队列
            final Iterator<DownloadTask> i = runningTasks.iterator();
            // Removes the first running task with this id, and addTask allows at most one. An id
            // that is not running, for example because cancelFrom already removed it, leaves the
            // list unchanged.
            while (i.hasNext()) {
                final DownloadTask task = i.next();
                //根据id查找到任务并删除
                if (id.equals(getTaskInfo(task).id)) {
                    i.remove();
                    break;
                }
            }
        }
    }

    /**
     * 根据id查找运行队列/等待队列中存在任务
     *
     * @param id 任务id
     * @return true：存在；false：不存在
     */
    public boolean containsTask(String id) {
        // Searches running tasks first, then waiting ones, under one lock hold.
        synchronized (lock) {
            return findTask(id, runningTasks) != null || findTask(id, waitingTasks) != null;
        }
    }

    /**
     * Keeps waitingTasks in descending priority with ties in arrival order; the caller must hold
     * lock. Example: priorities [5,3,3,1] and a new task of priority 3. index starts at 3; the
     * tail 1 is lower, so index becomes 2; the next 3 is not lower, so the walk stops. The task is
     * added at position 3, giving [5,3,3,3,1].
     */
    private void insertByPriority(DownloadTask task) {
        //降序插入 + tail插入 = First-In-First-Out(FIFO)优先级队列
        final Iterator<DownloadTask> i = waitingTasks.descendingIterator();
        final int priority = ((TaskInfo) task.getTag()).priority;

        // index is the position of the element the iterator returns next. It ends at -1 when every
        // waiting task has a lower priority or the list is empty.
        int index = waitingTasks.size() - 1;
        while (i.hasNext()) {
            //从尾部查找，找到插入位置
            if (priority <= ((TaskInfo) i.next().getTag()).priority) {
                break;
            }
            index--;
        }
        // A non-negative index points at the last task whose priority is at least as high, so the
        // new task goes right after it.
        if (index >= 0) {
            //LinkedList的add(int)是先移动后插入
            waitingTasks.add(index + 1, task);
        } else {
            //插入第一个位置
            waitingTasks.addFirst(task);
        }
    }

    //根据id查找任务
    private static DownloadTask findTask(String id, Collection<DownloadTask> tasks) {
        for (DownloadTask task : tasks) {
            if (id.equals(getTaskInfo(task).id)) {
                return task;
            }
        }
        return null;
    }

    /**
     * 取消任务
     *
     * @param id 任务ID
     * @return 运行队列cancelFrom() 或者 等待队列cancelFrom()是否能找到需要删除的任务
     */
    public boolean cancelTask(String id) {
        // Running tasks are searched first. Each id is in at most one list, so the search stops at
        // the first match.
        synchronized (lock) {
            return cancelFrom(id, runningTasks) || cancelFrom(id, waitingTasks);
        }
    }

    /**
     * 取消所有下载任务
     */
    public void cancelAll() {
        // Every task is cancelled and both lists are cleared under one lock hold. The waiting list
        // is emptied before running tasks are cancelled, so a startNextTask reached afterwards
        // finds none of these tasks to start.
        synchronized (lock) {
            for (DownloadTask task : waitingTasks) {
                //等待队列内的任务取消
                task.cancel();
            }
            //清空等待队列内的任务信息
            waitingTasks.clear();

            for (DownloadTask task : runningTasks) {
                //运行队列内的任务取消
                task.cancel();
            }
            //清空运行队列内的任务信息
            runningTasks.clear();
        }
    }

    //根据id从任务队列（例如等待队列 或 运行队列）取消任务
    private static boolean cancelFrom(String id, Collection<DownloadTask> tasks) {
        // Iterates explicitly so the matched task can be removed during the scan; it is cancelled
        // before it leaves the list. Callers hold lock.
        final Iterator<DownloadTask> i = tasks.iterator();
        while (i.hasNext()) {
            final DownloadTask task = i.next();
            //根据id找到任务
            if (id.equals(getTaskInfo(task).id)) {
                task.cancel();
                //从队列中删除对应的任务
                i.remove();
                return true;
            }
        }
        return false;
    }

    //获取任务信息
    private static TaskInfo getTaskInfo(DownloadTask task) {
        // Every task in either list comes from addTask, which sets a TaskInfo as its tag, so this
        // cast holds for all of them.
        return (TaskInfo) task.getTag();
    }

    //任务信息
    private static class TaskInfo {
        /**
         * Stored as each task's tag, so queue lookups and listener calls can recover the caller's
         * id, priority and tag from the DownloadTask alone.
         */
        final String id;            //任务id
        final int priority;         //任务优先级
        final Object tag;           //用户定义数据

        TaskInfo(String id, int priority, Object tag) {
            this.id = id;
            this.priority = priority;
            this.tag = tag;
        }
    }

    //下载监听器：实际是 ListenerForwarder 将 DownloadTask 的回调进行转发，转发到 TaskQueue 中
    public interface DownloadListener {

        //下载进度
        void onProgress(String id, Object tag, long downloaded, long totalLength,
                        long bytesPerSecond);

        //文件下载好后回调
        void onCompleted(String id, Object tag, long downloaded, long fileLength, File file);

        //获取文件信息后开始下载
        void onStart(String id, Object tag, String mimeType, long fileLength);

        //任务取消后回调
        void onCancelled(String id, Object tag, File file);

        //加入下载队列
        void onAdded(String id);

        //发生异常
        void onFailed(String id, Object tag, Throwable e);
    }

    //自定义listener执行者
    public interface CallbackExecutor {
        /**
         * 执行任务
         *
         * @param r 回调任务
         */
        void execute(Runnable r);
    }

    //监听转发
    private class ListenerForwarder implements DownloadTask.Listener {

        /**
         * Each forwarder is bound to one task's TaskInfo. Task callbacks carry no id, and this is
         * how they are reported with the right id and tag.
         */
        private final TaskInfo taskInfo;

        public ListenerForwarder(TaskInfo taskInfo) {
            this.taskInfo = taskInfo;
        }

        //获取文件信息后开始下载
        @Override
        public void onStart(final String mimeType, final long fileLength) {
            // Reported to the listener as onStart. Without a callbackExecutor, every forwarded
            // callback runs on the thread that raised it.
            if (listener == null) {
                return;
            }

            if (callbackExecutor != null) {
                //自定义处理回调线程
                callbackExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        listener.onStart(taskInfo.id, taskInfo.tag, mimeType, fileLength);
                    }
                });
            } else {
                listener.onStart(taskInfo.id, taskInfo.tag, mimeType, fileLength);
            }
        }

        //任务下载进度
        @Override
        public void onProgress(final long finished, final long total, final long averageSpeed) {
            if (listener == null) {
                return;
            }

            if (callbackExecutor != null) {
                //自定义处理回调线程
                callbackExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        listener.onProgress(taskInfo.id, taskInfo.tag, finished, total, averageSpeed);
                    }
                });
            } else {
                listener.onProgress(taskInfo.id, taskInfo.tag, finished, total, averageSpeed);
            }
        }

        //文件下载好后回调
        @Override
        public void onComplete(final long length, final long totalLength, final File file) {
            //下载完成，从运行队列中删除该任务
            removeRunningTask(taskInfo.id);
            //回调给DownloadListener进行处理
            if (listener != null) {
                // The task was already removed from the running list, so the startNextTask call
                // below sees the freed slot. Completion reaches the listener as onCompleted.
                if (callbackExecutor != null) {
                    //自定义处理回调线程
                    callbackExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            // With an executor, this onCompleted call may run after the
                            // startNextTask below has already started another task.
                            listener.onCompleted(taskInfo.id, taskInfo.tag, length, totalLength, file);
                        }
                    });
                } else {
                    listener.onCompleted(taskInfo.id, taskInfo.tag, length, totalLength, file);
                }
            }
            //开始下载一个新任务
            startNextTask();
        }

        @Override
        public void onCancelled(final File file) {
            // Removal happens even without a listener, so a cancelled task always frees its slot.
            // The listener learns of the cancellation through onCancelled.
            removeRunningTask(taskInfo.id);

            if (listener != null) {
                if (callbackExecutor != null) {
                    callbackExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            listener.onCancelled(taskInfo.id, taskInfo.tag, file);
                        }
                    });
                } else {
                    listener.onCancelled(taskInfo.id, taskInfo.tag, file);
                }
            }
            //开始下载一个新任务
            startNextTask();
        }

        //任务下载失败
        @Override
        public void onError(final Throwable e) {
            // A failure frees the running slot before the listener hears of it as onFailed, and
            // the next waiting task starts even when no listener is set.
            removeRunningTask(taskInfo.id);

            if (listener != null) {
                if (callbackExecutor != null) {
                    callbackExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailed(taskInfo.id, taskInfo.tag, e);
                        }
                    });
                } else {
                    listener.onFailed(taskInfo.id, taskInfo.tag, e);
                }
            }
            //开始下载一个新任务
            startNextTask();
        }
    }
}
