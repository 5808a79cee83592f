/*
 * Lists collected entries of type 8 and opens a tapped one in the study album screen through
 * ContainerActivity.startStudyAlbum. BaseManageFrg calls loadData for the rows, createAdapter for
 * a CollectionAdapter, createEmptyView for a placeholder whose button leads to the study tab, and
 * deleteItems to remove selected collects. The list is read again from the collect store on every
 * resume.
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
import com.melnodex.child.story.ui.adapter.collection.CollectionAdapter;
import com.melnodex.child.story.ui.adapter.down.CacheBaseAdapter;
import com.melnodex.child.story.ui.frg.down.BaseManageFrg;
import com.melnodex.child.story.ui.util.FragmentNavigator;

import lib.core.ui.view.TextViewBinder;

import java.util.ArrayList;
import java.util.List;

public class CollStudyFrg extends BaseManageFrg {

    public static CollStudyFrg newInstance() {
        return new CollStudyFrg();
    }

    @Override
    protected void onItemClick(int pos, View view) {

        // A null item returns before the click is reported or the bean is touched.
        BeanItem item = (BeanItem) adapter.getItem(pos);
        if (item == null) {
            return;
        }
        EventReporter.reportCollClick("coll_study");
        CommonBean bean = item.getBean();
        // rootId and framePath are written onto the bean the list item holds, so that row's bean
        // keeps these values after the tap.
        bean.rootId = 8;
        bean.framePath = "coll_study";
        ContainerActivity.startStudyAlbum(getActivity(), bean);
    }

    @Override
    protected boolean deleteItems(ArrayList<CommonBean> selected) {
        // The selection goes to the collect store in one call, and its boolean result is what the
        // base class receives.
        return ContentManager.getInstance().getCollDataHelper().removeCollects(selected);
    }

    @Override
    protected CacheBaseAdapter createAdapter() {
        return new CollectionAdapter(getActivity());
    }

    @Override
    protected View createEmptyView() {

        // Inflated with a null parent, so the root's XML layout parameters wait until the view is
        // placed in a container.
        View emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.my_list_empty_view_n, null);
        TextViewBinder.setTextWithClick(emptyView, R.id.btn_action, getString(R.string.his_empty_study_bt_hint),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Switches the main screen to the study tab with an empty title, then
                        // finishes the hosting activity.
                        FragmentNavigator.switchMainTabWithTitle(getActivity(),
                                KidsMode.STUDY, "");
                        getActivity().finish();
                    }
                });
        TextViewBinder.setText(emptyView, R.id.empty_indicate_tv, getString(R.string.hint_empty_study_coll));
        ImageView iv_empty = (ImageView) emptyView.findViewById(R.id.empty_iv);
        iv_empty.setImageResource(R.drawable.ic_empty_game);

        return emptyView;
    }

    @Override
    protected FilterableList<BeanItem> loadData() {
        // Reads every type 8 collect afresh on each call and converts them with toBeanList.
        List<FavoriteItem> storys = ContentManager.getInstance().getCollDataHelper().getCollectsByType(8);
        return FavoriteItem.toBeanList(storys);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading after super.onResume() picks up collects added or removed while another screen
        // was in front.
        refreshData();
    }

    @Override
    protected String getSelectHint() {
        return "请至少选择一个课件合集";
    }
}
