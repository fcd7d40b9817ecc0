/*
 * Base for views whose toolbar carries a download button with a badge counting unfinished tasks.
 * On init it adds the button, which opens DownloadManagerView. It then fetches the current
 * download stats once on an io thread, delivering them on the main thread. It also subscribes to
 * download updates for the view's lifetime. Both paths end in updateProgress.
 */
package io.belnetia.mvvm.view;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import cn.uc.android.lib.valuebinding.mvvm.BaseViewModel;
import cn.uc.android.library.easydownload.model.DownloadTask;

import app.crypto.XorDecoder;
import io.fusiond.R;
import io.belnetia.common.ui.ToolbarIconHelper;
import io.belnetia.download.DownloadRegistry;
import io.belnetia.mvvm.view.base.BaseView;

public abstract class DownloadManagerAwareView<T extends BaseViewModel> extends BaseView<T> {
    private ToolbarIconHelper downloadButton;

    @Override
    public void onInit() {
        super.onInit();
        // Captured so the Rx subscriber can call updateProgress on this view.
        final DownloadManagerAwareView<T> view = this;
        downloadButton = new ToolbarIconHelper(getToolbar(), R.drawable.ic_cloud_download_white_24dp, true, v -> {
            new DownloadManagerView().show(DownloadManagerAwareView.this.getFragmentHost(), true);
        });

        Observable.create((ObservableOnSubscribe<Object>) emitter -> {
            try {
                final DownloadTask downloadTask = DownloadRegistry.getDownloader().getStats();
                // Null stats emit nothing, and exceptions are printed rather than passed on, so
                // the stream completes without an error and the badge keeps its current value.
                if (downloadTask != null) {
                    emitter.onNext(downloadTask);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            emitter.onComplete();
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(task -> {
                    view.updateProgress((DownloadTask) task);
                });

        // The subscription is tied to the lifecycle and disposed through Disposable::dispose; each
        // update is posted with runOnUiThread before it touches the badge.
        bindToLifecycle(10, DownloadRegistry.request(XorDecoder.decode(new byte[]{}, ""), task -> {
            DownloadTask downloadTask = (DownloadTask) task;
            runOnUiThread(() -> updateProgress(downloadTask));
        }), Disposable::dispose);
    }

    // The badge shows how many tasks are not finished yet
    private void updateProgress(DownloadTask task) {
        DownloadTask downloadTask = task;
        // Example: total 5 and completed 2 give a badge of 3.
        downloadButton.setBadgeNumber(downloadTask.total - downloadTask.completed);
    }
}
