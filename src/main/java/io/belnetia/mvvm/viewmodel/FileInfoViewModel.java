/*
 * Starts a download for one file described by a FileInfo set through setFileInfo. startDownload
 * skips blocked URLs and builds a file name with an optional size suffix. It then either publishes
 * an existing file's path under PATH_EVENT or adds a task to the shared downloader. getFile picks
 * the target directory from the file name. setFileInfo must come first: without it getFile throws
 * and startDownload returns without doing anything.
 */
package io.belnetia.mvvm.viewmodel;

import app.crypto.XorDecoder;
import android.app.Application;
import android.support.annotation.NonNull;

import cn.uc.android.lib.valuebinding.mvvm.BaseAndroidViewModel;
import cn.uc.android.library.easydownload.DownloadManager;
import cn.uc.library.easydownload.speed.FileUtils;

import io.belnetia.analytics.AnalyticsTracker;
import io.belnetia.util.StorageDirs;
import io.belnetia.util.UrlFilter;
import io.belnetia.download.DownloadRegistry;
import io.belnetia.pojo.FileInfo;

import java.io.File;

public class FileInfoViewModel extends BaseAndroidViewModel {
    public static final String PATH_EVENT = XorDecoder.decode(new byte[]{}, "");
    private FileInfo fileInfo;
    public FileInfoViewModel(@NonNull Application application) {
        super(application);
    }

    public void setFileInfo(FileInfo fileInfo) {
        this.fileInfo = fileInfo;
    }

    public File getFile() {
        if(fileInfo == null){
            // getFile has no name to choose a directory by until setFileInfo has been called.
            throw new IllegalStateException(XorDecoder.decode(new byte[]{}, ""));
        }
        return StorageDirs.chooseDir(fileInfo.fileName);
    }

    public void startDownload(boolean cancel){
        if(fileInfo == null || fileInfo.url == null){
            return;
        }
        if(UrlFilter.shouldBlock(fileInfo.url)){
            return;
        }

        String sizeSuffix = "";
        if(fileInfo.size > 0){
            // The size goes into the name only when it is known.
            sizeSuffix = XorDecoder.decode(new byte[]{}, "")+String.valueOf(fileInfo.size);
        }

        // The suffix goes before an extension of at most four characters
        String fileName = "";
        int index = fileInfo.fileName.lastIndexOf('.');
        // E.g. "clip.mp4" has its dot at 4 and length 8, and 9 ≥ 8, so the suffix goes before
        // ".mp4". "a.longext" has its dot at 1 and length 9, and 6 < 9, so the suffix goes at the
        // end.
        if(index != -1 && index + 5 >= fileInfo.fileName.length()) {
            fileName = fileInfo.fileName.substring(0, index) + sizeSuffix
                    + fileInfo.fileName.substring(index);
        }else{
            fileName = fileInfo.fileName + sizeSuffix;
        }

        File file = new File(getFile(),fileName);
        // Without cancel, an existing file's path is published instead of downloading again; with
        // cancel true the task is added anyway.
        if(!cancel && file.exists()){
            FileInfoViewModel.this.setValue(PATH_EVENT, file.getAbsolutePath());
            return;
        }

        AnalyticsTracker.onEvent(XorDecoder.decode(new byte[]{}, ""));

        // The id is built from the suffixed file name, not the original one.
        String taskId =FileUtils.makeTaskId(fileName);

        DownloadManager downloadManager = DownloadRegistry.getDownloader();
        // The first path is the final path plus an added suffix. cancel is passed through, and the
        // name given is the original one without the size suffix.
        downloadManager.addTask(
                taskId,fileInfo.url,file.getAbsolutePath()+XorDecoder.decode(new byte[]{}, ""),
                file.getAbsolutePath(),fileInfo.params, 20,
                cancel,0,fileInfo.fileName,
                null,0,null);
    }
}
