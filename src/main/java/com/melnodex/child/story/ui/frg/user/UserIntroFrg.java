/*
 * Shows a user's intro as a one-row list: loadData hands the adapter a single empty CommonBean so
 * UserIntroAdapter draws the whole page, then applies any inherited pending scroll offset.
 */
package com.melnodex.child.story.ui.frg.user;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.FilterableList;
import com.melnodex.child.story.ui.adapter.BaseRecyclerAdapter;
import com.melnodex.child.story.ui.adapter.user.UserIntroAdapter;
import com.melnodex.child.story.ui.widgets.DuoRecycleView;

public class UserIntroFrg extends UserScrollSubFrg {
    public static UserIntroFrg newInstance() {
        return newInstanceWithOffset(0, 0);
    }

    /**
     * spanDpi is stored as the inherited spacing; createAdapter ignores both values.
     */
    public static UserIntroFrg newInstanceWithOffset(int columnCount, int spanDpi) {
        UserIntroFrg frg = new UserIntroFrg();
        frg.columnCount = columnCount;
        frg.spacing = spanDpi;
        return frg;
    }

    @Override
    protected void loadData() {
        FilterableList<CommonBean> list = new FilterableList<>();
        list.add(new CommonBean());
        adapter.setData(list);
        // 数据就绪后处理延迟滚动
        if (pendingScrollY != 0) {
            // Posted so the scroll runs after the row is laid out; pendingScrollY is then cleared
            // so the offset is applied only once.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    recyclerView.scrollBy(0, pendingScrollY);
                    pendingScrollY = 0;
                }
            });
        }
        setState(2);
    }

    @Override
    protected BaseRecyclerAdapter createAdapter(DuoRecycleView recyclerView, int columnCount, int spacing) {
        return new UserIntroAdapter(getHostActivity());
    }

    @Override
    protected boolean isAutoLoadEnabled() {
        return true;
    }

    @Override
    public void onDataLoaded(int newItemCount) {

    }

    @Override
    public void onItemRemoved(int position) {

    }
}
