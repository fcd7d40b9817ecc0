package io.belnetia.mvvm.view;

import c.c.b.c_2;
import c.c.n;
import c.c.p;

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
        final DownloadManagerAwareView<T> view = this;
        downloadButton = new ToolbarIconHelper(getToolbar(), R.drawable.ic_cloud_download_white_24dp, true, v -> {
            new DownloadManagerView().show(DownloadManagerAwareView.this.getFragmentHost(), true);
        });

        n.a((p<Object>) emitter -> {
            try {
                final DownloadTask downloadTask = DownloadRegistry.getDownloader().getCurrentTask();
                if (downloadTask != null) {
                    emitter.a(downloadTask);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            emitter.a();
        })
                .b(c.c.i.b_2.b())
                .a(c.c.a.b.b_2.a())
                .b(task -> {
                    view.updateProgress((DownloadTask) task);
                });

        bindToLifecycle(10, DownloadRegistry.request(XorDecoder.decode(new byte[]{}, ""), task -> {
            DownloadTask downloadTask = (DownloadTask) task;
            runOnUiThread(() -> updateProgress(downloadTask));
        }), c_2::h);
    }

    // The badge shows how many tasks are not finished yet
    private void updateProgress(DownloadTask task) {
        DownloadTask downloadTask = task;
        downloadButton.setBadgeCount(downloadTask.total - downloadTask.completed);
    }
}
