/*
 * Shows the user's collected entries of type 3 as a manageable list and opens a tapped one in the
 * audio album screen. BaseManageFrg runs the screen and calls the overrides here: loadData
 * supplies the rows, createAdapter the adapter that draws them, createEmptyView a placeholder with
 * a button to the audio tab, and deleteItems removes selected collects. onResume calls refreshData
 * every time, so the rows are read again from the collect store whenever the fragment comes back
 * into view.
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

public class CollAudioFrg extends BaseManageFrg {

    public static CollAudioFrg newInstance() {
        return new CollAudioFrg();
    }

    @Override
    protected void onItemClick(int pos, View view) {

        // The adapter comes from createAdapter and is held by the base class; a null item ends the
        // tap with no event reported and no screen opened.
        BeanItem item = (BeanItem) adapter.getItem(pos);
        if (item == null) {
            return;
        }
        EventReporter.reportCollClick("coll_audio");
        CommonBean bean = item.getBean();
        // framePath and rootId are set on the bean that the list item holds, so the list entry itself changes,
        // not a copy made for this click.
        bean.framePath = "coll_audio";
        bean.rootId = 8;
        // item.getIndex() goes along with the bean here, while the other collect lists open their
        // screen with the bean alone.
        ContainerActivity.startAudioAlbum(getActivity(), bean, item.getIndex());
    }

    @Override
    protected boolean deleteItems(ArrayList<CommonBean> selected) {
        // The whole selection goes to the collect store in one call, and its boolean result is
        // handed straight back to the base class.
        return ContentManager.getInstance().getCollDataHelper().removeCollects(selected);
    }

    @Override
    protected CacheBaseAdapter createAdapter() {
        return new CollectionAdapter(getActivity());
    }

    @Override
    protected View createEmptyView() {

        // Inflated with a null parent, so the root's layout parameters from the XML are not
        // applied until the view is added to a container.
        View emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.my_list_empty_view_n, null);
        TextViewBinder.setTextWithClick(emptyView, R.id.btn_action, getString(R.string.his_empty_audio_bt_hint),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Switches the main screen to the audio tab with an empty title, then
                        // finishes the hosting activity.
                        FragmentNavigator.switchMainTabWithTitle(getActivity(),
                                KidsMode.AUDIO, "");
                        getActivity().finish();
                    }
                });
        TextViewBinder.setText(emptyView, R.id.empty_indicate_tv, getString(R.string.hint_empty_audio_coll));
        ImageView iv_empty = (ImageView) emptyView.findViewById(R.id.empty_iv);
        iv_empty.setImageResource(R.drawable.ic_empty_audio);

        return emptyView;
    }

    @Override
    protected FilterableList<BeanItem> loadData() {
        // Reads every type 3 collect afresh on each call; toBeanList turns them into the
        // filterable rows the adapter shows.
        List<FavoriteItem> storys = ContentManager.getInstance().getCollDataHelper().getCollectsByType(3);
        return FavoriteItem.toBeanList(storys);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after super.onResume() so the base is resumed first; reloading here picks up
        // collects added or removed while another screen was in front.
        refreshData();
    }

    @Override
    protected String getSelectHint() {
        return "请至少选择一个音频合集";
    }
}
