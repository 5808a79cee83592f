/*
 * Lists collected entries of type 5 and opens a tapped one with PlayLauncher.openPictureStory.
 * When any type 7 collects exist, loadData puts a hidden BeanItem at index 0 whose level holds how
 * many there are; tapping that row opens MgtContainerActivity.startPicListColl instead of a story.
 * initListeners sets the adapter's click listener itself, so in edit mode the leading row can
 * never be toggled and the selected count moves by one per toggle, while outside edit mode taps go
 * to onItemClick. The remaining overrides follow the BaseManageFrg pattern shared with the sibling
 * collect lists.
 */
package com.melnodex.child.story.ui.frg.coll;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.cache2.ContentManager;
import com.melnodex.child.story.collect.FavoriteItem;
import com.melnodex.child.story.data.BeanItem;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.FilterableList;
import com.melnodex.child.story.data.KidsMode;
import com.melnodex.child.story.media.PlayLauncher;
import com.melnodex.child.story.share.EventReporter;
import com.melnodex.child.story.ui.activity.MgtContainerActivity;
import com.melnodex.child.story.ui.adapter.AdapterIds;
import com.melnodex.child.story.ui.adapter.collection.CollectionAdapter;
import com.melnodex.child.story.ui.adapter.down.CacheBaseAdapter;
import com.melnodex.child.story.ui.frg.down.BaseManageFrg;
import com.melnodex.child.story.ui.util.FragmentNavigator;

import lib.core.ui.view.TextViewBinder;

import java.util.ArrayList;
import java.util.List;

public class CollPictureFrg extends BaseManageFrg {

    public static CollPictureFrg newInstance() {
        return new CollPictureFrg();
    }

    @Override
    protected void onItemClick(int pos, View view) {
        BeanItem item = (BeanItem) adapter.getItem(pos);
        if (item == null) {
            return;
        }
        // The hidden manage row is checked before the click is reported, so tapping it sends no
        // coll_pic event.
        if (item.isHidden()) {
            MgtContainerActivity.startPicListColl(getActivity());
            return;
        }
        EventReporter.reportCollClick("coll_pic");
        CommonBean bean = item.getBean();
        bean.rootId = 8;
        bean.framePath = "coll_pic";
        PlayLauncher.getInstance().openPictureStory(getActivity(), bean, null);
    }

    @Override
    protected void initListeners(View view) {
        adapter.setOnItemClickListener(new AdapterIds.OnItemClickListener() {
            @Override
            public void onItemClick(int pos, View view) {
                // isEditMode() is read at tap time, so one listener serves both modes without
                // being replaced.
                if (adapter.isEditMode()) {
                    BeanItem item = (BeanItem) adapter.getItem(pos);
                    // the leading manage item cannot be selected
                    if (item.isHidden()) {
                        return;
                    }
                    // The selected count is kept in step by hand: it rises by one when
                    // toggleItem reports checked and falls by one otherwise.
                    boolean check = adapter.toggleItem(pos, true);
                    // Example: with selectedCount at 2, tapping an unchecked story makes
                    // toggleItem return true and the count becomes 3; tapping it again returns
                    // false and the count goes back to 2.
                    updateSelectedCount(selectedCount + (check ? 1 : -1));
                } else {
                    // Qualified with CollPictureFrg.this because a bare call would resolve to the
                    // anonymous listener's own onItemClick and call itself.
                    CollPictureFrg.this.onItemClick(pos, view);
                }

            }
        });
    }

    @Override
    protected boolean deleteItems(ArrayList<CommonBean> selected) {
        // Selected beans are removed from the collect store in one call, and its boolean result is
        // passed back unchanged.
        return ContentManager.getInstance().getCollDataHelper().removeCollects(selected);
    }

    @Override
    protected CacheBaseAdapter createAdapter() {
        return new CollectionAdapter(getActivity());
    }

    @Override
    protected View createEmptyView() {

        View emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.my_list_empty_view_n, null);
        TextViewBinder.setTextWithClick(emptyView, R.id.btn_action, getString(R.string.his_empty_video_bt_hint),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the video tab with the same fixed title the picture-list collect
                        // screen uses, then finishes the hosting activity.
                        FragmentNavigator.switchMainTabWithTitle(getActivity(), KidsMode.VIDEO,
                                "绘本");
                        getActivity().finish();
                    }
                });
        TextViewBinder.setText(emptyView, R.id.empty_indicate_tv, getString(R.string.hint_empty_pic_coll));
        ImageView iv_empty = (ImageView) emptyView.findViewById(R.id.empty_iv);
        iv_empty.setImageResource(R.drawable.ic_empty_pic);

        return emptyView;
    }

    @Override
    protected FilterableList<BeanItem> loadData() {
        // Type 5 collects become the rows; the list returned by toBeanList is then changed in
        // place by the insertion below.
        FilterableList<BeanItem> rets = FavoriteItem.toBeanList(ContentManager.getInstance().getCollDataHelper().getCollectsByType(5));
        //在第一位添加manage item
        List<FavoriteItem> listlists = ContentManager.getInstance().getCollDataHelper().getCollectsByType(7);
        // Null and empty both skip the manage row, so with no type 7 collects the list holds only
        // type 5 rows.
        if (listlists != null && listlists.size() > 0) {
            BeanItem item = new BeanItem();
            item.setHidden(true);
            // Level carries the count, for example three type 7 collects give a manage row with
            // level 3.
            item.setLevel(listlists.size());
            // Inserting at 0 shifts every story row down by one, so the positions onItemClick
            // receives count the manage row as well.
            rets.add(0, item);
        }
        return rets;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume also recomputes the manage row, so its count follows type 7
        // collects changed elsewhere.
        refreshData();
    }

    @Override
    protected String getSelectHint() {
        return "请至少选择一个绘本";
    }
}
