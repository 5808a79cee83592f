/*
 * Home list for the study section, built on DuoHomeListViewFrg: it supplies a paged study request,
 * a common parser and a study adapter, and reshapes the loaded data before display. Head items are
 * merged into the content list, and on Android 21 and lower, items of one gType are dropped. For
 * users without VIP, and when the VIP config enables study, it adds a study link either above the
 * list or as its footer, depending on the configured study type. Taps open items or toggle
 * downloads through FeedItemActions.
 */
package com.melnodex.child.story.ui.frg;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.melnodex.child.story.R;
import com.melnodex.child.story.base.network.NetRequest;
import com.melnodex.child.story.base.network.NetworkConfig;
import com.melnodex.child.story.config.AppConfig;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.config.SkinConfig;
import com.melnodex.child.story.data.parser.CommonParser;
import com.melnodex.child.story.data.parser.IParser;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.event.ResultEvent;
import com.melnodex.child.story.ui.adapter.BaseListAdapter;
import com.melnodex.child.story.ui.adapter.StudyListAdapter;
import com.melnodex.child.story.ui.controller.FeedItemActions;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StudyHomeFrg extends DuoHomeListViewFrg implements View.OnClickListener {
   private static final String TAG = "StudyHomeFrg";
   private SkinConfig skinConfig;
   private IParser<CommonBean> parser;
   /**
    * Read from the showpadding argument; when true, the root gets top padding equal to the
    * navigation panel height.
    */
   private boolean showPadding = false;

   /**
    * onCreate later sets parentBean to a fixed default bean, overriding the one given here.
    */
   public static StudyHomeFrg newInstance(CommonBean bean) {
      StudyHomeFrg fragment = new StudyHomeFrg();
      fragment.parentBean = bean;
      return fragment;
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      Bundle arguments = this.getArguments();
      if(arguments != null) {
         this.showPadding = arguments.getBoolean("showpadding");
      }

      // The bean used for opening items and toggling downloads is built here with a fixed path and
      // root id, regardless of what newInstance received.
      this.parentBean = new CommonBean();
      this.parentBean.mFrPath = "default";
      this.parentBean.mRootId = 25;
   }

   @Override
   protected void initViews(View view) {
      if(this.showPadding) {
         this.rootView.setPadding(0, this.getResources().getDimensionPixelSize(R.dimen.navigation_panel_height), 0, 0);
         this.updateLayout();
      }

      // Non-VIP users see the study link either at the top (1) or as list footer (0).
      if(!UserManager.getInstance().canUseVip() && AppConfig.VIP_CONF.isStudy() && AppConfig.VIP_CONF.getStudyType() == 1) {
         // The link is inflated against topContainer, added at full width and wrap-content height,
         // then the container is made visible.
         View linkView = this.createLinkView(this.topContainer);
         this.topContainer.addView(linkView, new RelativeLayout.LayoutParams(-1, -2));
         this.topContainer.setVisibility(0);
      }

   }

   @Subscribe(
      threadMode = ThreadMode.MAIN
   )
   public void onMsg_Skin_Ready(ResultEvent.SkinReadyEvent event) {
      // Runs on the main thread; the skin stored here decides whether the skin background is used.
      this.skinConfig = event.getSkin();
   }

   @Override
   protected boolean useSkinBackground() {
      // Until a skin event arrives, the base class decides.
      return this.skinConfig == null?super.useSkinBackground():this.skinConfig.useBackground();
   }

   @Override
   protected boolean isPaddingEnabled() {
      return true;
   }

   @Override
   protected boolean isLoadMoreEnabled() {
      return true;
   }

   @Override
   protected boolean isHeaderEnabled() {
      return false;
   }

   @Override
   protected void setupListView() {
      super.setupListView();
      // Study type 0 adds the link as a list footer once the base setup has run.
      if(!UserManager.getInstance().canUseVip() && AppConfig.VIP_CONF.isStudy() && AppConfig.VIP_CONF.getStudyType() == 0) {
         View linkView = this.createLinkView(this.listView);
         this.listView.addFooterView(linkView);
      }

   }

   private View createLinkView(ViewGroup parent) {
      View view = this.getInflater().inflate(R.layout.baby_study_link_view, parent, false);
      view.setOnClickListener(new StudyLinkClickListener(this));
      return view;
   }

   @Override
   public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      // Opens the tapped item with the default parent bean built in onCreate.
      FeedItemActions.openBean(this.adapter.getItem(position), this.parentBean, this.getHostActivity());
   }

   @Override
   public void onClick(View view) {
      // Only taps on the fav button are handled; they go to FeedItemActions.toggleDownloadAt with
      // the adapter, list and parent bean.
      if(view.getId() == R.id.fav_btn) {
         FeedItemActions.toggleDownloadAt(this.adapter, view, this.parentBean, this.listView, this.getHostActivity(), 27);
      }

   }

   // Moves the head items into the content list; on API 21 and lower items with gtype 1 are dropped.
   @Override
   protected void processData(DuoList<CommonBean> allList, DuoList<CommonBean> headList, DuoList<CommonBean> contentList) {
      // If either list is null nothing changes; otherwise head items move to the front of the
      // content list in order, e.g. head [A,B] and content [C] give content [A,B,C] and an empty
      // head.
      if(headList != null && contentList != null) {
         contentList.addAll(0, headList);
         headList.clear();
         if(Build.VERSION.SDK_INT <= 21) {
            for(int i = 0; i < contentList.size(); ++i) {
               if(contentList.get(i).gType == 1) {
                  // The index steps back after each removal so the element shifted into slot i is
                  // still checked; for [p,q,r] where p and q have gType 1, both go, leaving [r].
                  contentList.remove(i);
                  --i;
               }
            }
         }
      }

   }

   @Override
   protected IParser<CommonBean> createParser() {
      // The parser and the adapter are each created once and reused on later calls.
      if(this.parser == null) {
         this.parser = new CommonParser<>();
      }

      return this.parser;
   }

   @Override
   public NetRequest createRequest(boolean refresh) {
      // Ignores the refresh flag; paging comes from the inherited pageIndex and pageSize.
      return NetworkConfig.studyHomeRequest(this.pageIndex, this.pageSize);
   }

   @Override
   protected BaseListAdapter<CommonBean> createAdapter() {
      if(this.adapter == null) {
         this.adapter = new StudyListAdapter(this.getHostActivity());
      }

      return this.adapter;
   }
}
