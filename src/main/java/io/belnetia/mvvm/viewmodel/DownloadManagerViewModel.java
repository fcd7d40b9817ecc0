/*
 * Mirrors the downloader's tasks as DownloadTask rows for a list view and turns downloader events
 * into published updates. A caller subscribes once per action name through createListener. Each
 * listener changes the shared items list and the itemsById map, then publishes either a whole list
 * or a DataUpdate for one row. Commands such as pause, resume and remove only call the downloader,
 * and rows change when the matching event comes back. updateTimes recomputes a row's display text,
 * and updateStatus sets its state and publishes it.
 */
package io.belnetia.mvvm.viewmodel;

import app.crypto.XorDecoder;
import android.support.v4.util.ArraySet;

import io.reactivex.disposables.Disposable;

import cn.uc.android.lib.valuebinding.core.DataUpdate;
import cn.uc.android.lib.valuebinding.mvvm.BaseViewModel;
import cn.uc.android.library.easydownload.event.AddedToWaitingQueueEvent;
import cn.uc.android.library.easydownload.event.CancelEvent;
import cn.uc.android.library.easydownload.event.CompletedEvent;
import cn.uc.android.library.easydownload.event.ErrorEvent;
import cn.uc.android.library.easydownload.event.ProgressEvent;
import cn.uc.android.library.easydownload.event.StartEvent;
import cn.uc.android.library.easylog.Logger;
import cn.uc.library.easydownload.speed.FileUtils;

import io.belnetia.download.DownloadRegistry;
import io.belnetia.pojo.DownloadTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DownloadManagerViewModel extends BaseViewModel {
    /**
     * Published only when a full task list arrives.
     */
    public static final String LOAD_EVENT = XorDecoder.decode(new byte[]{}, "");
    /**
     * Carries every change: a whole list, a DataUpdate for one row, or null after all tasks are
     * removed.
     */
    public static final String UPDATE_EVENT = XorDecoder.decode(new byte[]{}, "");
    /**
     * Display order, with new tasks put at the front; itemsById holds the same objects keyed by
     * task id so events can find their row.
     */
    private List<DownloadTask> items = new ArrayList<>();
    private Map<String, DownloadTask> itemsById = new HashMap<>();
    /**
     * Rows the user has marked; each member also has its selected flag set to true by
     * toggleSelected.
     */
    private Set<DownloadTask> selectedItems = new ArraySet<>();

    public void toggleSelected(DownloadTask task) {
        // The lookup goes by id, so the flag is set on the stored row even if the caller passes
        // another DownloadTask for the same task.
        DownloadTask item = itemsById.get(task.info.taskId);
        // Unknown tasks are ignored and nothing is published.
        if (item == null) {
            return;
        }
        item.selected = !item.selected;
        if (item.selected) {
            selectedItems.add(item);
        } else {
            selectedItems.remove(item);
        }

        DownloadManagerViewModel.this.setValue(UPDATE_EVENT, DataUpdate.create(4, item));
    }

    public void removeTask(String taskId){
        DownloadRegistry.getDownloader()
                .removeTask(taskId);
    }

    public void cancelAll(){
        DownloadRegistry.getDownloader().removeAll();
    }

    public void cancelSelected() {
        // This only asks the downloader to remove each task; rows leave items when the removal
        // event for that id arrives.
        for (DownloadTask item : selectedItems) {
            removeTask(item.info.taskId);
        }
        selectedItems.clear();
    }

    public void resumeTask(String taskId){
        // Resume is sent only for a task this model already holds; 6 and false go to the
        // downloader unchanged.
        if(itemsById.containsKey(taskId)){
            DownloadRegistry.getDownloader()
                    .startTask(taskId, 6,false);
        }
    }

    public void pauseTask(String taskId){
        DownloadRegistry.getDownloader()
                .stopTask(taskId);
    }

    public int getSelectedCount() {
        return selectedItems.size();
    }

    public void loadTasks() {
        DownloadRegistry.getDownloader().loadTasks();
    }

    public void pauseAll() {
        for (DownloadTask item : items) {
            // Only tasks in state 1 or 2 are paused, the states set below by the waiting-queue and
            // start listeners.
            if (item.info.state == 1 || item.info.state == 2) {
                pauseTask(item.info.taskId);
            }
        }
    }

    private double getProgress(DownloadTask item){
        cn.uc.android.library.easydownload.storage.DownloadTask info = item.info;
        double progress = 0;
        if(info.fileLength > 0){
            // Worked example: 256 KB of 1024 KB gives 0.25. A length of zero or less leaves
            // progress at 0.
            progress = info.downloadedBytes / (double)info.fileLength;
        }
        return progress;
    }

    public int getItemCount() {
       return items.size();
    }

    public void clearSelection() {
        for (DownloadTask item : selectedItems) {
            item.selected = false;
        }
        selectedItems.clear();
        // Republishes the whole list so every row redraws without its mark.
        this.setValue(UPDATE_EVENT, this.items);
    }

    public Disposable createListener(String action) {
        Disposable consumer = null;
        // Each branch matches the action against a fixed name and subscribes with the payload type
        // that action carries. An unmatched action returns null.
        if (action.equals(XorDecoder.decode(new byte[]{}, ""))) {
            consumer = DownloadRegistry.request(action, (cn.uc.android.library.easydownload.storage.DownloadTask task) -> {
                Logger.debug(XorDecoder.decode(new byte[]{}, ""),task);
                DownloadTask downloadTask = new DownloadTask(task);
                // The new row is indexed and put at the top of the list. A speed of -1 blanks the
                // speed and remaining-time text.
                itemsById.put(task.taskId,downloadTask);
                items.add(0,downloadTask);
                updateTimes(downloadTask,-1);
                // Code 0 is used only for this insertion.
                DownloadManagerViewModel.this.setValue(UPDATE_EVENT, DataUpdate.create(0, downloadTask));
            });
        } else if (action.equals(XorDecoder.decode(new byte[]{}, ""))) {
            // Progress for a task id the model does not hold is dropped.
            consumer = DownloadRegistry.request(action,(ProgressEvent event) -> {
                DownloadTask task = itemsById.get(event.taskId);
                if(task != null) {
                    task.info.downloadedBytes = event.downloadedBytes;
                    // Progress and start are the only handlers that can pass a speed of zero or
                    // more; all the others pass -1.
                    updateTimes(task, event.speed);
                    DownloadManagerViewModel.this.setValue(UPDATE_EVENT, DataUpdate.create(4, task));
                }
            });
        } else if (action.equals(XorDecoder.decode(new byte[]{}, ""))) {
            consumer = DownloadRegistry.request(action,(CancelEvent event) -> {
               Logger.debug(XorDecoder.decode(new byte[]{}, ""),event);
               DownloadTask task = itemsById.get(event.taskId);
               if(task != null) {
                   updateTimes(task, -1);
                   // Cancel sets state 0. Because the byte count passed is 0, updateStatus leaves
                   // the stored downloaded bytes as they were.
                   updateStatus(task, 0,0);
               }
            });
        } else if (action.equals(XorDecoder.decode(new byte[]{}, ""))) {
            consumer = DownloadRegistry.request(action,(CompletedEvent event) -> {
                Logger.debug(XorDecoder.decode(new byte[]{}, ""),event);
                DownloadTask task = itemsById.get(event.taskId);
                if(task != null){
                    task.info.finalOutputFilePath = event.finalOutputFilePath;
                    task.info.downloadedBytes = event.downloadedBytes;
                    updateTimes(task, -1);
                    // Completion stores the final path and byte count and sets state 3.
                    updateStatus(task, 3,event.downloadedBytes);
                }
            });
        } else if (action.equals(XorDecoder.decode(new byte[]{}, ""))) {
            consumer = DownloadRegistry.request(action,(ErrorEvent event) -> {
                Logger.debug(XorDecoder.decode(new byte[]{}, ""),event);
                DownloadTask task = itemsById.get(event.taskId);
                if(task != null) {
                    updateTimes(task, -1);
                    // An error is handled the same way as a cancel: the speed text is blanked and
                    // the state set to 0.
                    updateStatus(task, 0, 0);
                }
            });
        } else if (action.equals(XorDecoder.decode(new byte[]{}, ""))) {
            consumer = DownloadRegistry.request(action,
                    (AddedToWaitingQueueEvent event) -> {
                Logger.debug(XorDecoder.decode(new byte[]{}, ""),event);
                DownloadTask task = itemsById.get(event.taskId);
                if(task != null){
                        updateTimes(task, -1);
                        // Queued tasks get state 1.
                        updateStatus(task, 1, 0);
                }
            });
        } else if (action.equals(XorDecoder.decode(new byte[]{}, ""))) {
            consumer = DownloadRegistry.request(action,(StartEvent event) -> {
                Logger.debug(XorDecoder.decode(new byte[]{}, ""),event);
                DownloadTask task = itemsById.get(event.taskId);
                if(task != null){
                    task.info.mimeType = event.mimeType;
                    // Start is the first handler that sets the file length, which lets progress
                    // become a fraction and adds the total to the size text.
                    task.info.fileLength = event.fileLength;
                    updateTimes(task, 0);
                    updateStatus(task, 2, 0);
                }
            });
        } else if (action.equals(XorDecoder.decode(new byte[]{}, ""))) {
            consumer = DownloadRegistry.request(action,(List<cn.uc.android.library.easydownload.storage.DownloadTask> list) -> {
                // The list is rebuilt in the order the downloader delivers. Each row is stored in
                // itemsById under its id, replacing any older row there.
                items = new ArrayList<>();
                for(cn.uc.android.library.easydownload.storage.DownloadTask task:list){
                    DownloadTask item = new DownloadTask(task);
                    updateTimes(item,-1);
                    itemsById.put(task.taskId,item);
                    items.add(item);
                }
                Logger.info(XorDecoder.decode(new byte[]{}, ""),items.size());
                DownloadManagerViewModel.this.setValue(LOAD_EVENT, items);
                // Published under both keys so observers of either key receive the new list.
                DownloadManagerViewModel.this.setValue(UPDATE_EVENT, items);
            });
        } else if (action.equals(XorDecoder.decode(new byte[]{}, ""))) {
            consumer = DownloadRegistry.request(action,(Void voidEvent) -> {
                Logger.debug(XorDecoder.decode(new byte[]{}, ""));
                // Both the map and the list are emptied, and null is published in place of a row.
                itemsById.clear();
                items.clear();
                DownloadManagerViewModel.this.setValue(UPDATE_EVENT, null);
            });
        } else if (action.equals(XorDecoder.decode(new byte[]{}, ""))) {
            consumer = DownloadRegistry.request(action,
                    (String taskId) -> {
                Logger.debug(XorDecoder.decode(new byte[]{}, ""),taskId);
                // Removing from the map both finds the row and drops its entry; the row leaves
                // items and is published with code 5 only when it was present.
                DownloadTask item = itemsById.remove(taskId);
                if(item != null){
                    items.remove(item);
                    DownloadManagerViewModel.this.setValue(UPDATE_EVENT, DataUpdate.create(5, item));
                }
            });
        }
        return consumer;
    }

    private void updateTimes(DownloadTask item,long speed){
        // A negative speed sets the speed and remaining-time text to null.
        if(speed >= 0){
            item.speedText = FileUtils.formatSpeed(speed);
            // Remaining time uses the bytes still to fetch, e.g. a 10 MB length with 4 MB done
            // gives 6 MB.
            item.remainingTimeText = FileUtils.formatRemainingTime(speed, item.info.fileLength - item.info.downloadedBytes);
        }else{
            item.speedText = null;
            item.remainingTimeText = null;
        }
        item.progress = getProgress(item);
        // Above 0 progress the text is a percentage; otherwise it shows the bytes downloaded so
        // far.
        item.progressText = item.progress > 0 ?
                FileUtils.formatPercent(item.progress) : FileUtils.formatSize(item.info.downloadedBytes);
        item.sizeText = FileUtils.formatSize(item.info.downloadedBytes);
        // The total is appended only when the file length is known.
        if(item.info.fileLength > 0){
            item.sizeText = item.sizeText + XorDecoder.decode(new byte[]{}, "")
                    + FileUtils.formatSize(item.info.fileLength);
        }
    }

    private void updateStatus(DownloadTask item,int status,long downloadedBytes){
        item.info.state = status;
        // A count of 0 leaves the stored bytes unchanged, so cancel, error, queue and start keep
        // the earlier count.
        if(downloadedBytes > 0){
            item.info.downloadedBytes = downloadedBytes;
        }
        DownloadManagerViewModel.this.setValue(UPDATE_EVENT, DataUpdate.create(4, item));
    }
}
