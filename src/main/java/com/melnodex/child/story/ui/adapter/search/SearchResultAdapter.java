/*
 * Binds a mixed list of search results in a RecyclerView, using the BaseMultiItemQuickAdapter
 * multi-type pattern. The constructor maps each integer item type to a layout, convert sends each
 * SearchContentEntity to a bind method by its type, and onAttachedToRecyclerView sets grid span
 * sizes so some types share a row. The keyword and sourceId set through setSearchContext are read
 * by click handlers, by the nested horizontal video list and by its paged loading. Download
 * progress changes arrive as partial binds carrying PAYLOAD_PROGRESS, which refresh only the
 * download text or button. The nested video list keeps its own state in videoAdapter and
 * pageIndex, which loadMoreVideos and its callbacks change.
 */
package com.melnodex.child.story.ui.adapter.search;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.child.story.App;
import com.melnodex.child.story.config.AppConfig;
import com.melnodex.child.story.R;
import com.melnodex.child.story.buy.BuyHelper;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.FilterableList;
import com.melnodex.child.story.data.VideoSource;
import com.melnodex.child.story.data.parser.FormatUtils;
import com.melnodex.child.story.data.parser2.CommonBeanParser;
import com.melnodex.child.story.data.parser2.PagedListParser;
import com.melnodex.child.story.media.PlayListManager;
import com.melnodex.child.story.media.player.PlayerLocator;
import com.melnodex.child.story.api.BabyApi;
import com.melnodex.child.story.api.RequestCallbacks;
import com.melnodex.child.story.api.RequestFactory;
import com.melnodex.child.story.api.RequestParams;
import com.melnodex.child.story.base.http.ApiError;
import com.melnodex.child.story.ui.activity.ContainerActivity;
import com.melnodex.child.story.ui.frg.SearchFragment;
import com.melnodex.child.story.ui.util.ScreenUtil;
import com.melnodex.child.story.ui.util.SourceUtil;
import com.melnodex.child.story.ui.util.imageloader.ImageDisplayManager;
import com.melnodex.child.story.ui.view.CustomFlowLayout;
import com.melnodex.child.story.ui.view.player.PlayerLoadMoreView;
import com.melnodex.child.story.ui.view.tag.TagBinder;
import com.melnodex.child.story.ui.view.tag.TagView;
import com.melnodex.child.story.util.AppConstants;
import com.melnodex.child.story.util.DensityUtil;
import com.melnodex.ui.widget.DuoImageView;

import com.melnodex.base.utils.CollectionUtil;
import lib.common.core.utils.JsonUtil;
import com.melnodex.base.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchResultAdapter extends BaseMultiItemQuickAdapter<SearchContentEntity, BaseViewHolder> {

  /**
   * Host activity passed to the player and to ContainerActivity when a row is tapped.
   */
  private Activity activity;
  private SearchFragment.SearchClickListener listener;
  /**
   * Stays null until setSearchContext runs; it is then used by load-more requests, by playItem's
   * search tag and by createKeywordBean.
   */
  private String keyword = null;
  /**
   * Default source until setSearchContext replaces it; it goes to BabyApi.searchV2 and to
   * SourceUtil.getSearchSourceName for frame paths.
   */
  private int sourceId = 33;

  /**
   * Title colour for the audio row whose resource is playing right now; normalColor is restored
   * when it is not.
   */
  private int highlightColor = Color.parseColor("#00d3de");

  private int normalColor = Color.parseColor("#3b424c");
  /**
   * Nested adapter of the most recently bound video list. bindVideoList replaces it on every bind,
   * and the load-more callbacks write into whatever adapter this field holds when the response
   * arrives.
   */
  private SearchVideoAdapter videoAdapter;
  /**
   * Page sent to searchV2. It is reset to 0 when a different list is bound, raised before each
   * load-more and lowered again on error, so a failed page is asked for again on the next attempt.
   */
  private int pageIndex = 0;
  /**
   * Partial-bind payload: onBindViewHolder then refreshes only the download state, not the whole
   * row.
   */
  public static final int PAYLOAD_PROGRESS = 101;

  /**
   * The library picks each row's layout from the entity's getItemType through these registrations.
   * Types 2 and 3 share a layout, as do 12 and 14, and 13 and 18.
   */
  public SearchResultAdapter(List<SearchContentEntity> data, Activity fromActivity,
      SearchFragment.SearchClickListener listener) {
    super(data);
    activity = fromActivity;
    this.listener = listener;
    addItemType(1, R.layout.item_search_star);
    addItemType(2, R.layout.item_search_rec_study);
    addItemType(3, R.layout.item_search_rec_study);
    addItemType(4, R.layout.item_search_rec_audio);

    addItemType(21, R.layout.item_search_title);
    addItemType(11, R.layout.item_study_simple_type1);
    // 热门视频
    addItemType(41, R.layout.item_search_hot_video);
    // 空
    addItemType(42, R.layout.layout_search_empty_view);
    addItemType(18, R.layout.item_search_study);
    addItemType(12, R.layout.item_gridview_rec);
    addItemType(13, R.layout.item_search_study);

    addItemType(14, R.layout.item_gridview_rec);

    addItemType(15, R.layout.item_search_video);
    addItemType(16, R.layout.item_list_audio);
    addItemType(31, R.layout.item_search_result_tips);
  }

  /**
   * Payload-only refresh for types 2, 3 and 4, touching just tv_down. State 1 wins over percent
   * and shows "完成". Otherwise a positive percent, for example 42, shows "42%", and anything else
   * shows "下载". Rows with a different resType are left as they are.
   */
  private void updateDownloadText(SearchContentEntity item, int position, BaseViewHolder helper) {
    CommonBean detailBean = item.getBean();
    if (detailBean.resType == VideoSource.Melnodex) {
      int dlState = detailBean.state;
      if (dlState == 1 || detailBean.percent > 0) {
        if (dlState == 1) {
          helper.setText(R.id.tv_down, "完成");
        } else {
          helper.setText(R.id.tv_down, detailBean.percent + "%");
        }
      } else {
        helper.setText(R.id.tv_down, "下载");
      }
    }
  }

  /**
   * Hides the container when there are no words. Otherwise it rebuilds the flow layout from
   * scratch on every bind, so a recycled holder never keeps tags from an earlier row.
   */
  private void bindSearchTips(BaseViewHolder helper, SearchContentEntity item) {
    ArrayList<String> itemBean = item.getWords();
    if (CollectionUtil.isEmpty(itemBean)) {
      helper.setGone(R.id.v_container, false);
      return;
    }
    helper.setGone(R.id.v_container, true);
    CustomFlowLayout flowLayout = helper.getView(R.id.v_cus_flow_layout);
    // Each tag may take at most half of the screen width minus the base margin. For example, a
    // 1080 px screen with a 60 px margin gives 510 px.
    int maxFlowLayoutTagWidth = ScreenUtil
        .getScreenWidth(App.getContext()) - (int) App.getContext().getResources()
            .getDimension(R.dimen.search_result_base_margin);
    flowLayout.setItemMaxWidth((int) (maxFlowLayoutTagWidth * 0.5));
    flowLayout.removeAllViews();
    for (String s : itemBean) {
      ViewGroup tagLayout = (ViewGroup) LayoutInflater.from(mContext)
          .inflate(R.layout.item_flex_search_tips, null);
      TextView tv = (TextView) tagLayout.findViewById(R.id.tv);
      tv.setText(s);
      tv.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Reads the text from the tapped view at click time and forwards it to the listener with
          // code 29.
          String keyword = tv.getText().toString();
          if (listener != null) {
            listener.onKeywordClick(keyword, 29, v);
          }
        }
      });
      flowLayout.addView(tagLayout);
    }
  }

  /**
   * Hot videos sit two to a row (span 3 of the lookup). The row index is the layout position minus
   * the header count.
   */
  private void bindHotVideo(BaseViewHolder helper, SearchContentEntity item) {
    CommonBean detailBean = item.getBean();
    helper.addOnClickListener(R.id.v_container);
    helper.setText(R.id.tv, detailBean.title);
    ImageView iv = helper.getView(R.id.iv_cover);
    ImageDisplayManager.getInstance()
        .display(iv, detailBean.image,
            ImageDisplayManager.createOptions(R.drawable.default_story, 5));
    int pos = helper.getLayoutPosition();

    int bottomPadding = 5;
    // Only the last entry of the whole data list gets 20 dp of bottom padding instead of 5.
    if (pos - getHeaderLayoutCount() == getData().size() - 1) {
      // 最后一项加大底部间距
      bottomPadding = 20;
    }
    // Odd indexes get 15 dp on the left and 5 dp on the right, and even indexes get the mirror. So
    // index 0 gets 5 dp left and 15 dp right, and index 1 gets 15 dp left.
    if ((pos - getHeaderLayoutCount()) % 2 == 1) {
      helper.itemView.setPadding(DensityUtil.dip2px(15), DensityUtil.dip2px(15), DensityUtil.dip2px(5),
          DensityUtil.dip2px(bottomPadding));
    } else {
      helper.itemView.setPadding(DensityUtil.dip2px(5), DensityUtil.dip2px(15), DensityUtil.dip2px(15),
          DensityUtil.dip2px(bottomPadding));
    }
    TagView tv = helper.getView(R.id.v_tag);
    TagBinder.applyTags(tv, detailBean.tags, detailBean);
  }

  private void bindStudyItem(BaseViewHolder helper, SearchContentEntity item) {
    CommonBean detailBean = item.getBean();
    helper.setText(R.id.tv_title, detailBean.title);
    // The formatted play count is followed by the suffix "次学习".
    helper.setText(R.id.tv_des,
        FormatUtils.formatCount(detailBean.playCount) + "次学习");
    ImageDisplayManager.getInstance()
        .display((ImageView) helper.getView(R.id.iv_cover), detailBean.image,
            ImageDisplayManager.createOptions(R.drawable.default_story, 5));
    helper.addOnClickListener(R.id.v_container);
  }

  /**
   * The "more" group shows only when the subtitle is non-empty and the count is above 0. Taps on
   * tv_more reach the adapter's item-child click listener.
   */
  private void bindSectionTitle(BaseViewHolder helper, SearchContentEntity item) {
    helper.setText(R.id.tv_title, item.getTitle());
    boolean showMore = !TextUtils.isEmpty(item.getSubtitle()) && item.getCount() > 0;
    if (showMore) {
      helper.setText(R.id.tv_more, item.getSubtitle());
      helper.setGone(R.id.group_more, true);
      helper.addOnClickListener(R.id.tv_more);
    } else {
      helper.setGone(R.id.group_more, false);
    }

    // 设置section title 外边距
    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) helper
        .getView(R.id.tv_title).getLayoutParams();
    // This is the layout position, so header rows count too.
    int position = helper.getLayoutPosition();
    int margin = DensityUtil.dip2px(29);
    boolean needDivider = true;
    // The top row gets 20 dp and no divider. Every other title gets 29 dp, or 26 dp when the
    // nearest earlier section title contains "推荐".
    if (position == 0) {
      margin = DensityUtil.dip2px(20);
      needDivider = false;
    } else {
      // 判断上一个分组是否是推荐分组
      for (int idx = position - 1; idx >= 0; idx--) {
        SearchContentEntity preItem = getItem(idx);
        if (preItem != null && preItem.getItemType() == 21) {
          String preTitle = preItem.getTitle();
          if (!TextUtils.isEmpty(preTitle) && preTitle.contains("推荐")) {
            margin = DensityUtil.dip2px(26);
          }
          break;
        }
      }
    }
    layoutParams.topMargin = margin;
    helper.setGone(R.id.v_divider, needDivider);
  }

  /**
   * Hides the row when the list is empty. Otherwise it sets up a two-row horizontal grid and a
   * fresh SearchVideoAdapter on every bind.
   */
  private void bindVideoList(BaseViewHolder helper, SearchContentEntity item) {
    FilterableList<CommonBean> itemBeans = item.getBeans();
    if (CollectionUtil.isEmpty(itemBeans)) {
      helper.setGone(R.id.v_container, false);
      return;
    } else {
      helper.setGone(R.id.v_container, true);
    }
    RecyclerView listView = helper.getView(R.id.rv);
    GridLayoutManager layoutManager = new GridLayoutManager(mContext, 2, GridLayoutManager.HORIZONTAL,
        false);
    listView.setLayoutManager(layoutManager);
    // Compares list identity, not contents. Rebinding the same list instance keeps the current
    // page count, while a new list starts paging from 0.
    if (videoAdapter == null || videoAdapter.getData() != itemBeans) {
      pageIndex = 0;
    }
    videoAdapter = new SearchVideoAdapter(itemBeans);
    videoAdapter.setLoadMoreView(new PlayerLoadMoreView());
    videoAdapter.bindToRecyclerView(listView);
    // The page number goes up before the request is sent, so loadMoreVideos asks for the next
    // page.
    videoAdapter.setOnLoadMoreListener(
        () -> {
          pageIndex++;
          loadMoreVideos();
        }
        , listView);
    videoAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
      @Override
      public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        CommonBean bean = (CommonBean) adapter.getItem(position);
        // Items with a parent id open through playItem.
        if (bean.parentPid > 0) {
          playItem(bean.parentPid, bean);
        } else {
          // Other items are played as a list. It copies everything the nested adapter holds,
          // including pages added by load-more, and starts at the tapped position under a keyword
          // bean.
          List list = videoAdapter.getData();
          FilterableList<CommonBean> realList = new FilterableList<CommonBean>();
          realList.addAll(list);
          FilterableList<CommonBean> filterlist = new FilterableList<CommonBean>();
          filterlist.appendPage(realList, false);
          PlayerLocator.getPlayer().playList(activity,
              createKeywordBean(keyword), filterlist,
              position);
        }
      }
    });
  }

  /**
   * Prefers the vertical image and falls back to the normal image when verticalImgUrl is empty.
   */
  private void bindVerticalItem(BaseViewHolder helper, SearchContentEntity item) {
    CommonBean detailBean = item.getBean();
    ImageView iv = helper.getView(R.id.iv_cover);
    String image = TextUtils.isEmpty(detailBean.verticalImgUrl) ? detailBean.image
        : detailBean.verticalImgUrl;
    ImageDisplayManager.getInstance()
        .display(iv, image,
            ImageDisplayManager.createOptions(R.drawable.default_vertical_big, 5));
    helper.setText(R.id.tv_title, detailBean.title);

    int pos = helper.getLayoutPosition();
    int headerCount = item.getPosition();
    // Column in a three-per-row grid, counted from the entity's getPosition offset. Remainder 1
    // gets 15 dp left and 1 dp right, remainder 2 gets 8 dp on both sides, and the rest get 1 dp
    // left and 15 dp right. For example, position 10 with offset 9 gives 1, the left column. A
    // negative difference gives a negative remainder and lands in the last branch.
    int del = (pos - headerCount) % 3;
    if (del == 1) {
      helper.itemView.setPadding(DensityUtil.dip2px(15), DensityUtil.dip2px(13), DensityUtil.dip2px(1),
          DensityUtil.dip2px(0));
    } else if (del == 2) {
      helper.itemView.setPadding(DensityUtil.dip2px(8), DensityUtil.dip2px(13), DensityUtil.dip2px(8),
          DensityUtil.dip2px(0));
    } else {
      helper.itemView.setPadding(DensityUtil.dip2px(1), DensityUtil.dip2px(13), DensityUtil.dip2px(15),
          DensityUtil.dip2px(0));
    }
    TagView tv = helper.getView(R.id.v_tag);
    TagBinder.applyTags(tv, detailBean.tags, detailBean);
    helper.addOnClickListener(R.id.v_container);
  }

  private void bindCollectionItem(BaseViewHolder helper, SearchContentEntity item) {
    CommonBean detailBean = item.getBean();
    helper.setText(R.id.tv_title, detailBean.title);
    // The string resource must take three arguments in this order: child count, subtitle and
    // formatted play count.
    helper.setText(R.id.tv_des,
        String.format(mContext.getResources().getString(R.string.search_video_coll_hint),
            detailBean.childCount, detailBean.subtitle,
            FormatUtils.formatCount(detailBean.playCount)));
    ImageDisplayManager.getInstance()
        .display((ImageView) helper.getView(R.id.iv_cover), detailBean.image,
            ImageDisplayManager.createOptions(R.drawable.default_story, 5));
    helper.addOnClickListener(R.id.v_container);
    helper.setVisible(R.id.iv_video_tag, true);
  }

  /**
   * Asks for page pageIndex, 16 items, of the current keyword and source. Both the result callback
   * and the empty callback go through handleLoadMoreResult.
   */
  private void loadMoreVideos() {
    RequestParams requestParams = BabyApi
        .searchV2(keyword, sourceId, pageIndex, 16);
    // When the request cannot be built, it returns without sending anything or touching
    // videoAdapter.
    if (requestParams == null) {
      return;
    }
    RequestFactory.newJsonEntityRequest()
        .execute(requestParams,
            new RequestCallbacks.SimpleCallback<JSONObject>() {
              @Override
              public void onResult(JSONObject result) {
                handleLoadMoreResult(result);
              }
            }, true,
            new RequestCallbacks.EmptyCallback<JSONObject>() {
              @Override
              public void onResult(JSONObject result) {
                handleLoadMoreResult(result);
              }
            }, new RequestCallbacks.ErrorCallback() {
              @Override
              public void onError(ApiError error) {
                // Undoes the increment made by the load-more listener so the same page is asked
                // for again, then shows the failed state.
                pageIndex--;
                videoAdapter.loadMoreFail();
              }
            });

  }

  /**
   * Uses cdnhost as the base URL for parsing. It scans the "list" sections and takes the first
   * section whose method is METHOD_VIDEO and whose parsed list is non-empty.
   */
  private void handleLoadMoreResult(JSONObject result) {
    if (result == null) {
      return;
    }
    String baseUrl = JsonUtil.optString(result, "cdnhost", "");
    FilterableList<CommonBean> moreList = null;
    JSONArray jaList;
    try {
      jaList = JsonUtil.optJSONArray(result, "list");
      if (jaList == null) {
        return;
      }
    } catch (Exception e) {
      return;
    }
    try {
      int cnt = jaList.length();
      for (int i = 0; i < cnt; i++) {
        JSONObject jSection = jaList.getJSONObject(i);
        int method = JsonUtil.optInt(jSection, "method", 0);
        if (method == AppConstants.METHOD_VIDEO) {
          PagedListParser<CommonBean> parser = new PagedListParser<>();
          FilterableList<CommonBean> list = parser.parsePage(jSection, "list",
              CommonBeanParser.forBaseUrl(baseUrl), null, null);
          // An empty video section is skipped, so a later video section can still supply the page.
          if (list == null || list.size() == 0) {
            continue;
          }
          moreList = list;
          break;
        }
      }
    } catch (Exception e) {
    }
    // When items were found, they are appended, and isMore decides whether paging stays open. For
    // example, 16 items with isMore true call loadMoreComplete. Receiving no items ends paging.
    if (moreList != null && moreList.size() > 0) {
      videoAdapter.addData(moreList);
      if (moreList.isMore()) {
        videoAdapter.loadMoreComplete();
      } else {
        videoAdapter.loadMoreEnd();
      }
    } else {
      videoAdapter.loadMoreEnd();
    }
  }

  /**
   * Inflates one star cell whose cover width is AppConfig.WIDTH / 3.9, truncated. For example,
   * 1080 gives 276 px.
   */
  private void addStarItem(ViewGroup parent) {
    View starView = LayoutInflater.from(mContext)
        .inflate(R.layout.item_search_star_item, parent, false);
    ImageView iv = starView.findViewById(R.id.iv_cover);
    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) iv
        .getLayoutParams();
    layoutParams.width = (int) (AppConfig.WIDTH / 3.9f);
    iv.setLayoutParams(layoutParams);
    parent.addView(starView);
  }

  /**
   * The click handler sets fromType 7 and a source-based frame path on the bean just before
   * opening ContainerActivity, so the bean itself is changed on each tap.
   */
  private void bindStarView(View parent, CommonBean star) {
    parent.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        star.fromType = 7;
        star.framePath = SourceUtil.getSearchSourceName(sourceId);
        ContainerActivity.open(activity, star);
      }
    });
    TextView v = parent.findViewById(R.id.iv_title);
    v.setText(star.title);
    ImageView iv = parent.findViewById(R.id.iv_cover);
    ImageDisplayManager.getInstance().displayDefault(iv, star.image);
  }

  /**
   * Records the keyword and "video" as the search tag and source in SearchFragment before opening
   * the video by id with source 7.
   */
  private void playItem(int id, CommonBean bean) {
    String tag = SourceUtil.getSearchSourceName(sourceId);
    SearchFragment.setSearchTag(keyword);
    SearchFragment.setSearchSource("video");
    PlayerLocator.getPlayer().openVideo(activity, id, bean, tag, 7);
  }

  /**
   * Builds a bean with resourceId -1 from the trimmed keyword. It is passed to playList as the
   * list's owner, carrying the source and frame path.
   */
  private CommonBean createKeywordBean(String keyword) {
    String name = keyword.trim();
    CommonBean bean = new CommonBean();
    bean.resourceId = -1;
    bean.sourceId = sourceId;
    bean.title = name;
    bean.searchKey = name;
    bean.framePath = SourceUtil.getSearchSourceName(sourceId);
    bean.fromType = 7;
    return bean;
  }

  /**
   * Saves the layout position on the bean, then numbers the row by subtracting the entity's
   * getPosition offset from it.
   */
  private void bindAudioItem(BaseViewHolder helper, SearchContentEntity item) {
    CommonBean detailBean = item.getBean();
    helper.addOnClickListener(R.id.v_container);
    detailBean.position = helper.getLayoutPosition();
    int realIdx = detailBean.position - item.getPosition();
    // 如果大于5该位置出现其他条目
    if (realIdx > 5 && getItem(item.getPosition() + 5 + 1).getItemType() == 31) {
      realIdx -= 1;
    }
    helper.setText(R.id.item_index,
        String.format(Locale.getDefault(), "%d", realIdx));

    helper.setText(R.id.item_title, detailBean.title);
    ImageView playingImg = helper.getView(R.id.icon_playing);
    AnimationDrawable playAnim = null;
    if (playingImg.getDrawable() instanceof AnimationDrawable) {
      playAnim = (AnimationDrawable) playingImg.getDrawable();
    }
    // A row counts as playing only while the player is playing and its resourceId matches. It then
    // shows the animation instead of the index and uses the highlight colour. The flag is also
    // written to the bean.
    if (PlayListManager.mPlaying && PlayListManager.isPlayingId(detailBean.resourceId)) {
      playingImg.setVisibility(View.VISIBLE);
      helper.setVisible(R.id.item_index, false);
      helper.setTextColor(R.id.item_title, highlightColor);
      if (playAnim != null) {
        playAnim.start();
      }
      detailBean.playing = true;
    } else {
      detailBean.playing = false;
      helper.setVisible(R.id.icon_playing, false);
      helper.setVisible(R.id.item_index, true);
      helper.setTextColor(R.id.item_title, normalColor);
      if (playAnim != null) {
        playAnim.stop();
      }
    }
    // The share icon shows only when sharing is switched on in AppConfig.
    helper.setGone(R.id.iv_share, AppConfig.IS_SHARE_OPEN);
    helper.addOnClickListener(R.id.iv_share);
    // Falls back to the label "童谣乐园" when the artist is empty.
    if (StringUtils.isEmpty(detailBean.artist)) {
      helper.setText(R.id.item_subtitle, "童谣乐园");
    } else {
      helper.setText(R.id.item_subtitle, detailBean.artist);
    }
    helper.setGone(R.id.item_vip_mark, detailBean.vip);
    helper.setText(R.id.tv_item_playcnt, FormatUtils.formatCount(detailBean.playCount));

    // A finished or started download hides the button and shows "完成" or the percent. Otherwise the
    // button returns with its download icon and is clickable.
    int dlState = detailBean.state;
    if (dlState == 1 || detailBean.percent > 0) {
      helper.setGone(R.id.download_btn, false);
      helper.setVisible(R.id.item_dl_progress, true);
      if (dlState == 1) {
        helper.setText(R.id.item_dl_progress, "完成");
      } else {
        helper.setText(R.id.item_dl_progress, detailBean.percent + "%");
      }
    } else {
      DuoImageView imv = helper.getView(R.id.download_btn);
      imv.setStatusImage("icon_download");
      helper.setVisible(R.id.download_btn, true);
      helper.addOnClickListener(R.id.download_btn);
      helper.setVisible(R.id.item_dl_progress, false);
    }
  }

  /**
   * Used for types 12 and 14, three to a row. It pads by column with the same remainder scheme as
   * bindVerticalItem, but with no top padding. Instead the cover gets a 13 dp top margin.
   */
  private void bindAudioRecItem(BaseViewHolder helper, SearchContentEntity item) {
    CommonBean bean = item.getBean();
    helper.setText(R.id.item_title, bean.title);
    ImageView ivCover = helper.getView(R.id.iv_cover);
    ImageDisplayManager.getInstance()
        .display(ivCover, bean.image,
            ImageDisplayManager.createOptions(R.drawable.ic_audio_rec_default, 5));

    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) ivCover
        .getLayoutParams();
    layoutParams.topMargin = DensityUtil.dip2px(13);

    int pos = helper.getLayoutPosition();
    int headerCount = item.getPosition();
    int del = (pos - headerCount) % 3;
    if (del == 1) {
      helper.itemView.setPadding(DensityUtil.dip2px(15), DensityUtil.dip2px(0), DensityUtil.dip2px(1),
          DensityUtil.dip2px(0));
    } else if (del == 2) {
      helper.itemView.setPadding(DensityUtil.dip2px(8), DensityUtil.dip2px(0), DensityUtil.dip2px(8),
          DensityUtil.dip2px(0));
    } else {
      helper.itemView.setPadding(DensityUtil.dip2px(1), DensityUtil.dip2px(0), DensityUtil.dip2px(15),
          DensityUtil.dip2px(0));
    }
    ConstraintLayout.LayoutParams tvLayoutParams = (ConstraintLayout.LayoutParams) helper
        .getView(R.id.item_title).getLayoutParams();
    // A bias of 0 pins the title to the start of its constraints.
    tvLayoutParams.horizontalBias = 0f;
    TextView tvPlayCount = helper.getView(R.id.tv_play_count);
    tvPlayCount.setText(FormatUtils.formatCount(bean.playCount));
    tvPlayCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_audio_play_count, 0, 0, 0);
    tvPlayCount.setCompoundDrawablePadding(DensityUtil.dip2px(2));
    helper.addOnClickListener(R.id.v_container);
    TagView tv = helper.getView(R.id.v_tag);
    TagBinder.applyTags(tv, bean.tags, bean);
  }

  private void bindPlayCountItem(BaseViewHolder helper, SearchContentEntity item) {
    CommonBean detailBean = item.getBean();
    helper.setText(R.id.tv_title, detailBean.title);
    TextView tvDes = helper.getView(R.id.tv_des);
    helper.setText(R.id.tv_des, FormatUtils.formatCount(detailBean.playCount));
    tvDes.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_play_count, 0, 0, 0);
    tvDes.setCompoundDrawablePadding(DensityUtil.dip2px(2));
    ImageDisplayManager.getInstance()
        .display((ImageView) helper.getView(R.id.iv_cover), detailBean.image,
            ImageDisplayManager.createOptions(R.drawable.default_story, 5));
    helper.addOnClickListener(R.id.v_container);
  }

  /**
   * Type 4 binds like the study rows, then puts a fixed drawable into the cover.
   */
  private void bindRecAudioItem(BaseViewHolder helper, SearchContentEntity item) {
    bindCommonItem(helper, item);
    helper.setImageResource(R.id.iv_cover, R.drawable.ic_search_rec_audio);
  }

  /**
   * Shared by types 2, 3 and 4. It saves the layout position on the bean, and tv_open is
   * registered as a click target on every bind.
   */
  private void bindCommonItem(BaseViewHolder helper, SearchContentEntity item) {
    CommonBean detailBean = item.getBean();
    detailBean.position = helper.getLayoutPosition();
    helper.setText(R.id.tv_title, detailBean.title);
    ImageView ivCover = helper.getView(R.id.iv_cover);
    ImageDisplayManager.getInstance()
        .display(ivCover, detailBean.image,
            ImageDisplayManager.createOptions(R.drawable.default_story, 5));
    TextView tvDes = helper.getView(R.id.tv_des);
    helper.setText(R.id.tv_des, FormatUtils.formatCount(detailBean.playCount));
    tvDes.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_play_count, 0, 0, 0);
    tvDes.setCompoundDrawablePadding(DensityUtil.dip2px(2));
    helper.addOnClickListener(R.id.tv_open);
    // tv_down becomes a click target only when the download has neither finished (state 1) nor
    // started (percent above 0).
    if (detailBean.state == 1 || detailBean.percent > 0) {
      if (detailBean.state == 1) {
        helper.setText(R.id.tv_down, "完成");
      } else {
        helper.setText(R.id.tv_down, detailBean.percent + "%");
      }
    } else {
      helper.addOnClickListener(R.id.tv_down);
    }
  }

  /**
   * Shows the first star on the left and up to three more on the right. Extra stars are not shown.
   */
  private void bindStarList(BaseViewHolder helper, SearchContentEntity item) {
    List<CommonBean> list = item.getBeans();
    if (CollectionUtil.isEmpty(list)) {
      helper.setGone(R.id.v_container, false);
      return;
    } else {
      helper.setVisible(R.id.v_container, true);
    }
    LinearLayout rightContainer = helper.getView(R.id.v_star_right);
    FrameLayout leftContainer = helper.getView(R.id.v_star_left);
    // The left cell is inflated once and reused on later binds.
    if (leftContainer.getChildCount() == 0) {
      addStarItem(leftContainer);
    }
    CommonBean leftStar = list.get(0);
    bindStarView(leftContainer, leftStar);
    if (list.size() == 1) {
      rightContainer.removeAllViews();
      helper.setGone(R.id.v_star_right, false);
      return;
    } else {
      helper.setVisible(R.id.v_star_right, true);
    }
    // 右侧要展示多少个
    int rightItemCnt = Math.min(list.size() - 1, 3);
    // Reuses the child views already present: it inflates only the missing ones and removes extras
    // from the end, so child i - 1 always matches star i.
    if (rightContainer.getChildCount() < rightItemCnt) {
      int cnt = rightContainer.getChildCount();
      while (cnt < rightItemCnt) {
        addStarItem(rightContainer);
        cnt++;
      }
    } else if (rightContainer.getChildCount() > rightItemCnt) {
      for (int i = rightContainer.getChildCount() - 1; i >= rightItemCnt; i--) {
        rightContainer.removeViewAt(i);
      }
    }
    for (int i = 1; i <= rightItemCnt; i++) {
      CommonBean rightStar = list.get(i);
      bindStarView(rightContainer.getChildAt(i - 1), rightStar);
    }
  }


  /**
   * Type 2 rows show the "打开" label and the study tag.
   */
  private void bindOpenStudyItem(BaseViewHolder helper, SearchContentEntity item) {
    bindCommonItem(helper, item);
    helper.setText(R.id.tv_open, "打开");
    helper.setGone(R.id.iv_study_tag, true);
  }

  /**
   * Type 3 rows hide the study tag.
   */
  private void bindPlainStudyItem(BaseViewHolder helper, SearchContentEntity item) {
    bindCommonItem(helper, item);
    helper.setGone(R.id.iv_study_tag, false);
  }

  /**
   * Payload refresh for type 16 rows. The adapter position is stored as the download button's tag.
   * Rows with a matching resType show the download area, with progress text once the download has
   * started or finished and the button otherwise. Other rows hide the whole area.
   */
  private void updateDownloadButton(SearchContentEntity item, int position, BaseViewHolder helper) {
    CommonBean detailBean = item.getBean();
    if (detailBean.resType == VideoSource.Melnodex) {
      helper.setVisible(R.id.v_download, true);
      helper.setTag(R.id.download_btn, position);
      helper.addOnClickListener(R.id.download_btn);
      int dlState = detailBean.state;
      if (dlState == 1 || detailBean.percent > 0) {
        helper.setVisible(R.id.item_dl_progress, true);
        if (dlState == 1) {
          helper.setVisible(R.id.download_btn, false);
          helper.setText(R.id.item_dl_progress, "完成");
        } else {
          helper.setVisible(R.id.download_btn, false);
          helper.setText(R.id.item_dl_progress, detailBean.percent + "%");
        }
      } else {
        helper.setVisible(R.id.download_btn, true);
        helper.setVisible(R.id.item_dl_progress, false);
        helper.setImageResource(R.id.download_btn,
            R.drawable.icon_download_dvideo_selector);
      }
    } else {
      helper.setVisible(R.id.download_btn, false);
      helper.setVisible(R.id.item_dl_progress, false);
      helper.setVisible(R.id.v_download, false);
    }
  }

  /**
   * Call this before rows bind, because click handlers and load-more requests read these fields
   * when they run. It does not reset pageIndex.
   */
  public void setSearchContext(String keyword, int sourceId) {
    this.keyword = keyword;
    this.sourceId = sourceId;
  }


  /**
   * Types with no case here, such as 42, show their layout with no data bound to it.
   */
  @Override
  protected void convert(@NonNull BaseViewHolder helper, SearchContentEntity item) {
    switch (item.getItemType()) {
      case 1:
        bindStarList(helper, item);
        break;
      case 2:
        bindOpenStudyItem(helper, item);
        break;
      case 3:
        bindPlainStudyItem(helper, item);
        break;
      case 4:
        bindRecAudioItem(helper, item);
        break;
      case 18:
        bindCollectionItem(helper, item);
        break;
      case 21:
        bindSectionTitle(helper, item);
        break;
      case 31:
        bindSearchTips(helper, item);
        break;
      case 41:
        bindHotVideo(helper, item);
        break;
      case 11:
        bindVerticalItem(helper, item);
        break;
      case 12:
        bindAudioRecItem(helper, item);
        break;
      case 13:
        bindStudyItem(helper, item);
        break;
      case 14:
        bindAudioRecItem(helper, item);
        break;
      case 15:
        bindVideoList(helper, item);
        break;
      case 16:
        bindAudioItem(helper, item);
        break;
      default:
        break;
    }
  }

  /**
   * The span lookup is installed only when the RecyclerView already has a GridLayoutManager.
   */
  @Override
  public void onAttachedToRecyclerView(RecyclerView recyclerView) {
    super.onAttachedToRecyclerView(recyclerView);
    RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
    if (manager instanceof GridLayoutManager) {
      GridLayoutManager layoutManager = (GridLayoutManager) manager;
      layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
        @Override
        public int getSpanSize(int position) {
          // 这些类型每行显示3列
          if (getItemViewType(position) == 11
              || getItemViewType(position) == 12
              || getItemViewType(position) == 14) {
            return 2;
          } else if (getItemViewType(position) == 41) {
            return 3;
          } else {
            return 6;
          }
        }
      });
    }
  }

  @Override
  public void onBindViewHolder(@NonNull BaseViewHolder holder, int position,
      @NonNull List<Object> payloads) {
    // With no payloads, the normal full bind runs through convert.
    if (payloads.isEmpty()) {
      onBindViewHolder(holder, position);
    } else {
      // Only the first payload is read, and it must be an Integer. Payloads other than
      // PAYLOAD_PROGRESS do nothing.
      int msg = (Integer) payloads.get(0);
      int itemViewType = holder.getItemViewType();
      switch (msg) {
        case PAYLOAD_PROGRESS:
          // 只更新进度
          if (itemViewType == 16) {
            // Type 16 refreshes its progress text and button, while types 4, 2 and 3 refresh only
            // their tv_down text.
            updateDownloadButton(getItem(position), position, holder);
          } else if (itemViewType == 4
              || itemViewType == 2
              || itemViewType == 3) {
            updateDownloadText(getItem(position), position, holder);
          }
          break;
      }
    }
  }
}
