/*
 * Lists collected entries of type 7 and opens a tapped one in the picture-list screen through
 * ContainerActivity.startPicList. It follows the same BaseManageFrg pattern as the other collect
 * lists: the base class calls loadData for rows, createAdapter for a PicListCollAdapter,
 * createEmptyView for the placeholder and deleteItems for removal. CollPictureFrg counts these
 * same type 7 collects for the manage row it puts at the top of its own list.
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
import com.melnodex.child.story.share.EventReporter;
import com.melnodex.child.story.ui.activity.ContainerActivity;
import com.melnodex.child.story.ui.adapter.collection.PicListCollAdapter;
import com.melnodex.child.story.ui.adapter.down.CacheBaseAdapter;
import com.melnodex.child.story.ui.frg.down.BaseManageFrg;
import com.melnodex.child.story.ui.util.FragmentNavigator;

import lib.core.ui.view.TextViewBinder;

import java.util.ArrayList;
import java.util.List;

public class CollPicListFrg extends BaseManageFrg {

    public static CollPicListFrg newInstance() {
        return new CollPicListFrg();
    }

    @Override
    protected void onItemClick(int pos, View view) {
        // A null item returns before the click is reported, so nothing is opened for it.
        BeanItem item = (BeanItem) adapter.getItem(pos);
        if (item == null) {
            return;
        }
        EventReporter.reportCollClick("coll_pic_list");
        CommonBean bean = item.getBean();
        // framePath and rootId are written onto the bean the list item holds before it is passed on.
        bean.framePath = "coll_pic_list";
        bean.rootId = 8;
        // Only the bean is passed; no position within the list is sent along.
        ContainerActivity.startPicList(getActivity(), bean);
    }

    @Override
    protected boolean deleteItems(ArrayList<CommonBean> selected) {
        // Selected beans go to the collect store in one call, and its boolean result is returned
        // unchanged to the base class.
        return ContentManager.getInstance().getCollDataHelper().removeCollects(selected);
    }

    @Override
    protected CacheBaseAdapter createAdapter() {
        return new PicListCollAdapter(getActivity());
    }

    @Override
    protected View createEmptyView() {

        View emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.my_list_empty_view_n, null);
        // The button reuses the video-tab button text and opens the video tab with a fixed
        // non-empty title, where the audio and video lists pass an empty one.
        TextViewBinder.setTextWithClick(emptyView, R.id.btn_action, getString(R.string.his_empty_video_bt_hint),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FragmentNavigator.switchMainTabWithTitle(getActivity(), KidsMode.VIDEO,
                                "绘本");
                        // The hosting activity is finished after the tab switch is requested.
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
        // Each call reads the current type 7 collects; an empty result leaves the adapter with no
        // rows.
        List<FavoriteItem> list = ContentManager.getInstance().getCollDataHelper().getCollectsByType(7);
        return FavoriteItem.toBeanList(list);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume keeps the rows in step with collects changed on other screens.
        refreshData();
    }

    @Override
    protected String getSelectHint() {
        return "请至少选择一个绘本合集";
    }
}
