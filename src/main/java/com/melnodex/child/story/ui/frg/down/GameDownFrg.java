/*
 * Lists downloaded games from the history helper in the manage screen of BaseManageFrg, which
 * drives loading, the empty view, selection and deletion through these overrides. A tap releases
 * DuoMvCacheMgr, checks VIP access and opens one of two loading activities, chosen by the item's
 * origin. Deletion hands the chosen beans to CacheKeyHelper, with a flag that is set when every
 * row was chosen. Four bus events, subscribed from onCreate to onDestroy, each reload the whole
 * list.
 */
package com.melnodex.child.story.ui.frg.down;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.share.ShareHelper;
import com.melnodex.child.story.event.BeanListEvent;
import com.melnodex.child.story.event.NavigationEvent;
import com.melnodex.child.story.event.BuyEvents;
import com.melnodex.child.story.access.AccessHelper;
import com.melnodex.child.story.cache2.ContentManager;
import com.melnodex.child.story.collect.CollectRecordV2;
import com.melnodex.child.story.logs.DownloadStats;
import com.melnodex.child.story.data.BeanItem;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.FilterableList;
import com.melnodex.child.story.data.KidsMode;
import com.melnodex.child.story.data.manager.CacheKeyHelper;
import com.melnodex.child.story.mvcache.DuoMvCacheMgr;
import com.melnodex.child.story.ui.activity.game.CocosLoadingActivity;
import com.melnodex.child.story.ui.activity.game.PCocosLoadingActivity;
import com.melnodex.child.story.ui.adapter.down.DownGameAdapter;
import com.melnodex.child.story.ui.adapter.down.CacheBaseAdapter;
import com.melnodex.child.story.ui.util.FragmentNavigator;

import lib.core.ui.view.TextViewBinder;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GameDownFrg extends BaseManageFrg {
    private final String fromTag = "from_down_game";

    public GameDownFrg() {
    }

    public static GameDownFrg newInstance() {
        return new GameDownFrg();
    }

    @Override
    protected void onItemClick(int pos, View cellView) {
        // Released before the access check, so it happens even when the game is not opened.
        DuoMvCacheMgr.getInstance().release();
        List<BeanItem> data = (List) this.adapter.getData();
        CommonBean bean = data.get(pos).getBean();
        if (AccessHelper.checkVipAccess(bean, this.getActivity(), "study_click")) {
            Intent intent;
            // origin 1 selects PCocosLoadingActivity; any other value opens CocosLoadingActivity.
            if (bean.origin == 1) {
                intent = new Intent(this.getActivity(), PCocosLoadingActivity.class);
            } else {
                intent = new Intent(this.getActivity(), CocosLoadingActivity.class);
            }

            intent.putExtras(bean.buildBundle("from_down_game", 8));
            this.getActivity().startActivity(intent);
            ShareHelper.onEventWithLabel("GameClick", "" + bean.resourceId);
            DownloadStats.sendPlayLogSimple(bean.resourceId, -1, 8, 27, "from_down_game");
        }
    }

    @Override
    protected boolean deleteItems(ArrayList<CommonBean> ls) {
        // True only for a non-empty list whose size equals the adapter's item count, e.g. 4 chosen
        // out of 4 rows; null, empty or partial selections give false.
        boolean selectAll = ls != null && ls.size() != 0 && ls.size() == this.adapter.getItemCount();
        CacheKeyHelper.getInstance().deleteGames(ls, selectAll);
        // Reports success whatever deleteGames does.
        return true;
    }

    @Override
    protected CacheBaseAdapter createAdapter() {
        return new DownGameAdapter(this.getActivity());
    }

    @Override
    protected View createEmptyView() {
        View emptyView = LayoutInflater.from(this.getActivity()).inflate(R.layout.my_list_empty_view_n, null);
        TextViewBinder.setTextAndClick(emptyView, R.id.btn_action, this.getString(R.string.his_empty_study_bt_hint), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentNavigator.switchMainTabWithTitle(GameDownFrg.this.getActivity(), KidsMode.STUDY, "");
                GameDownFrg.this.getActivity().finish();
            }
        });
        TextViewBinder.setText(emptyView, R.id.empty_indicate_tv, this.getString(R.string.hint_empty_game));
        ((ImageView) emptyView.findViewById(R.id.empty_iv)).setImageResource(R.drawable.ic_empty_game);
        return emptyView;
    }

    @Override
    protected FilterableList<BeanItem> loadData() {
        // The whole download list is read in one call; this class keeps no paging state.
        return CollectRecordV2.toRecordList(ContentManager.getInstance().getHisDataHelper().getDownloadedGames());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * All four handlers differ only in event type, and each runs a full refreshData on the main
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownFin(BeanListEvent.FirstBean event) {
        this.refreshData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownUpdate(NavigationEvent.ForwardEvent event) {
        this.refreshData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgBuyStudy(BuyEvents.StudyListEvent event) {
        this.refreshData();
    }

    /**
     * Shares its name with the handler above; EventBus tells the two apart by parameter type.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgBuyStudy(NavigationEvent.BackEvent event) {
        this.refreshData();
    }

    @Override
    protected String getSelectHint() {
        return "请至少选择一个课件";
    }
}
