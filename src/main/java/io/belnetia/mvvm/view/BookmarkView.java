/*
 * Lists bookmarks in a RecyclerView bound to a BookmarkModel, where the user either picks one
 * bookmark or selects several for deletion. onLoad builds the toolbar delete button and the list
 * binding, then asks the model to load bookmarks. Outside edit mode a tap sends the URL back to
 * the target fragment through onActivityResult and closes the view. Inside edit mode a tap toggles
 * that bookmark's selection. A long press enters edit mode, which shows checkboxes and the delete
 * button and turns the title into a selected count; back or a confirmed delete leaves it.
 */
package io.belnetia.mvvm.view;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import app.crypto.XorDecoder;

import cn.uc.android.lib.easyfragment.annotation.FragmentId;
import cn.uc.android.lib.easyfragment.annotation.ViewId;
import cn.uc.android.lib.valuebinding.core.RecyclerViewBinding;

import io.fusiond.R;
import io.belnetia.common.ui.FixBugLinearLayoutManager;
import io.belnetia.common.ui.ToolbarIconHelper;
import io.belnetia.mvvm.view.base.BaseView;
import io.belnetia.mvvm.viewmodel.BookmarkModel;
import io.belnetia.pojo.BookmarkItem;

@FragmentId(parent = R.id.easyfragment_layout_content_container, value = R.layout.layout_bookmark_drawer)
public class BookmarkView extends BaseView<BookmarkModel> {
    /**
     * Key under which the chosen bookmark URL is put into the Intent handed to the target
     * fragment.
     */
    public static final String EXTRA_URL = XorDecoder.decode(new byte[]{}, "");
    @ViewId(R.id.rv_bookmark_list)
    private RecyclerView bookmarkList;

    /**
     * True while the list is in multi-select mode; both the row binder and the click listener read
     * it, and setEditMode changes it together with the button, the rows and the title.
     */
    private boolean editMode;
    /**
     * Created in onLoad by setupDeleteButton; setEditMode dereferences it, and edit mode can only
     * be entered from the list, which is also built in onLoad.
     */
    private ToolbarIconHelper deleteButton;

    private void setupDeleteButton() {
        deleteButton = new ToolbarIconHelper(getToolbar(), R.drawable.ic_delete_white_24dp, true,
                v -> {
                    // With nothing selected the button only shows a toast and opens no dialog.
                    if (getViewModel().getSelectedCount() == 0) {
                        Toast.makeText(getContext(), XorDecoder.decode(new byte[]{}, ""), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    new AlertDialog.Builder(getActivity())
                            .setTitle(XorDecoder.decode(new byte[]{}, ""))
                            .setMessage(XorDecoder.decode(new byte[]{}, ""))
                            .setPositiveButton(XorDecoder.decode(new byte[]{}, ""), (dialog, which) -> {
                                // Deletion goes through the model; leaving edit mode afterwards
                                // hides the checkboxes and the button and restores the title.
                                getViewModel().deleteSelected(getContext());
                                setEditMode(false);
                                dialog.cancel();
                            })
                            .setNegativeButton(XorDecoder.decode(new byte[]{}, ""), (dialog, which) -> dialog.cancel())
                            .create()
                            .show();
                });
        // Hidden until edit mode is entered.
        deleteButton.setVisibility(View.GONE);
    }

    private void setupList() {
        final RecyclerViewBinding.Builder builder = new RecyclerViewBinding.Builder();

        builder.setRecyclerView(bookmarkList);
        final FixBugLinearLayoutManager layoutManager = new FixBugLinearLayoutManager(getContext());
        builder.setLayoutManager(layoutManager);

        // Rows are keyed by the bookmark id as a string.
        builder.setKeyProvider((BookmarkItem bookmark) -> String.valueOf(bookmark.getId()));
        builder.addItemType(R.layout.bookmark_list_item, (view, type) -> {
        }, (RecyclerView parent, RecyclerViewBinding.ItemDataHolder dataHolder, BookmarkItem it, int position) -> {
            CheckBox checkbox = (CheckBox) dataHolder.findView(R.id.cb_bookmark_item);
            // Checkboxes mirror the model's selection only in edit mode; outside it they are
            // hidden and unchecked, so a recycled row never shows a stale tick.
            if (editMode) {
                checkbox.setVisibility(View.VISIBLE);
                checkbox.setChecked(it.isSelected());
            } else {
                checkbox.setVisibility(View.GONE);
                checkbox.setChecked(false);
            }

            dataHolder.setViewData(R.id.tv_title, it.getTitle());
            dataHolder.setViewData(R.id.tv_url, it.getUrl());
            dataHolder.setViewData(R.id.img_favicon, it.getIcon());
        });
        builder.setClickListener((View itemView, BookmarkItem data, int position) -> {
            if (editMode) {
                selectBookmark(data);
            } else {
                // Hand the chosen URL back to the fragment that opened the bookmarks
                Fragment target = getTargetFragment();
                // Without a target fragment the URL goes nowhere, but the view still closes.
                if (target != null) {
                    Intent data1 = new Intent();
                    data1.putExtra(EXTRA_URL, data.getUrl());
                    target.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data1);
                }
                close(false);
            }
        });
        // Long presses always return true, so they are consumed and never also count as a click.
        builder.setLongClickListener((View v, BookmarkItem data, int position) -> {
            return onBookmarkLongPress(data);
        });


        RecyclerViewBinding recyclerBinding = builder.build();
        // Registers the binding with the view before the model is asked to load bookmarks.
        bindValue(XorDecoder.decode(new byte[]{}, ""), recyclerBinding);
        getViewModel().loadBookmarks(getContext());
    }

    @Override
    public boolean onBackPressed() {
        // In edit mode back clears the selection and leaves edit mode instead of closing; either
        // way it returns true, so the press is consumed here.
        if (editMode) {
            getViewModel().clearSelection();
            setEditMode(false);
            return true;
        }
        close(true);
        return true;
    }

    @Override
    public void onInit() {
        super.onInit();
        setToolbarNavigation(R.drawable.ic_arrow_back_white_24dp, v -> close(true));
        setTitle(getString(R.string.bookmark));
    }

    @Override
    public void onLoad() {
        super.onLoad();
        setupDeleteButton();
        setupList();
    }

    private void setEditMode(boolean edit) {
        editMode = edit;
        deleteButton.setVisibility(edit ? View.VISIBLE : View.GONE);
        // A full refresh is needed because each row's checkbox visibility depends on editMode, not
        // on item data.
        bookmarkList.getAdapter().notifyDataSetChanged();

        // Example: with three bookmarks selected the title becomes 3 followed by a decoded text.
        setTitle(edit ? (getViewModel().getSelectedCount() + XorDecoder.decode(new byte[]{}, "")) : getString(R.string.bookmark));
    }

    private void selectBookmark(BookmarkItem bookmark) {
        if (editMode) {
            getViewModel().toggleSelection(bookmark);
            // The title is refreshed after every toggle so the count follows the selection.
            setTitle(getViewModel().getSelectedCount() + XorDecoder.decode(new byte[]{}, ""));
        }
    }

    private boolean onBookmarkLongPress(BookmarkItem bookmark) {
        // Edit mode is entered first, so a single long press both switches modes and toggles the
        // pressed bookmark; while already editing it only toggles.
        if (!editMode) setEditMode(true);

        selectBookmark(bookmark);
        return true;
    }
}
