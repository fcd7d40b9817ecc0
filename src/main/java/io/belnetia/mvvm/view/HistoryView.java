/*
 * Lists history entries and adds a selection mode for deleting them. The list is built in
 * onLoadData, bound under a key, and filled by loadHistory starting at 0. A long press enters edit
 * mode and selects that item. In edit mode, taps toggle selection, the button asks before deleting
 * the selected entries, and back clears the selection and leaves edit mode. The row binder reads
 * editMode, so every change to it rebinds the whole adapter.
 */
package io.belnetia.mvvm.view;

import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import cn.uc.android.lib.easyfragment.annotation.LayoutId;
import cn.uc.android.lib.easyfragment.annotation.ViewId;
import cn.uc.android.lib.valuebinding.core.RecyclerViewBinding;
import app.crypto.XorDecoder;

import io.fusiond.R;
import io.belnetia.common.ui.FixBugLinearLayoutManager;
import io.belnetia.mvvm.view.base.SimpleBaseView;
import io.belnetia.mvvm.viewmodel.HistoryModel;
import io.belnetia.pojo.ItemHolder;
import io.belnetia.pojo.PageStack;

@LayoutId(value=R.layout.layout_bookmark_drawer)
public class HistoryView extends SimpleBaseView<HistoryModel> {

    @ViewId(value=R.id.rv_bookmark_list)
    private RecyclerView bookmarkList;

    @ViewId(value=R.id.fab_delete)
    private FloatingActionButton deleteButton;

    /**
     * The row binder, the click listener, the long-press handler and back handling all read this
     * flag.
     */
    private boolean editMode;

    private void setEditMode(boolean value) {
        editMode = value;
        deleteButton.setVisibility(value?View.VISIBLE :View.GONE);
        // Rebinding every row makes the binder re-read editMode, so checkboxes appear or vanish on
        // every visible row.
        bookmarkList.getAdapter().notifyDataSetChanged();
    }

    private void setupList() {
        RecyclerViewBinding.Builder builder = new RecyclerViewBinding.Builder();
        builder.setRecyclerView(bookmarkList);
        builder.setLayoutManager(new FixBugLinearLayoutManager(getContext()));
        // Each row is keyed by its item id as text, so two items with the same id share a key.
        builder.setKeyProvider((ItemHolder itemHolder) -> String.valueOf(itemHolder.getId()));
        // The view-creation callback does nothing; the per-bind callback below does all the work.
        builder.addItemType(R.layout.bookmark_list_item,(view, itemDataHolder) -> {

        },(RecyclerView recyclerView, RecyclerViewBinding.ItemDataHolder dataHolder, ItemHolder itemHolder, int idx) -> {
            CheckBox checkBox = (CheckBox) dataHolder.findView(R.id.cb_bookmark_item);
            if(editMode) {
                checkBox.setVisibility(View.VISIBLE);
                checkBox.setChecked(itemHolder.isSelected());
            }
            else {
                checkBox.setVisibility(View.GONE);
                // Unchecking hidden boxes keeps recycled rows from carrying a stale tick back into
                // edit mode.
                checkBox.setChecked(false);
            }
            dataHolder.setViewData(R.id.tv_title, itemHolder.getTitle());
            dataHolder.setViewData(R.id.tv_url, itemHolder.getUrl());
            dataHolder.setViewData(R.id.img_favicon, itemHolder.getIcon());
        });
        builder.setClickListener((View view, ItemHolder itemHolder, int idx) -> {
            if(editMode) {
                toggleItemSelection(itemHolder);
            }
            else {
                // Outside edit mode, a tap opens the entry's URL instead of selecting it.
                PageStack.getInstance().openPage(getActivity(), itemHolder.getUrl());
            }
        });
        builder.setLongClickListener((View view, ItemHolder itemHolder, int idx) -> onItemLongPress(itemHolder));

        RecyclerViewBinding binding = builder.build();

        // The binding is registered under this key, and the view model's list for the key feeds
        // the adapter.
        bindValue(XorDecoder.decode(new byte[]{}, ""), binding);

        // The first load asks for entries from offset 0.
        getViewModel().loadHistory(getContext(), 0);

    }

    @Override
    public boolean onBackPressed() {
        if(editMode) {
            // The selection is cleared before edit mode ends, so old picks do not carry into the
            // next session.
            getViewModel().clearSelection();
            setEditMode(false);
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();

        deleteButton.setOnClickListener(v -> {
            // With nothing selected, only a toast appears and no dialog is built.
            if(getViewModel().getSelectedCount() == 0) {
                Toast.makeText(getContext(),XorDecoder.decode(new byte[]{}, ""),Toast.LENGTH_SHORT).show();
                return;
            }
            new AlertDialog.Builder(getActivity())
            .setTitle(XorDecoder.decode(new byte[]{}, ""))
            .setMessage(getViewModel().getSelectedCount()+XorDecoder.decode(new byte[]{}, ""))
            .setPositiveButton(XorDecoder.decode(new byte[]{}, ""), (dialog, which) -> {
                // Deletes, then leaves edit mode so the rows rebind without checkboxes.
                getViewModel().deleteSelected(getContext());
                setEditMode(false);
                dialog.cancel();
            })
            .setNegativeButton(XorDecoder.decode(new byte[]{}, ""), (dialog, which) -> dialog.cancel())
            .create()
            .show();
        });
    }

    @Override
    public void onLoadData() {
        super.onLoadData();
        // The list is built and the first load requested here, not in onViewCreated.
        setupList();
    }

    private boolean onItemLongPress(ItemHolder itemHolder) {

        // A long press always ends with the item toggled. Edit mode is entered first, so the guard
        // in toggleItemSelection passes. Returning true consumes the press.
        if(!editMode) setEditMode(true);
        toggleItemSelection(itemHolder);
        return true;
    }

    private void toggleItemSelection(ItemHolder itemHolder) {
        // The click path already checks editMode; this guard also covers any other caller.
        if(editMode) {
            getViewModel().toggleSelection(itemHolder);
        }
    }
}
