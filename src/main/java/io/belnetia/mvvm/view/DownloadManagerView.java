/*
 * Shows the download task list as a fragment screen, binding a RecyclerView to the view model
 * through RecyclerViewBinding and drawing each DownloadTask's title, icon, progress bar and status
 * text. A long press turns on select mode, which shows a toolbar delete icon and redraws every row
 * with a checkbox. While select mode is on, row taps toggle selection. Each row's action button
 * starts, pauses or opens its task depending on the task's state. The row's "more" button stores
 * that task in selectedItem and opens one shared popup whose share, open, delete and copy entries
 * act on it. onInitView has to run before the popup or select mode is used, because it creates
 * popupWindow and toolbarIconHelper.
 */
package io.belnetia.mvvm.view;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.Toast;

import app.crypto.XorDecoder;

import io.reactivex.disposables.Disposable;

import cn.uc.android.lib.easyfragment.annotation.FragmentId;
import cn.uc.android.lib.easyfragment.annotation.ViewId;
import cn.uc.android.lib.valuebinding.core.RecyclerViewBinding;
import cn.uc.library.easydownload.speed.FileUtils;

import com.file.manager.activities.FileManagerActivity;
import com.file.manager.utils.FileHelper;

import io.fusiond.R;
import io.belnetia.analytics.AnalyticsTracker;
import io.belnetia.analytics.DownloadManager;
import io.belnetia.common.ui.FixBugLinearLayoutManager;
import io.belnetia.common.ui.ToolbarIconHelper;
import io.belnetia.mvvm.view.base.BaseView;
import io.belnetia.mvvm.viewmodel.DownloadManagerViewModel;
import io.belnetia.pojo.DownloadTask;
import io.belnetia.util.FileOpener;

import java.io.File;

@FragmentId(parent = R.id.easyfragment_layout_content_container, value = R.layout.layout_recycler_view)
public class DownloadManagerView extends BaseView<DownloadManagerViewModel>
        implements View.OnClickListener {

    // 主标题
    private static final String defaultTitle = XorDecoder.decode(new byte[]{}, "");
    @ViewId(R.id.rv_list)
    private RecyclerView recyclerView;
    /**
     * Task whose "more" button was tapped last; the popup entries carry no task of their own, so
     * onClick reads this field and does nothing while it is null.
     */
    private DownloadTask selectedItem;
    /**
     * Created once in initPopupMenu and reused for every row.
     */
    private PopupWindow popupWindow;
    /**
     * When true, rows show a checkbox in place of the icon and taps toggle selection; it is
     * changed only through setSelectMode so the toolbar icon, rows and title stay in step.
     */
    private boolean selectMode;
    private View copyView, deleteView;
    View openView, shareView;

    /**
     * Wraps the toolbar delete icon, which is visible only while select mode is on.
     */
    private ToolbarIconHelper toolbarIconHelper;


    @Override
    protected void onInitView() {
        super.onInitView();
        setTitle(defaultTitle);

        // Content is shown first; updateEmptyView later swaps in the empty message when the list
        // has no items.
        showContentSafe();
        // Must run before any setSelectMode call, since setSelectMode dereferences
        // toolbarIconHelper.
        initDeleteAction();
        initMenu();
        setToolbarNavigation(R.drawable.ic_arrow_back_white_24dp, v -> {
            popBackStack(true);
        });
        // Fills deleteView, which the row "more" listener reads, so it has to run before any row
        // can be tapped.
        initPopupMenu();

        showMenuItems(
                XorDecoder.decode(new byte[]{}, ""),
                XorDecoder.decode(new byte[]{}, ""),
                XorDecoder.decode(new byte[]{}, ""),
                XorDecoder.decode(new byte[]{}, ""),
                XorDecoder.decode(new byte[]{}, ""),
                XorDecoder.decode(new byte[]{}, ""),
                XorDecoder.decode(new byte[]{}, ""),
                XorDecoder.decode(new byte[]{}, ""),
                XorDecoder.decode(new byte[]{}, ""),
                XorDecoder.decode(new byte[]{}, "")
        );

        RecyclerViewBinding.Builder builder = new RecyclerViewBinding.Builder();

        builder.setRecyclerView(recyclerView);
        builder.setLayoutManager(new FixBugLinearLayoutManager(getContext()));
        builder.setItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        // Rows are identified by task id rather than by object.
        builder.setKeyProvider(item -> ((DownloadTask) item).info.taskId);
        builder.setClickListener((view, item, position) -> selectItem((DownloadTask) item));
        builder.setLongClickListener((view, item, position) -> onItemLongPressed((DownloadTask) item));
        // The first lambda runs once per created row and wires its two buttons. The listeners read
        // the task from the view tag, which the second lambda resets on every bind, so a recycled
        // row always acts on the task it currently shows.
        builder.addItemType(R.layout.layout_download_task_item, (rootView, finder) -> {
            finder.findView(R.id.iv_more).setOnClickListener(createMoreClickListener());
            finder.findView(R.id.btn_action).setOnClickListener(createActionClickListener());
        }, (RecyclerView rv, RecyclerViewBinding.ItemDataHolder holder, DownloadTask item, int position) -> {
            holder.setViewData(R.id.tv_title, item.info.title);
            holder.setViewData(R.id.iv_icon, item.info.iconUrl);
            // Local copy, so the finished branch can force the bar to full without changing the
            // task.
            double progress = item.progress;

            ImageView actionImage = (ImageView) holder.findView(R.id.iv_more);
            actionImage.setTag(item);

            ImageView actionView = (ImageView) holder.findView(R.id.btn_action);
            actionView.setTag(item);
            // Defaults to the task's progressText; the state branches below may replace it.
            String progress_string = "";
            progress_string += item.progressText;

            // In select mode the checkbox takes the icon's place; INVISIBLE keeps the icon's
            // space, while GONE removes the checkbox from the layout entirely.
            if (this.selectMode) {
                holder.findView(R.id.cb_download_task_item).setVisibility(View.VISIBLE);
                holder.findView(R.id.iv_icon).setVisibility(View.INVISIBLE);
                holder.setViewData(R.id.cb_download_task_item, item.selected);
            } else {
                holder.findView(R.id.iv_icon).setVisibility(View.VISIBLE);
                holder.findView(R.id.cb_download_task_item).setVisibility(View.GONE);
            }

            // The state decides the icon only when state is not 2 and DownloadManager is not
            // running the task. Otherwise the row shows pause. For example, state 0 and not
            // running shows play with formatted progress; state 2 always shows pause.
            if (item.info.state != 2 && !DownloadManager.getInstance().isRunning(item.info.taskId)) {
                if (item.info.state == 1) {
                    actionView.setImageResource(R.drawable.ic_pause_black_24dp);
                    progress_string = XorDecoder.decode(new byte[]{}, "");

                } else if (item.info.state == 0) {
                    progress_string = "" + FileUtils.formatProgress(progress);
                    actionView.setImageResource(R.drawable.ic_play_arrow_black_24dp);
                } else {
                    // Finished task: files whose name matches are opened directly
                    progress = 1;
                    progress_string = XorDecoder.decode(new byte[]{}, "");
                    actionView.setImageResource(R.drawable.ic_folder_open_black_24dp);
                    String backupOutputPath = item.info.finalOutputFilePath;
                    try {
                        File backupFile = new File(backupOutputPath);
                        String backupFileName = backupFile.getName();

                        if (backupFileName.contains(XorDecoder.decode(new byte[]{}, ""))) {
                            String backupIntentMime = FileHelper.getMimeType(backupFile);
                            FileHelper.openFile(getContext(), backupIntentMime, backupFile);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


            } else {
                actionView.setImageResource(R.drawable.ic_pause_black_24dp);
            }

            ProgressBar progressBar = (ProgressBar) holder.findView(R.id.pb_download_progress);

            // progress is a fraction scaled to percent with truncation, e.g. 0.375 gives 37;
            // resumable tasks get the same value as secondary progress too.
            if (item.resumable) {
                progressBar.setSecondaryProgress((int) (progress * 100));
                progressBar.setProgress((int) (progress * 100));
            } else {
                progressBar.setProgress((int) (progress * 100));
            }
            // The second text line is the progress text, size, speed and remaining time separated
            // by two spaces; an empty speed or time leaves only the separators.
            StringBuilder sb = new StringBuilder();
            sb.append(item.sizeText + "  ");
            if (!TextUtils.isEmpty(item.speedText)) {
                sb.append(item.speedText);
            }
            sb.append("  ");

            if (!TextUtils.isEmpty(item.remainingTimeText)) {
                sb.append(item.remainingTimeText);
            }
            holder.setViewData(R.id.tv_title2, progress_string + "  " + sb.toString());
        });


        // The built binding is attached under a view-model key, and the live value's callback
        // re-checks the item count each time it changes.
        RecyclerViewBinding recyclerViewBinding = builder.build();

        bindValue(XorDecoder.decode(new byte[]{}, ""), recyclerViewBinding);
        bindLiveValue(XorDecoder.decode(new byte[]{}, ""), v -> {
            updateEmptyView();
        });
    }

    @Override
    public void onViewResume() {
        super.onViewResume();
        // Reloads on every resume so state changes made while the screen was away are shown.
        getViewModel().loadTasks();
    }

    @NonNull
    private View.OnClickListener createActionClickListener() {
        return view -> {
            // Task comes from the tag set during bind.
            DownloadTask task = (DownloadTask) view.getTag();

            // State 0 resumes, states 1 and 2 pause, and any other state opens the output file,
            // with errors while resolving or opening it printed and swallowed. This matches the
            // icons bind draws: play for 0 and pause for 1 or 2.
            if (task.info.state == 0) {
                // Start task
                ((DownloadManagerViewModel) DownloadManagerView.this.getViewModel()).resumeTask(task.info.taskId);
                // showTaskStatus records the event with the percent done at the moment of the tap.
                showTaskStatus(task, XorDecoder.decode(new byte[]{}, ""));

            } else if (task.info.state == 2 || task.info.state == 1) {
                // Stop task
                ((DownloadManagerViewModel) DownloadManagerView.this.getViewModel()).pauseTask(task.info.taskId);
                showTaskStatus(task, XorDecoder.decode(new byte[]{}, ""));
            } else {
                AnalyticsTracker.onEvent(XorDecoder.decode(new byte[]{}, ""));
                String path = task.info.finalOutputFilePath;
                try {
                    File file = new File(path);
                    String mime = FileHelper.getMimeType(file);
                    FileHelper.openFile(getContext(), mime, file);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        };
    }

    private View.OnClickListener createMoreClickListener() {
        return view -> {
            // Stored before the popup opens, because onClick reads it to know which task to act
            // on.
            selectedItem = (DownloadTask) view.getTag();
            // The delete entry is hidden in select mode, where the toolbar icon deletes the
            // selection instead.
            if (selectMode) {
                deleteView.setVisibility(View.GONE);
            } else {
                deleteView.setVisibility(View.VISIBLE);
            }
            showPopup(view);
        };
    }

    private void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    private void initMenu() {
        setMenu(R.menu.menu_download_action, item -> {
            switch (item.getItemId()) {
                case R.id.mi_delete_all:
                    // With nothing to delete, the item is consumed without a dialog.
                    int itemCount = getViewModel().getItemCount();

                    if (itemCount <= 0) {
                        return true;
                    }

                    new AlertDialog.Builder(getActivity())
                            .setTitle(XorDecoder.decode(new byte[]{}, ""))
                            .setMessage(XorDecoder.decode(new byte[]{}, ""))
                            .setPositiveButton(XorDecoder.decode(new byte[]{}, ""), (dialog, id) -> {
                                // cancelAll runs only on the positive button.
                                getViewModel().cancelAll();
                                dialog.cancel();
                            })
                            .setNegativeButton(XorDecoder.decode(new byte[]{}, ""), (dialog, id) -> dialog.cancel())
                            .create()
                            .show();

                    break;
                default:
                    break;
            }
            // After showing the dialog the handler returns false; only the empty case returns
            // true.
            return false;
        });
    }

    private void initPopupMenu() {

        ViewGroup ll_popup = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.download_menu_layout, null);
        // Measured without constraints so every child can be widened to the widest one, giving all
        // entries the same width.
        ll_popup.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        for (int i = 0; i < ll_popup.getChildCount(); i++) {
            View c = ll_popup.getChildAt(i);

            c.getLayoutParams().width = ll_popup.getMeasuredWidth();
        }

        // Focusable so the content view receives the key events handled below.
        popupWindow = new PopupWindow(ll_popup, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        // PopupWindow needs a background drawable for outside touches to dismiss it; a bitmap
        // drawable with no bitmap draws nothing.
        popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        popupWindow.getContentView().setFocusableInTouchMode(true);
        popupWindow.getContentView().setFocusable(true);
        // The menu key closes the popup
        popupWindow.getContentView().setOnKeyListener((v, keyCode, event) -> {
            // Only the first ACTION_DOWN of the menu key closes the popup; repeats and other keys
            // fall through.
            if ((keyCode == KeyEvent.KEYCODE_MENU) && (event.getRepeatCount() == 0) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                dismissPopup();
                return true;
            }

            return false;
        });

        shareView = ll_popup.findViewById(R.id.ll_share);
        openView = ll_popup.findViewById(R.id.ll_open);
        deleteView = ll_popup.findViewById(R.id.ll_delete);
        copyView = ll_popup.findViewById(R.id.ll_copy);

        // All four entries share onClick, which tells them apart by view id.
        shareView.setOnClickListener(this);
        openView.setOnClickListener(this);
        deleteView.setOnClickListener(this);
        copyView.setOnClickListener(this);
    }

    private void initDeleteAction() {
        toolbarIconHelper = new ToolbarIconHelper(getToolbar(), R.drawable.ic_delete_white_24dp,
                true, view -> {
            // With nothing selected, a toast is shown and no dialog opens.
            if (getViewModel().getSelectedCount() == 0) {
                Toast.makeText(getContext(),
                        XorDecoder.decode(new byte[]{}, ""),
                        Toast.LENGTH_SHORT
                ).show();
                return;
            }
            new AlertDialog.Builder(getActivity())
                    .setTitle(XorDecoder.decode(new byte[]{}, ""))
                    .setMessage(XorDecoder.decode(new byte[]{}, ""))
                    .setPositiveButton(XorDecoder.decode(new byte[]{}, ""), (dialog, id) -> {
                        // After the selected tasks are cancelled, select mode is left, which hides
                        // the icon and restores the title.
                        getViewModel().cancelSelected();
                        setSelectMode(false);
                        dialog.cancel();
                    })
                    .setNegativeButton(XorDecoder.decode(new byte[]{}, ""), (dialog, id) -> dialog.cancel())
                    .create()
                    .show();

        });
        // Hidden until select mode turns on.
        toolbarIconHelper.setVisibility(View.GONE);
    }

    private void showPopup(View view) {
        AnalyticsTracker.onEvent(XorDecoder.decode(new byte[]{}, ""));
        // Height is estimated as four entries of pop_height, because the popup has not been laid
        // out before it is shown.
        int pop_height = (int) (4 * getResources().getDimension(R.dimen.pop_height));

        if (popupWindow == null) return;
        popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);

        int[] location = new int[2];
        view.getLocationOnScreen(location);

        int h = getScreenHeight(getContext());

        // If dropping below the anchor would pass the screen bottom, the popup is placed above it
        // at absolute coordinates. For example, with the anchor at y=1700, an estimate of 600 and
        // a screen height of 1920, 2300 > 1920, so it shows at y=1100.
        if (location[1] + pop_height > h) {
            popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, location[0], location[1] - pop_height);

        } else {
            popupWindow.showAsDropDown(view, 0, 0);
        }
    }

    /**
     * Returns 0 when no WindowManager is available; showPopup then places the popup above its
     * anchor.
     */
    public static int getScreenHeight(Context c) {
        WindowManager wm = (WindowManager) c.getSystemService(XorDecoder.decode(new byte[]{}, ""));
        return wm != null ? wm.getDefaultDisplay().getHeight() : 0;
    }

    @Override
    public boolean onBackPressed() {
        // Back first leaves select mode and clears the selection, and the event is consumed so the
        // screen stays open.
        if (selectMode) {
            setSelectMode(false);
            getViewModel().clearSelection();
            return true;
        }

        return super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Popup taps before any "more" tap do nothing, though the popup is not dismissed either.
        if (selectedItem == null) {
            return;
        }

        switch (v.getId()) {
            case R.id.ll_share:
                AnalyticsTracker.onEvent(XorDecoder.decode(new byte[]{}, ""));
                FileOpener.openFileWithPermission(
                        getContext(),
                        selectedItem.info.mimeType,
                        selectedItem.info.finalOutputFilePath
                );
                break;
            case R.id.ll_delete:
                AnalyticsTracker.onEvent(XorDecoder.decode(new byte[]{}, ""));
                new AlertDialog.Builder(getActivity())
                        .setTitle(XorDecoder.decode(new byte[]{}, ""))
                        .setMessage(XorDecoder.decode(new byte[]{}, ""))
                        .setPositiveButton(XorDecoder.decode(new byte[]{}, ""), (dialog, id) -> {
                            AnalyticsTracker.onEvent(XorDecoder.decode(new byte[]{}, ""));
                            // A single delete goes through the selection: the task is toggled into
                            // it and the selection is then cancelled.
                            getViewModel().toggleSelected(selectedItem);
                            getViewModel().cancelSelected();
                            dialog.cancel();
                        })
                        .setNegativeButton(XorDecoder.decode(new byte[]{}, ""), (dialog, id) -> dialog.cancel())
                        .create()
                        .show();
                break;
            case R.id.ll_open:
                AnalyticsTracker.onEvent(XorDecoder.decode(new byte[]{}, ""));
                // An empty path means there is no folder to show, so a toast is shown instead.
                if (TextUtils.isEmpty(selectedItem.info.finalOutputFilePath)) {
                    Toast.makeText(getContext(),
                            XorDecoder.decode(new byte[]{}, ""),
                            Toast.LENGTH_SHORT
                    ).show();
                    break;
                }
                // Opens the file manager at the directory that holds the output file.
                FileManagerActivity.start(getContext(), new File(selectedItem.info.finalOutputFilePath).getParent());
                break;
            case R.id.ll_copy:
                AnalyticsTracker.onEvent(XorDecoder.decode(new byte[]{}, ""));
                new AlertDialog.Builder(getActivity())
                        .setTitle(XorDecoder.decode(new byte[]{}, ""))
                        .setMessage("" + selectedItem.info.finalOutputFilePath)
                        .setPositiveButton(XorDecoder.decode(new byte[]{}, ""), (dialog, id) -> {
                            AnalyticsTracker.onEvent(XorDecoder.decode(new byte[]{}, ""));
                            // The path shown in the dialog is copied only on confirmation.
                            ClipData clipData = ClipData.newPlainText("", selectedItem.info.finalOutputFilePath);
                            ClipboardManager cm = (ClipboardManager) getContext().getSystemService(XorDecoder.decode(new byte[]{}, ""));
                            cm.setPrimaryClip(clipData);
                            dialog.cancel();
                        })
                        .setNegativeButton(XorDecoder.decode(new byte[]{}, ""), (dialog, id) -> dialog.cancel())
                        .create()
                        .show();
                break;
            default:

                break;
        }

        // Every handled entry dismisses the popup, while any dialog it opened stays on screen.
        dismissPopup();
    }

    /**
     * Turns select mode on if needed and toggles the pressed row; returning true consumes the long
     * press so no click follows.
     */
    private boolean onItemLongPressed(DownloadTask task) {
        if (!selectMode) {
            setSelectMode(true);
        }
        selectItem(task);
        return true;
    }

    private void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        toolbarIconHelper.setVisibility(selectMode ? View.VISIBLE : View.GONE);
        // Full refresh, since every row's checkbox and icon visibility depends on selectMode.
        recyclerView.getAdapter().notifyDataSetChanged();
        // In select mode the title is built from the selected count.
        setTitle(selectMode ? (getViewModel().getSelectedCount() + XorDecoder.decode(new byte[]{}, "")) : defaultTitle);
    }

    private void selectItem(DownloadTask task) {
        if (selectMode) {
            getViewModel().toggleSelected(task);
            // Title is refreshed after each toggle so the count stays current.
            setTitle(getViewModel().getSelectedCount() + XorDecoder.decode(new byte[]{}, ""));
        }
    }

    /**
     * Called whenever the bound live value changes; zero items shows the download_empty message.
     */
    private void updateEmptyView() {
        if (getViewModel().getItemCount() == 0) {
            showErrorMessage(getString(R.string.download_empty));
        } else {
            showContentSafe();
        }
    }

    /**
     * Each name gets a listener from the view model, registered as a subscription with the same
     * first argument 10 and disposed through Disposable::dispose.
     */
    private void showMenuItems(String... menus) {
        for (String m : menus) {
            addSubscription(10, getViewModel().createListener(m), Disposable::dispose);
        }
    }

    /**
     * Percent done is attached only when the length is known and not yet reached, e.g. 250 of 1000
     * bytes gives "25" after integer division; otherwise a fixed value is sent.
     */
    private void showTaskStatus(DownloadTask task, String event) {
        if (task.info.fileLength > 0 && task.info.downloadedBytes <
                task.info.fileLength) {
            AnalyticsTracker.onEvent(event,
                    XorDecoder.decode(new byte[]{}, ""),
                    String.valueOf((task.info.downloadedBytes * 100) /
                            task.info.fileLength));
        } else {
            AnalyticsTracker.onEvent(event,
                    XorDecoder.decode(new byte[]{}, ""),
                    XorDecoder.decode(new byte[]{}, ""));
        }
    }
}
