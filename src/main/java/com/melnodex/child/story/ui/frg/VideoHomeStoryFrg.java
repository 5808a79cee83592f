/*
 * Shows a category's video list with a three-column recent-items grid above it. refreshData runs
 * VideoHomeRefreshTask on the thread pool whenever data loads and whenever a PlayerStateEvent
 * arrives on the main thread. parseResponse handles each page. It parses "list" first. Only when
 * that page is current does it also parse "nav" and "ad" and pass all three to bindHomeData. After
 * that it merges "navrec" beans into navDataList at their given positions. A tap on a list row
 * plays a copy of the whole dataList from that row. Other taps go through onClick, which picks an
 * action from the view id.
 */
package com.melnodex.child.story.ui.frg;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.melnodex.child.story.ad.item.AdData;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.data.FilterableList;
import com.melnodex.child.story.event.PlayerStateEvent;
import com.melnodex.child.story.media.helper.MediaHelper;
import com.melnodex.child.story.media.player.PlayerManager;
import com.melnodex.child.story.share.ShareHelper;
import com.melnodex.child.story.ui.action.ActionHelper;
import com.melnodex.child.story.ui.action.ItemClickHandler;
import com.melnodex.child.story.ui.activity.RecordFrgActivity;
import com.melnodex.child.story.ui.adapter.RecentAdapter;
import com.melnodex.child.story.ui.adapter.VideoAdapter;
import com.melnodex.child.story.ui.adapter.home.CommHeaderAdapter;
import com.melnodex.child.story.ui.adapter.home.VideoHeaderAdapter;
import com.melnodex.child.story.util.DensityUtil;
import com.melnodex.core.thread.ThreadPool;
import com.melnodex.ui.widget.UnScrollGridView;

import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class VideoHomeStoryFrg extends DuoHomeListViewFrg implements View.OnClickListener {

    private static final String TAG = "VideoHomeFrg";

    /**
     * Created lazily by createDataSource and then reused, so the "list" and "nav" parses share one
     * parser instance.
     */
    private com.melnodex.child.story.data.parser.ListParser<CommonBean> dataSource;
    HashMap<Integer, MediaHelper> mediaMap = new HashMap<Integer, MediaHelper>();
    private ActionHelper actionHelper = null;
    UnScrollGridView headerGridView = null;
    /**
     * Filled by initHeaderViews. It is not the VideoHeaderAdapter built in createHeaderAdapter,
     * whose local variable only shares this name.
     */
    com.melnodex.child.story.ui.adapter.RecentAdapter headerAdapter = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // itemSpace holds 13dp converted to pixels for the current screen density.
        itemSpace = com.melnodex.child.story.util.DensityUtil.dip2px(13.0F);
    }

    @Override
    protected void loadData() {
        super.loadData();
        // Refreshes after the base load. It does nothing while commonBean is null.
        refreshData();
    }

    @Override
    protected CommHeaderAdapter createHeaderAdapter() {
        VideoHeaderAdapter headerAdapter = new VideoHeaderAdapter(commonBean);
        // Caps the header at two rows of columns; for example, with columnCount 3 at most 6 items
        // are visible.
        headerAdapter.setMaxVisibleCount(columnCount * 2);
        return headerAdapter;
    }

    @Override
    protected int parseResponse(JSONObject response, boolean headerChanged) {
        if (response == null) {
            return onParseError();
        }
        // Every parser below is built from this host value, which defaults to an empty string when
        // "cdnhost" is absent.
        final String cdnHost = com.melnodex.core.utils.JsonUtils.getString(response, "cdnhost", "");

        com.melnodex.child.story.data.DuoList<CommonBean> tQINNER_BeanList = null;

        if (response.has("list")) {
            tQINNER_BeanList = createDataSource().parseList(response, "list",
                    com.melnodex.child.story.data.parser.ParserFactory.create(cdnHost), null,
                    new VideoHomeListCallback(this));
        }
        if (tQINNER_BeanList == null || tQINNER_BeanList.size() == 0) {
            // An empty or missing "list" returns 4 at once, so "nav", "ad" and "navrec" are not
            // parsed.
            return 4;
        } else if (tQINNER_BeanList.getCurPage() >= pageIndex && listAdapter != null) {
            com.melnodex.child.story.data.DuoList<CommonBean> navList = null;
            if (response.has("nav")) {
                navList = createDataSource().parseList(response, "nav",
                        com.melnodex.child.story.data.parser.ParserFactory.create(cdnHost), null,
                        new VideoHomeNavCallback(this));
            }
            com.melnodex.child.story.data.DuoList<CommonBean> adList = null;
            if (response.has("ad")) {
                adList = com.melnodex.child.story.data.parser.BeanListJsonUtil.parseList(response, "ad",
                        com.melnodex.child.story.data.parser.ParserFactory.create(cdnHost));
            }
            // adList and navList may each be null when their keys are absent. Only
            // tQINNER_BeanList is known to be non-empty here.
            int ret = bindHomeData(adList, navList, tQINNER_BeanList);
            if (response == null)
                return onParseError();

            // The merge happens after bindHomeData, and the return code always comes from
            // bindHomeData.
            if (response.has("navrec")) {
                com.melnodex.child.story.data.DuoList<CommonBean> recList = com.melnodex.child.story.data.parser.BeanListJsonUtil
                        .parseList(response, "navrec", com.melnodex.child.story.data.parser.ParserFactory.create(cdnHost));
                if (recList != null && recList.size() > 0) {
                    if (navDataList == null) {
                        navDataList = new com.melnodex.child.story.data.DuoList<CommonBean>();
                    }
                    // insertPos is 1-based; 0 or a position past the end appends
                    for (CommonBean bean : recList) {
                        int pos = bean.position;
                        if (pos == 0 || pos > navDataList.size()) {
                            navDataList.add(bean);
                        } else {
                            // Beans are inserted in recList order, so each insert shifts later
                            // ones. For example, with 4 nav items, a position of 2 goes to index
                            // 1, and a following position of 2 then lands before it.
                            navDataList.add(pos - 1, bean);
                        }
                    }
                }
            }
            return ret;
        } else {
            return onParseError();
        }
    }

    @Override
    protected com.melnodex.child.story.data.parser.ListParser<CommonBean> createDataSource() {
        if (dataSource == null) {
            dataSource = new com.melnodex.child.story.data.parser.DefaultListParser<CommonBean>();
        }
        return dataSource;
    }

    @Override
    protected void initHeaderViews() {
        super.initHeaderViews();
        if (commonBean == null) {
            return;
        }
        // Inflated with no parent, and the grid is fixed at three columns.
        headerGridView = (UnScrollGridView) getHostActivity().getLayoutInflater().inflate(com.melnodex.child.story.R.layout.cat_header_grid_view,
                null);
        headerGridView.setNumColumns(3);

        int pWidth = DensityUtil.dip2px(getHostActivity(), 13.0F);
        // A fully transparent selector removes the pressed highlight from grid cells.
        headerGridView.setSelector(new ColorDrawable(0));

        headerGridView.setHorizontalSpacing(pWidth);
        headerAdapter = new RecentAdapter(getHostActivity());
        headerGridView.setAdapter(headerAdapter);
        headerGridView.setOnItemClickListener(new VideoHomeHeaderClickListener(this));
        listView.addHeaderView(headerGridView);
        // Registers the grid with the base header setup after it has been added as a list header.
        setupHeader(headerGridView, false);
    }

    /**
     * EventBus calls this on the main thread for every player state change, and each call starts a
     * new background refresh.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsg_Start_Play(PlayerStateEvent.PlayerStateHolder obj) {
        refreshData();
    }

    public void refreshData() {
        if (commonBean == null) {
            return;
        }
        // The task gets this fragment and runs at normal priority, off the calling thread.
        ThreadPool.run(ThreadPool.Priority.NORMAL, new VideoHomeRefreshTask(this));
    }


    @Override
    protected void initActionHelper(View root) {
        actionHelper = new ActionHelper(new VideoHomeActionCallback(this));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

        FilterableList<CommonBean> list = new FilterableList<CommonBean>();
        int targetIndex = -1;
        int size = dataList.size();
        // Every item is added, so targetIndex ends up equal to position. For example, position 3
        // of 10 gives 3, while a position of 12 matches no index and leaves -1.
        for (int i = 0; i < size; i++) {
            CommonBean TQINNERBean = dataList.get(i);
            if (targetIndex == -1 && i == position)
                targetIndex = list.size();
            list.add(TQINNERBean);
        }
        // Copies the more-pages flag so the play list carries the same paging state as dataList.
        list.setMore(dataList.isMore());
        PlayerManager.getInstance().playList(getHostActivity(), commonBean, list,
                targetIndex);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Ad views carry an AdData tag; every other clickable view carries its list position as a
        // numeric string tag.
        if (id == com.melnodex.child.story.R.id.click_ad_tv) {
            // The ad's click is tracked with -1 as the position argument, and no other action
            // follows.
            AdData adBean = (AdData) v.getTag();
            adBean.trackClick(v, -1);
            return;
        }
        // Every non-ad clickable view must carry a numeric tag. A non-numeric tag makes parseInt
        // throw NumberFormatException.
        int pos = Integer.parseInt(v.getTag().toString());
        CommonBean bean = listAdapter.getItem(pos);
        if (bean == null)
            return;
        if (id == com.melnodex.child.story.R.id.sing_erge_btn) {
            // Opens recording for the bean's audioId.
            RecordFrgActivity.start(getHostActivity(), bean.audioId, true, 1);
        } else if (id == com.melnodex.child.story.R.id.v_share) {
            // Shares the bean along with the category's framePath.
            ShareHelper.shareContent(getHostActivity(), bean, commonBean, commonBean.framePath, 2);
        } else {
            ItemClickHandler.handleClick(bean, commonBean, getHostActivity(), actionHelper, v);
        }

    }

    @Override
    protected com.melnodex.child.story.ui.adapter.BaseListAdapter<CommonBean> createAdapter() {
        if (listAdapter == null) {
            // Built once. Its flag is true only when commonBean exists and its method equals 29.
            listAdapter = new VideoAdapter(getHostActivity(), commonBean != null && commonBean.method == 29);
        }
        return listAdapter;
    }


    @Override
    protected boolean isHeaderEnabled() {
        return false;
    }
}
