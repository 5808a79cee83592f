/*
 * Lists banned single videos or banned video collections, chosen by the isColl argument, and lets
 * the user lift bans. newInstance stores the flag in the arguments, onCreate reads it back, and
 * loadData then uses it to pick which bans to fetch from ContentManager's ban helper and wrap as
 * BeanItems. One ban is lifted from the delete icon's dialog; several are lifted through
 * deleteItems. When the list is empty, a button switches the main tab to video mode and closes
 * this activity.
 */
package com.melnodex.child.story.ui.frg.ban;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.melnodex.child.story.config.AppConfig;
import com.melnodex.child.story.R;
import com.melnodex.child.story.cache2.ContentManager;
import com.melnodex.child.story.collect.FavoriteRecord;
import com.melnodex.child.story.data.BeanItem;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.FilterableList;
import com.melnodex.child.story.data.KidsMode;
import com.melnodex.child.story.ui.adapter.ban.BanVideoAdapter;
import com.melnodex.child.story.ui.adapter.down.CacheBaseAdapter;
import com.melnodex.child.story.ui.frg.down.BaseManageFrg;
import com.melnodex.child.story.ui.util.ConfirmDialog2;
import com.melnodex.child.story.ui.util.FragmentNavigator;

import com.melnodex.base.utils.ToastUtil;
import lib.core.ui.view.TextViewBinder;

import java.util.ArrayList;
import java.util.List;

/**
 * 封禁页，可以进行解禁操作
 */
public class VideoBanFrg extends BaseManageFrg {

    /**
     * Argument key for the collection flag, written by newInstance and read in onCreate.
     */
    public static String PARAM_IS_COLL = "PARAM_IS_COLL";


    /**
     * Stays false when the fragment has no arguments. It then selects single videos, not
     * collections, in loadData and getSelectHint.
     */
    private boolean isColl;

    private void onEmptyActionClick(View v) {
        // The tab switch is requested before finish so the main screen shows the video tab once
        // this activity closes.
        FragmentNavigator.switchMainTabWithTitle(getActivity(), KidsMode.VIDEO, "");
        getActivity().finish();
    }

    public static VideoBanFrg newInstance(boolean isColl) {
        VideoBanFrg localFrg = new VideoBanFrg();
        Bundle bundle = new Bundle();
        bundle.putBoolean(PARAM_IS_COLL, isColl);
        localFrg.setArguments(bundle);
        return localFrg;
    }


    @Override
    protected void onItemClick(int position, View view) {
        // A null item means nothing is shown at that position, so the click is ignored.
        final BeanItem item = (BeanItem) adapter.getItem(position);
        if (item == null)
            return;
        // Only the delete icon on a row reacts to clicks; other views in the row do nothing here.
        if (view.getId() == R.id.iv_del_ban) {
            String title = getResources().getString(R.string.ban_del_title);
            String sure = getResources().getString(R.string.dialog_common_confirm);
            String cancel = getResources().getString(R.string.dialog_common_cancel);
            ConfirmDialog2.showConfirmFullscreen(getActivity(), title, sure, cancel, false, new ConfirmDialog2.ConfirmListener() {
                @Override
                public void onConfirm() {
                }

                // The removal, refresh and toast run in onCancel, the dialog's second callback;
                // onConfirm leaves the ban in place.
                @Override
                public void onCancel() {
                    // The single bean is wrapped in a list so the same bulk removeBans call used
                    // by deleteItems can handle it.
                    List<CommonBean> list = new ArrayList<>();
                    list.add(item.getBean());
                    ContentManager.getInstance().getBanDataHelper().removeBans(list);
                    // Reloads the list through loadData so the unbanned row disappears.
                    refreshData();
                    ToastUtil.show(AppConfig.getStringById(R.string.ban_del_suc));
                }
            });
        }
    }

    @Override
    protected boolean deleteItems(ArrayList<CommonBean> delList) {
        ContentManager.getInstance().getBanDataHelper().removeBans(delList);
        ToastUtil.show(AppConfig.getStringById(R.string.ban_del_suc));
        return true;
    }

    @Override
    protected CacheBaseAdapter createAdapter() {
        return new BanVideoAdapter(getActivity());
    }

    @Override
    protected String getSelectHint() {
        // Hint shown when nothing is selected, worded for collections or for single videos.
        return isColl ? "请至少选择一个视频合集" : "请至少选择一个视频";
    }

    @Override
    protected View createEmptyView() {
        // Builds the empty state: a button that leaves for the video tab, a hint text and an
        // empty-video image.
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.my_list_empty_view_n, null);
        TextViewBinder.setTextAndClick(v, R.id.btn_action, getString(R.string.his_empty_video_bt_hint), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onEmptyActionClick(view);
            }
        });

        TextViewBinder.setText(v, R.id.empty_indicate_tv, getString(R.string.hint_empty_video_ban));
        ImageView ivEmpty = (ImageView) v.findViewById(R.id.empty_iv);
        ivEmpty.setImageResource(R.drawable.ic_empty_video);
        return v;
    }

    @Override
    protected FilterableList<BeanItem> loadData() {
        // Fetches bans of the type chosen by isColl and converts them into the adapter's BeanItem
        // list.
        return FavoriteRecord.toBeanList(ContentManager.getInstance().getBanDataHelper().getBansByRequestType(isColl));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The flag is read here, before any loadData call can use it.
            isColl = bundle.getBoolean(PARAM_IS_COLL);
        }
    }
}
