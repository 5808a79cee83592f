/*
 * Wraps UserListAdapter2 with a header, a footer and a list of item groups. setData copies each
 * group into a FilterableList section for the parent, and keeps the original groups so a tap can
 * be traced back. The listener set here turns the parent's play and open-album actions into a
 * callback carrying the item's index inside its own group. Download and delete do nothing.
 */
package com.melnodex.child.story.ui.adapter.user;

import android.content.Context;
import android.view.View;

import com.melnodex.child.story.data.BeanList;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.FilterableList;

import java.util.ArrayList;
import java.util.List;

/**
 * A user's home page: the profile header, then the user's albums and songs, then the footer. A tap
 * on an album or a song reports its place in its own list.
 */
public class UserHomeAdapter extends UserListAdapter2 {

    public interface OnItemClickListener {
        void onItemClick(int position, BeanList<CommonBean> list);
    }

    /**
     * The groups last passed to setData, searched on each tap. reset empties them together with
     * the parent's rows.
     */
    private List<BeanList<CommonBean>> groups = new ArrayList<>();

    public UserHomeAdapter(Context context, boolean isSelf) {
        super(context, isSelf);
    }

    public void addHeader(View view) {
        setHeaderView(view);
    }

    public void addFooter(View view) {
        setFooterView(view);
    }

    /** The groups in order, albums first. */
    public void setData(List<BeanList<CommonBean>> groups) {
        this.groups = groups;
        List<FilterableList<CommonBean>> sections = new ArrayList<>();
        // Each section is a new list holding the group's items. The sections and the groups share
        // items but are separate lists.
        for (BeanList<CommonBean> group : groups) {
            FilterableList<CommonBean> section = new FilterableList<>();
            section.addAll(group);
            sections.add(section);
        }
        setSections(sections);
    }

    public void reset() {
        groups = new ArrayList<>();
        clear();
    }

    public void setOnItemClickListener(final OnItemClickListener listener) {
        setActionListener(new ItemActionListener() {
            @Override
            public void onDownload(CommonBean bean) {
            }

            @Override
            public void onDelete(CommonBean bean) {
            }

            @Override
            public void onPlay(CommonBean bean) {
                report(bean);
            }

            @Override
            public void onOpenAlbum(CommonBean bean) {
                report(bean);
            }

            // Searches the groups in order and reports the first one that holds the item, with the
            // item's index there. The third song of the second group gives 2 and that group.
            // indexOf uses equals, so an item equal to one in an earlier group is reported there.
            // An item in no group reports nothing.
            private void report(CommonBean bean) {
                for (BeanList<CommonBean> group : groups) {
                    int position = group.indexOf(bean);
                    if (position >= 0) {
                        listener.onItemClick(position, group);
                        return;
                    }
                }
            }
        });
    }
}
