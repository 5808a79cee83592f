/*
 * Builds the personal tab: a ListView with a user panel header, a footer holding logout and
 * settings entries, and one row per personal section, each keyed by its method number. loadData
 * rebuilds the rows and a fresh MineListAdapter. onItemClick maps the tapped row's method to an
 * activity or to a fragment placed in app_child_layout. The fragment stays on the EventBus from
 * onCreate to onDestroy. It answers account, payment, favourite and song-list events by refreshing
 * the adapter, adding or removing the VIP row, updating the works row or toggling the logout
 * entry, and dataList is shared by all these paths.
 */
package com.melnodex.child.story.ui.frg;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.event.AccountEvents;
import com.melnodex.child.story.event.ActivityEvent;
import com.melnodex.child.story.event.BeanChangeEvent;
import com.melnodex.child.story.event.BeanGroupEvent;
import com.melnodex.child.story.event.ErrorEvent;
import com.melnodex.child.story.event.SongListChangedEvent;
import com.melnodex.child.story.event.SyncEvent;
import com.melnodex.child.story.config.AppConfig;
import com.melnodex.child.story.cache2.ContentManager;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.FilterableList;
import com.melnodex.child.story.data.user.DuoUser;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.share.ShareHelper;
import com.melnodex.child.story.ui.activity.BuyActivity;
import com.melnodex.child.story.ui.activity.CollActivity;
import com.melnodex.child.story.ui.adapter.MineListAdapter;
import com.melnodex.child.story.ui.frg.record.StorySelectedFrg;
import com.melnodex.child.story.ui.frg.rv.PictureBookListFrgN;
import com.melnodex.child.story.ui.frg.user.MiguFragment;
import com.melnodex.child.story.ui.util.ClickDebouncer;
import com.melnodex.child.story.ui.util.ConfirmDialog2;
import com.melnodex.child.story.ui.util.FragmentNavigator;
import com.melnodex.child.story.ui.util.PageJumpUtils;
import com.melnodex.child.story.ui.view.UserPanelView;
import com.umeng.socialize.bean.SHARE_MEDIA;

import lib.core.common.callback.ItemFilter;
import lib.core.ui.view.TextViewBinder;
import com.melnodex.base.utils.CollectionUtil;
import lib.common.base.log.Logger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements both click interfaces itself: onClick serves the share buttons bound in
 * createContentView2, and onItemClick serves the list rows.
 */
public class MineTabFrg extends LoadableFrg implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ListView listView = null;

    /**
     * Rows in display order. loadData fills it, and after an item click or a VIP refresh it refers
     * to whatever adapter.ensureItems returned, so edits made here show up once the adapter is
     * refreshed.
     */
    private FilterableList<MineListAdapter.MineData> dataList = new FilterableList<>();
    private MineListAdapter adapter;
    /**
     * Kept so refreshWorksItem can update its subtitle and re-insert the same object; it is null
     * until loadTabItems first runs.
     */
    private MineListAdapter.MineData worksData;
    private View userPanel;
    /**
     * This is the logout_layout view inside the footer, not the footer itself, so hiding it leaves
     * the settings entry visible.
     */
    private View logoutLayout;

    private ProgressDialog progressDialog;

    /**
     * Each row is inserted at index 0, so the list ends up in reverse order of creation: bought
     * (22), like (37), follow (38), bookshelf (20), then works (36) when the user has works. The
     * VIP row (10001) is appended last when the current user's union flag is set.
     */
    private void loadTabItems() {
        worksData = new MineListAdapter.MineData();
        worksData.title = "我的作品";
        worksData.method = 36;
        // A failure while counting or formatting is only logged; the other rows are still built
        // and the works row is left out.
        try {
            long count = ContentManager.getInstance().getMySongSheetHelper().count();
            worksData.subtitle2 = String.format(getString(R.string.media_works_summary), count);
            // A zero count keeps the row out of the list, but worksData is still kept so
            // refreshWorksItem can add it later.
            if (count > 0) {
                dataList.add(0, worksData);
            }
        } catch (Exception e) {
            Logger.e("appdev", e);
        }

        MineListAdapter.MineData bookshelf = new MineListAdapter.MineData();
        bookshelf.title = "我收藏的";
        bookshelf.method = 20;
        bookshelf.subtitle2 = "收藏的内容都在这里哦";
        dataList.add(0, bookshelf);

        MineListAdapter.MineData follow = new MineListAdapter.MineData();
        follow.title = "我关注的";
        follow.method = 38;
        follow.subtitle2 = "关注的人又有新作品啦";
        dataList.add(0, follow);

        MineListAdapter.MineData like = new MineListAdapter.MineData();
        like.title = "我喜欢的";
        like.method = 37;
        like.subtitle2 = "点赞的短视频都在这里哦";
        dataList.add(0, like);

        MineListAdapter.MineData bought = new MineListAdapter.MineData();
        bought.title = "我已购的";
        bought.method = 22;
        bought.subtitle2 = "已购买的专辑在这里哦";
        dataList.add(0, bought);

        // The VIP row reflects the user logged in at load time; refreshVipItem keeps it in step
        // afterwards.
        DuoUser user = UserManager.getInstance().getCurrentUser();
        if (user != null && user.hasUnionFlagOne()){
            dataList.add(createVipItem());
        }
    }

    @Override
    protected View createContentView2(ViewGroup parent) {
        View root = getInflater().inflate(R.layout.fragment_mine_tab, parent, false);

        listView =  root.findViewById(R.id.chapter_lv);
        listView.setOnItemClickListener(this);

        // The header and footer are added here, before loadData sets the adapter, which older
        // ListView versions require.
        addHeaderPanel(root);

        logoutLayout = addLogoutFooter(listView);
        // The logout entry stays hidden until updateLogoutVisibility, at the end of this method,
        // shows it for a logged-in user.
        logoutLayout.setVisibility(View.GONE);

        TextViewBinder.bind(root, R.id.weixin_firend, null, this);
        TextViewBinder.bind(root, R.id.weixin_circle, null, this);

        root.findViewById(R.id.btn_share_wxapp).setOnClickListener(this);

        setState(2);

        if(AppConfig.SHARE_CONF.isWxappCustom()){
            root.findViewById(R.id.share_wxapp_shadow).setVisibility(View.VISIBLE);
            root.findViewById(R.id.wxapp_recommand_layout).setVisibility(View.GONE);
        }
        updateLogoutVisibility();
        return root;
    }

    /**
     * Automatic loading is off. Within this class the rows are built by loadData when an
     * ActivityEvent.FragmentTarget names MineTabFrg.
     */
    @Override
    protected boolean isAutoLoadEnabled() {
        return false;
    }

    /**
     * Rebuilds from scratch: it clears the rows, recreates them and replaces the adapter, so rows
     * added or removed by event handlers are reset to the current state.
     */
    @Override
    public void loadData() {
        dataList.clear();
        loadTabItems();
        adapter = new MineListAdapter(getHostActivity());
        adapter.replaceItems(dataList);
        // listView is null until createContentView2 runs. The adapter is still created, so event
        // handlers that check the adapter can refresh it.
        if(listView != null) {
            listView.setAdapter(adapter);
            adapter.setItemClickListener(this);
        }
        setState(2);
    }

    /**
     * Inflates the footer into the list as a non-selectable footer view and wires its two entries.
     * It returns only the logout entry, so the caller can show or hide that entry alone.
     */
    private View addLogoutFooter(ViewGroup parent) {
        View footer = getInflater().inflate(R.layout.footer_mine_tab, parent, false);
        listView.addFooterView(footer, null, false);
        View v = footer.findViewById(R.id.logout_layout);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view ){
                // The dialog title depends on whether the user can currently use VIP. Logout
                // happens only on confirm; cancel does nothing.
                String title = getResources().getString(UserManager.getInstance().canUseVip()?
                        R.string.logout_vip_title:R.string.logout_dialog_title);
                String ok = getResources().getString(R.string.dialog_common_confirm);
                String cancel = getResources().getString(R.string.dialog_common_cancel);

                ConfirmDialog2.showConfirmFullscreen(getHostActivity(),title,cancel, ok, false, new ConfirmDialog2.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        UserManager.getInstance().logout(getHostActivity());
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
        });
        // The settings entry only posts an ErrorEvent.NavRefreshEvent; whatever subscribes to that
        // event handles it.
        footer.findViewById(R.id.setting_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { EventBus.getDefault().post(new ErrorEvent.NavRefreshEvent()); }
        });
        return v;
    }

    /**
     * Creates the user panel in code and adds it as a list header, which shifts row positions seen
     * in onItemClick.
     */
    private void addHeaderPanel( View root){
        userPanel = new UserPanelView(getHostActivity());
        listView.addHeaderView(userPanel);
    }

    @Override
    protected void onLeftButtonReady() {
        // INVISIBLE rather than GONE, so the button still takes up its space in the layout.
        leftButton.setVisibility(View.INVISIBLE);
        super.onLeftButtonReady();
    }

    /**
     * Each WeChat button shares with its own channel tag and logs a weixin_share event with a
     * per-button label. The mini-program button shares through the share config with the "maintab"
     * tag.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // 点击分享给朋友
            case R.id.weixin_firend:
                ShareHelper.shareWeb(getHostActivity(), SHARE_MEDIA.WEIXIN, "erge_wx_maintab");
                ShareHelper.onEventWithLabel("weixin_share", "好友");
                break;
            // 点击分享到朋友圈
            case R.id.weixin_circle:
                ShareHelper.shareWeb(getHostActivity(), SHARE_MEDIA.WEIXIN_CIRCLE, "erge_wxc_maintab");
                ShareHelper.onEventWithLabel("weixin_share", "朋友圈");
                break;
            // 点击分享小程序
            case R.id.btn_share_wxapp:
                ShareHelper.shareWithConfig(getHostActivity(),"maintab");
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int i, long l) {
        // Reads the rows from the adapter and keeps that list in dataList, so the index matches
        // what is shown.
        dataList = adapter.ensureItems();
        if (dataList == null)
            return;
        // The list's position counts the user panel header; the rows start after it.
        i -= listView.getHeaderViewsCount();
        // Rejects the header (negative i) and the footer. With one header and four rows, the
        // footer is at position 5, giving i = 4, which equals the size and returns.
        if (dataList.size() <= i || i < 0)
            return;

        // Clicks are gated by ClickDebouncer with a 500 ms window under this key.
        if(!ClickDebouncer.isAllowedWithin("MineTag_onItemClick", 500)) {
            return;
        }

        CommonBean bean = dataList.get(i);

        // Built for every row, even rows whose branch below ignores it. It sets rootId 8 and
        // framePath "fav" on the row's own bean. Only the 35 branch and the final fallback use the
        // result.
        Fragment targetFragment = createTargetFragment(bean);

        // Methods 22 and 20 start activities. Methods 37, 38, 36 and 10001 replace
        // app_child_layout with a freshly built fragment. Method 34 opens the music album page,
        // and 35 shows targetFragment tagged by its class name.
        if (bean.method == 22) {
            BuyActivity.start(getActivity());
        }
        // 收藏
        else if(bean.method == 20) {
            CollActivity.start(getHostActivity());
        }
        // 我喜欢的
        else if (bean.method == 37) {
            Fragment target = SVideoLikeListFrg.createInstance(new CommonBean.Builder().setRootId(8).setTitle("我喜欢的").setFramePath("fav").build());
            FragmentNavigator.replaceMainFragment(R.id.app_child_layout,target);
        }
        // 我关注的
        else if (bean.method == 38) {
            Fragment target = AttentionVideoListFrgAli.newInstance(new CommonBean.Builder().setRootId(8).setTitle("我关注的").setFramePath("attention").build());
            FragmentNavigator.replaceMainFragment(R.id.app_child_layout,target);
        }
        else if(bean.method == 34) {
            PageJumpUtils.openMusicAlbum(getHostActivity());
        }
        else if (bean.method == 35) {
            FragmentNavigator.showMainFragment(targetFragment,targetFragment.getClass().getName());
        }
        // 我的作品
        else if(bean.method == 36) {
            FragmentNavigator.replaceMainFragment(R.id.app_child_layout,StorySelectedFrg.newInstance(true));
        }
        // 咪咕音乐白金会员专区
        else if (bean.method == 10001){
            FragmentNavigator.replaceMainFragment(R.id.app_child_layout,new MiguFragment());
        }
        else{
            FragmentNavigator.replaceMainFragment(R.id.app_child_layout,targetFragment);
        }
    }

    /**
     * Returns null for a null bean. Method 18 gets a PictureBookListFrgN and every other method
     * gets an AudioHomeFrg. The bundle is taken after rootId and framePath are overwritten, so
     * both fragments receive 8 and "fav".
     */
    private Fragment createTargetFragment(CommonBean bean) {
        if (bean == null) return null;
        bean.rootId = 8;
        bean.framePath = "fav";
        Bundle bundle = bean.toBundle();
        Fragment frg;
        if (bean.method != 18) {
            frg = Fragment.instantiate(getHostActivity(), AudioHomeFrg.class.getName(), bundle);
        } else {
            frg = PictureBookListFrgN.newInstance(bean);
            frg.setArguments(bundle);
        }
        return frg;
    }

    /**
     * Has no subtitle. Method 10001 is the value refreshVipItem and onItemClick look for.
     */
    private MineListAdapter.MineData createVipItem(){
        MineListAdapter.MineData vip = new MineListAdapter.MineData();
        vip.title = "咪咕音乐白金会员专区";
        vip.method = 10001;
        return vip;
    }

    /**
     * Does nothing without an adapter or when its list is empty. With the union flag set, it
     * appends one VIP row if none exists; otherwise it removes the first VIP row found. The
     * adapter is refreshed only when a row was actually added or removed.
     */
    public void refreshVipItem(){
        if(adapter != null) {
            FilterableList<MineListAdapter.MineData> list = adapter.ensureItems();
            if(!CollectionUtil.isEmpty(list)) {
                dataList = list ;
                DuoUser user = UserManager.getInstance().getCurrentUser();
                if(user != null && user.hasUnionFlagOne()){
                    boolean hasVip = false;
                    for (int i = 0; i <dataList.size() ; i++) {
                        if(dataList.get(i).method == 10001){
                            hasVip = true;
                            break;
                        }
                    }
                    if(!hasVip){
                        dataList.add(createVipItem());
                        adapter.refresh();
                    }
                }else{
                    for (int i = 0; i <dataList.size() ; i++) {
                        if(dataList.get(i).method == 10001){
                            dataList.remove(i);
                            adapter.refresh();
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Needs createContentView2 to have run first, because logoutLayout is assigned there.
     */
    private void updateLogoutVisibility() {
        logoutLayout.setVisibility(UserManager.getInstance().getCurrentUser() != null ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns early if loadTabItems has not run. If the works row is present and the count is now
     * 0, the row is removed. If it is present and the count is 3, only its subtitle changes. If it
     * is absent and the count is 3, it is inserted at index 2, which places it between the like
     * and follow rows.
     */
    private void refreshWorksItem(){
        if(worksData == null)
            return;

        long count = ContentManager.getInstance().getMySongSheetHelper().count();
        worksData.subtitle2 = String.format(getString(R.string.media_works_summary), count);
        for (CommonBean bean : dataList) {
            if (bean.method == 36){
                if (count == 0){
                    try{
                        dataList.remove(bean);
                    }catch (Exception e){
                        Logger.e("appdev", e);
                    }
                }
                adapter.refresh();
                // Returning right after the remove ends the for-each loop, so it never advances
                // over the modified list.
                return;
            }
        }
        if(count > 0) {
            // Any failure from the insert is ignored, and the works row then stays hidden.
            try {
                dataList.add(2, worksData);
                adapter.refresh();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Refreshes the user panel whenever the tab is shown again, because hide and show
        // transactions do not call onResume.
        if (!hidden)
            ((UserPanelView) userPanel).refresh();
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Registered in onCreate, before any view exists, so handlers may run while adapter or
        // listView is still null. The handlers that touch the adapter check it first.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // The user panel is unregistered here as well as the fragment.
        EventBus.getDefault().unregister(this);
        if (userPanel != null)
            EventBus.getDefault().unregister(userPanel);
    }

    @Override
    public void onResume(){
        super.onResume();
        ((UserPanelView) userPanel).refresh();
    }

    /**
     * An account refresh only re-evaluates the VIP row.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgDestroy(AccountEvents.AccountRefreshEvent event) {refreshVipItem();}

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsg_Add_Fav(BeanGroupEvent.SecondaryBean event) {
        if(adapter != null)
            adapter.refresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsg_CustomWorks_Remove(SyncEvent.SyncStart event) { refreshWorksItem(); }

    /**
     * Removes every row whose resourceId equals the event bean's, and refreshes only when
     * something was removed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsg_Del_Fav(BeanGroupEvent.PrimaryBean event) {
        final CommonBean bean = event.getBean();
        if (adapter != null && adapter.removeIf(new ItemFilter<MineListAdapter.MineData>() {
            @Override
            public boolean accept(MineListAdapter.MineData data) {
                return data.resourceId == bean.resourceId;
            }
        })) {
            adapter.refresh();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsg_InfoChanged(AccountEvents.PaySuccessEvent event) {
        updateLogoutVisibility();
        refreshVipItem();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsg_Loginout(AccountEvents.UserLogoutEvent event) {
        updateLogoutVisibility();
        refreshVipItem();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsg_Show_Frg(ActivityEvent.FragmentTarget event) {
        // Only events naming this class reload the tab; other targets are ignored.
        if (event.getFragmentClass().equals(MineTabFrg.class)) {
            loadData();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownDel(BeanChangeEvent.NullBean event) {
        if(adapter != null)
            adapter.refresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoveDbWorkds(SongListChangedEvent event) { refreshWorksItem(); }
}
