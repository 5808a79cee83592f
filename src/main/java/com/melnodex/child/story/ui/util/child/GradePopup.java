/*
 * Shows a full-width popup holding a horizontal row of the recent children from the child data
 * helper, followed by one extra blank entry. Each time the popup is shown, onShown rebuilds that
 * row and marks the chosen child. A tap on an entry's clickable child view dismisses the popup. It
 * then either saves that child as chosen through ChildGrade or, for the entry whose uid is 0,
 * opens the birthday dialog.
 */
package com.melnodex.child.story.ui.util.child;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.melnodex.child.story.R;
import com.melnodex.child.story.cache2.ContentManager;
import com.melnodex.child.story.collect.DefaultCoverPicker;
import com.melnodex.child.story.ui.util.BasePopupWindow;
import com.melnodex.child.story.ui.util.BirthdayDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The child switcher under the main header: one entry per saved child plus an "add" entry (uid 0).
 * Picking a child makes it the chosen one; "add" opens the birthday dialog for a new child.
 */
public class GradePopup extends BasePopupWindow {
    /**
     * The popup made last. It is kept across calls and replaced only when getInstance is asked for
     * by an activity other than the one it holds.
     */
    private static GradePopup instance;
    private Activity activity;
    private GradeAdapter adapter;

    private GradePopup(Activity activity) {
        super(activity, LayoutInflater.from(activity).inflate(R.layout.popwindow_grade, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.activity = activity;
        super.setup();
    }

    /**
     * One popup per activity; another activity gets a new one.
     */
    public static GradePopup getInstance(Activity activity) {
        if (instance == null || instance.activity != activity) {
            instance = new GradePopup(activity);
        }
        return instance;
    }

    @Override
    protected void initContent(View contentView) {
        RecyclerView recyclerView = contentView.findViewById(R.id.rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        adapter = new GradeAdapter();
        adapter.bindToRecyclerView(recyclerView);
        // Fires only for views inside an item that the adapter registers as clickable, not for
        // taps on the whole item.
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter a, View view, int position) {
                DefaultCoverPicker child = adapter.getItem(position);
                // getItem gives null for a position outside the data, so a stale click does
                // nothing.
                if (child == null) {
                    return;
                }
                // Dismissed before acting, so the popup is already gone when the birthday dialog
                // opens.
                dismiss();
                // A uid of 0 marks the blank entry that onShown appends last.
                if (child.getUid() == 0) {
                    BirthdayDialog.showDialog(activity, false);
                } else {
                    ChildGrade.saveChosenChildId(child.getUid());
                }
            }
        });
    }

    @Override
    protected void onShown() {
        // A new list each time, so appending the blank entry leaves the helper's own list
        // untouched; a null result gives a row holding only the blank entry.
        List<DefaultCoverPicker> children = new ArrayList<>();
        List<DefaultCoverPicker> saved = ContentManager.getInstance().getChildDataHelper().getRecentChildren();
        if (saved != null) {
            children.addAll(saved);
        }
        children.add(new DefaultCoverPicker());
        adapter.setNewData(children);
        DefaultCoverPicker chosen = ChildGrade.getChosenChild();
        // With no chosen child, the adapter's earlier chosen id is left as it was.
        if (chosen != null) {
            adapter.setChosenId(chosen.getUid());
        }
    }
}
