/*
 * A list page of audio sets, shown through FavouriteAdapter and without a header adapter. Tapping
 * a row opens AudioBookListFrg in the main container for that row, after copying the page bean's
 * framePath and rootId onto it. Only the fav button is handled in onClick, and it is routed to the
 * shared feed-item action.
 */
package com.melnodex.child.story.ui.frg;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.ui.adapter.BaseListAdapter;
import com.melnodex.child.story.ui.adapter.FavouriteAdapter;
import com.melnodex.child.story.ui.adapter.home.CommHeaderAdapter;
import com.melnodex.child.story.ui.controller.FeedItemActions;
import com.melnodex.child.story.ui.util.FragmentNavigator;

public class AudioSetFrg extends DuoHomeListViewFrg {
    /**
     * Only set through newInstanceWithOptions; it defaults to false via newInstance.
     */
    boolean isChildPage;
    /**
     * Returned by isLoadMoreEnabled, so it turns paging of the list on or off.
     */
    boolean enablePaging;

    @Override
    protected boolean isLoadMoreEnabled() {
        return enablePaging;
    }

    /**
     * Default options: not a child page, with paging enabled.
     */
    public static AudioSetFrg newInstance(CommonBean commonBean) {
        return newInstanceWithOptions(commonBean, false, true);
    }

    public static AudioSetFrg newInstanceWithOptions(CommonBean commonBean, boolean isChildPage, boolean enablePaging) {
        AudioSetFrg audioSetFrg = new AudioSetFrg();
        audioSetFrg.commonBean = commonBean;
        audioSetFrg.isChildPage = isChildPage;
        audioSetFrg.enablePaging = enablePaging;
        return audioSetFrg;
    }

    @Override
    protected BaseListAdapter<CommonBean> createAdapter() {
        // The adapter is created once and reused on later calls.
        if (this.adapter == null) {
            this.adapter = new FavouriteAdapter(getHostActivity());
        }
        return this.adapter;
    }

    @Override
    public void onClick(View view) {
        // Clicks on any view other than the fav button are ignored.
        if (view.getId() == R.id.fav_btn) {
            FeedItemActions.toggleDownloadAt(this.adapter, view, this.commonBean, this.listView, getHostActivity(), 1);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // A null item, for example a position with no data, leaves the tap without effect.
        CommonBean item = this.adapter.getItem(position);
        if (item == null) {
            return;
        }
        CommonBean commonBean = this.commonBean;
        // The opened list inherits the source path and root id, so later screens keep the same
        // origin information.
        if (commonBean != null) {
            item.framePath = commonBean.framePath;
            item.rootId = commonBean.rootId;
        }
        Fragment fragment = AudioBookListFrg.newInstance(true, item);
        fragment.setArguments(item.toBundle());
        FragmentNavigator.replaceMainFragment(R.id.app_child_layout, fragment);
    }

    /**
     * No header is shown on this list.
     */
    @Override
    protected CommHeaderAdapter createHeaderAdapter() {
        return null;
    }
}
