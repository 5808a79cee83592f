/*
 * Base fragment for the manage lists, with edit mode, select-all and delete. onCreateView builds
 * the list, loads the first page through the subclass's loadData and hooks up paging. Subclasses
 * supply the adapter, loading, deleting and the empty-selection hint. Selection lives on each
 * BeanItem's selected flag, selectedCount mirrors it, and each change is reported through
 * ManageListener. delete splits the rows into selected and kept and asks the subclass to remove
 * the selected beans; only on success does it show the kept rows and the empty view and notify the
 * listener.
 */
package com.melnodex.child.story.ui.frg.down;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.BeanItem;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.FilterableList;
import com.melnodex.child.story.data.KidsMode;
import com.melnodex.child.story.ui.adapter.AdapterIds;
import com.melnodex.child.story.ui.adapter.down.CacheBaseAdapter;
import com.melnodex.child.story.ui.util.FragmentNavigator;

import com.melnodex.base.utils.CollectionUtil;
import com.melnodex.base.utils.ToastUtil;
import lib.core.ui.view.TextViewBinder;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理列表（编辑、全选、删除）的公共Fragment
 */
public abstract class BaseManageFrg extends Fragment {

    protected CacheBaseAdapter adapter;
    protected RecyclerView recyclerView;
    protected ManageListener listener;

    /**
     * Set through updateSelectedCount by every path that changes selection; toggleSelectAll and
     * delete compare against it.
     */
    protected int selectedCount = 0;
    private View emptyView;
    private ViewGroup container;
    private boolean emptyViewAdded = false;
    protected LinearLayoutManager layoutManager;
    /**
     * Zero-based index of the next page; the paged loadData implementations post-increment it.
     */
    protected int page = 0;
    protected int pageSize = 50;
    protected boolean hasMore = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The order below matters. initArguments must run before initList, because refreshData
        // calls loadData. initList must also set layoutManager before addLoadMoreListener's scroll
        // listener uses it.
        View root = inflater.inflate(R.layout.fragment_audio_his, container, false);
        this.container = (ViewGroup) root;
        recyclerView = (RecyclerView) root.findViewById(R.id.rv);
        emptyView = createEmptyView();
        initArguments();
        initList();
        initListeners(root);
        addLoadMoreListener(root);
        return root;
    }

    protected void initArguments() {

    }

    protected void initListeners(View view) {
    }

    /**
     * Subclasses may override this hook for other setup. The default adds paging only when
     * isLoadMoreEnabled returns true.
     */
    protected void addLoadMoreListener(View view) {
        if (!isLoadMoreEnabled()) {
            return;
        }
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int visibleItemCount = layoutManager.getChildCount();
                    // Index of the last row: with 50 rows this is 49, so the next page loads once
                    // row 49 is fully on screen.
                    int totalItemCount = layoutManager.getItemCount() - 1;

                    // load the next page once the last item is fully visible
                    if (visibleItemCount > 0 && newState == RecyclerView.SCROLL_STATE_IDLE
                            && layoutManager.findLastCompletelyVisibleItemPosition() >= totalItemCount) {
                        if (hasMore) {
                            FilterableList<BeanItem> data = loadData();
                            // An empty page leaves the adapter untouched, because loadData has
                            // already cleared hasMore.
                            if (CollectionUtil.isEmpty(data)) {
                                return;
                            }
                            adapter.appendAll(data);
                        }
                    }
                }
            }
        });
    }

    private void initList() {
        LinearLayoutManager manager = layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(manager);
        adapter = createAdapter();
        refreshData();
        adapter.setOnItemClickListener(new AdapterIds.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                // Outside edit mode the tap goes to the subclass. In edit mode it flips the row's
                // selection and moves the count up or down by one.
                if (adapter.isEditMode() == false) {
                    BaseManageFrg.this.onItemClick(position, view);
                } else {
                    boolean result = adapter.toggleItem(position, true);
                    updateSelectedCount(selectedCount + (result ? 1 : -1));
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    public void setEditMode(boolean isEdit) {
        // Entering or leaving edit mode always starts with nothing selected.
        for (BeanItem item : (List<BeanItem>) adapter.getData()) {
            item.selected = false;
        }
        adapter.setEditMode(isEdit);
        updateSelectedCount(0);
    }

    public void toggleSelectAll() {
        int itemCount = adapter.getCount();
        ArrayList<BeanItem> data = adapter.getData();
        // Select-all works as a toggle: when every row is already selected it clears them all,
        // otherwise it selects every row.
        if (selectedCount == itemCount) {
            for (BeanItem item : data) {
                item.selected = false;
            }
            updateSelectedCount(0);
        } else {
            for (BeanItem item : data) {
                item.selected = true;
            }
            updateSelectedCount(itemCount);
        }
        adapter.notifyDataSetChanged();
    }

    public void delete() {
        if (selectedCount == 0) {
            ToastUtil.show(getSelectHint());
            return;
        }
        ArrayList<CommonBean> selectedItems = new ArrayList<>();
        FilterableList<BeanItem> result = new FilterableList<>();
        FilterableList<BeanItem> data = (FilterableList<BeanItem>) adapter.getData();
        for (BeanItem item : data) {
            // A selected row without a bean is never deleted and stays in the kept list.
            if (item.selected
                    && item.getBean() != null) {
                selectedItems.add(item.getBean());
            } else {
                result.add(item);
            }
        }
        boolean delOver = deleteItems(selectedItems);
        if (delOver) {
            // The adapter gets the kept rows only when deleteItems reports success; otherwise the
            // list and the selection are left unchanged.
            adapter.setData(result);
            updateEmptyView();
            // When the list ends up empty, onListEmpty is called instead of resetting the
            // selection count.
            if (result.size() == 0) {
                if (listener != null) {
                    listener.onListEmpty();
                }
            } else {
                updateSelectedCount(0);
            }
        }
    }

    public int getItemCount() {
        // Returns 0 before the adapter exists or while it holds no data.
        if (adapter == null) {
            return 0;
        }
        List<BeanItem> data = adapter.getData();
        return data != null ? data.size() : 0;
    }

    protected abstract String getSelectHint();

    protected abstract boolean deleteItems(ArrayList<CommonBean> items);

    protected abstract CacheBaseAdapter createAdapter();

    protected abstract FilterableList<BeanItem> loadData();

    protected boolean isLoadMoreEnabled() {
        return false;
    }

    protected View createEmptyView() {
        View emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.my_list_empty_view_n, null);
        TextViewBinder.setTextAndClick(emptyView, R.id.btn_action, getString(R.string.his_empty_audio_bt_hint), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The action button switches to the main audio tab and closes the hosting
                // activity.
                FragmentNavigator.switchMainTabWithTitle(getActivity(), KidsMode.AUDIO, "");
                getActivity().finish();
            }
        });
        TextViewBinder.setText(emptyView, R.id.empty_indicate_tv, getString(R.string.hint_empty_audio));
        ImageView emptyIv = (ImageView) emptyView.findViewById(R.id.empty_iv);
        emptyIv.setImageResource(R.drawable.ic_empty_audio);
        return emptyView;
    }

    protected void refreshData() {
        // Starts again from page 0 and replaces every row. A null result becomes an empty list, so
        // the adapter never holds null.
        this.page = 0;
        FilterableList<BeanItem> data = loadData();
        adapter.setData(data != null ? data : new FilterableList<BeanItem>());
        updateEmptyView();
    }

    protected void onItemClick(int position, View view) {
    }

    public void setManageListener(ManageListener listener) {
        this.listener = listener;
    }

    public void updateSelectedCount(int count) {
        this.selectedCount = count;
        if (listener != null) {
            listener.onSelectionChanged(adapter.getCount(), selectedCount);
        }
    }

    protected void updateEmptyView() {
        if (adapter.getData() == null
                || adapter.getData().size() == 0) {
            // The empty view is added to the root layout lazily, at most once, and only if it has
            // no parent yet. After that, only its visibility changes.
            if (!emptyViewAdded) {
                if (emptyView.getParent() == null) {
                    container.addView(emptyView);
                    emptyViewAdded = true;
                }
            }
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Implemented by the hosting screen so it can update its selection counts and react when
     * deletes empty the list.
     */
    public interface ManageListener {

        void onSelectionChanged(int totalCount, int selectedCount);

        void onListEmpty();
    }

}
