/*
 * Builds and drives a search start page inside a host view: a six-column grid of hot video items
 * whose header holds history chips, hot keyword chips and audio recommendation chips. init must
 * run first, because it stores the activity and listener, creates the grid adapter and inflates
 * the header. There initHistory creates the history adapter and loads the saved keywords, and
 * parseHotkeys, refreshHotkeys and addHistory all rely on those views. Taps on history or hot
 * keyword chips go to the SearchClickListener, while taps on grid items and audio chips open
 * screens directly. History is kept both in memory and in Prefs as one pipe-joined string, newest
 * first.
 */
package com.melnodex.child.story.ui.frg;

import android.app.Activity;
import android.support.constraint.Group;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.melnodex.child.story.App;
import com.melnodex.child.story.R;
import com.melnodex.child.story.cache2.ContentManager;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.FilterableList;
import com.melnodex.child.story.data.mgr.DataManager;
import com.melnodex.child.story.data.parser2.CommonBeanParser;
import com.melnodex.child.story.data.parser2.PagedListParser;
import com.melnodex.child.story.gson.GsonHelper;
import com.melnodex.child.story.ui.activity.ContainerActivity;
import com.melnodex.child.story.ui.adapter.AdapterIds.OnItemClickListener;
import com.melnodex.child.story.ui.adapter.search.SearchFlexAdapter;
import com.melnodex.child.story.ui.adapter.search.SearchHotkeyAdapter;
import com.melnodex.child.story.ui.adapter.search.SearchItem;
import com.melnodex.child.story.ui.util.ConfirmDialog2;
import com.melnodex.child.story.ui.util.ScreenUtil;
import com.melnodex.child.story.ui.util.imageloader.ImageDisplayManager;
import com.melnodex.child.story.ui.view.CustomFlowLayout;
import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.melnodex.base.utils.CollectionUtil;
import lib.common.base.util.Prefs;
import lib.common.core.callback.Callback;
import lib.common.core.utils.JsonUtil;
import com.melnodex.base.utils.StringUtils;
import com.melnodex.child.story.util.AppConstants;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;

public class SearchFragment {
    private static final String TAG = "p";
    public static final String SEARCH_POS_VIDEO = "video";
    public static final String SEARCH_POS_AUDIO = "audio";
    public static final String SEARCH_POS_STUDY = "study";
    public static final String SEARCH_POS_BOOK = "book";
    public static final String SEARCH_POS_VIDEO_HEADER = "video_header";
    public static final String SEARCH_POS_VIDEO_COLL = "video_coll";
    public static final String SEARCH_POS_VIDEO_COLL_MORE = "video_coll_more";
    public static final String SEARCH_POS_VIDEO_VIP = "video_vip";
    public static final String SEARCH_POS_BOOK_MORE = "book_more";
    public static final String SEARCH_POS_VIDEO_EMPTY_REC = "video_coll_empty_rec";
    public static final String SEARCH_POS_AUDIO_HEADER = "audio_header";
    public static final String SEARCH_POS_AUDIO_COLL = "audio_coll";
    public static final String SEARCH_POS_AUDIO_COLL_MORE = "audio_coll_more";
    public static final String SEARCH_POS_AUDIO_VIP = "audio_vip";

    /**
     * Prefs key for the saved history, stored as keywords joined by "|", most recent first.
     */
    private static String historyKey = "key_history_keyword";
    private ArrayList<SearchItem> hotkeyItems = new ArrayList<>();
    private RecyclerView recyclerView;
    private SearchHotkeyAdapter hotkeyAdapter;
    private CustomFlowLayout hotFlowLayout,audioFlowLayout;
    /**
     * In-memory history, newest first, capped at 8 by addHistory and mirrored to Prefs.
     */
    private FilterableList<String> historyKeywords = new FilterableList<>();

    private SearchFlexAdapter historyAdapter;
    private Activity activity;
    private SearchClickListener listener;
    private Group hisGroup;
    /**
     * Static, so one value is shared by all instances and read by encodeSearchTag and
     * getSearchSource.
     */
    private static String searchTag;
    private static String searchSource;

    /**
     * Empties the list, the adapter and the stored string. The group visibility is not updated
     * here, so the confirm handler calls updateHistoryVisibility next.
     */
    private void clearHistory(){
        historyKeywords.clear();
        historyAdapter.notifyDataSetChanged();
        Prefs.remove(historyKey);
    }

    /**
     * Returns "" unless pos passes isSearchPos and a tag is set; otherwise the tag is URL-encoded
     * as UTF-8, so a tag "a b" becomes "a+b".
     */
    public static String encodeSearchTag(String pos){
        if(!isSearchPos(pos)){
            return "";
        }
        if(TextUtils.isEmpty(searchTag)){
            return "";
        }
        String nesTag = searchTag;
        try {
            return URLEncoder.encode(nesTag, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getSearchSource(String pos){
        // Returns searchSource as stored, which is null until setSearchSource is called.
        return isSearchPos(pos) ? searchSource : "";
    }

    private void addHotHeader(){
        View headerView = LayoutInflater.from(activity).inflate(R.layout.item_search_hot_header, null);
        // initHistory runs first because it creates historyAdapter and hisGroup from this header
        // view.
        initHistory(headerView);
        hotFlowLayout = headerView.findViewById(R.id.v_cus_flow_layout);
        audioFlowLayout = headerView.findViewById(R.id.v_cus_flow_layout_audio);
        // Adding the header to the grid adapter makes history, hot keywords and audio chips scroll
        // as the first row of the grid.
        hotkeyAdapter.addHeaderView(headerView);
    }

    private static boolean isSearchPos(String pos){
        // A pos must contain "search" and neither "audio" nor "video"; for example "search"
        // passes, while "search_hotkeyaudio" fails.
        return !TextUtils.isEmpty(pos) && pos.contains("search") && !pos.contains("audio") && !pos.contains("video");
    }

    private void initHistory(View hisView){
        hisGroup = hisView.findViewById(R.id.group_his);
        hisView.findViewById(R.id.iv_his_del).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing needs a confirm tap; cancel does nothing.
                ConfirmDialog2.showConfirmFullscreen(activity,activity.getResources().getString(R.string.search_his_del),activity.getResources().getString(R.string.search_his_del_cancel),
                        activity.getResources().getString(R.string.search_his_del_confirm), false, new ConfirmDialog2.ConfirmListener() {
                            @Override
                            public void onCancel() {
                            }

                            @Override
                            public void onConfirm() {
                                clearHistory();
                                updateHistoryVisibility();
                            }
                        });
            }
        });
        RecyclerView rvHis = hisView.findViewById(R.id.rv_his);
        // Wrapping, left-aligned flex layout so history chips flow across lines like tags.
        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(activity);
        layoutManager.setJustifyContent(JustifyContent.FLEX_START);
        layoutManager.setAlignItems(AlignItems.CENTER);
        layoutManager.setFlexWrap(FlexWrap.WRAP);
        rvHis.setLayoutManager(layoutManager);
        historyAdapter = new SearchFlexAdapter(activity);
        rvHis.setAdapter(historyAdapter);
        // Loading comes before appendAll below, which copies the loaded keywords into the adapter.
        loadHistory();

        historyAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                String keyword = historyAdapter.getItem(position);
                if(listener != null){
                    // The listener receives 31 for a history tap and 29 for a hot keyword tap.
                    listener.onKeywordClick(keyword,31,view);
                }
            }
        });
        historyAdapter.appendAll(historyKeywords);
        updateHistoryVisibility();
    }

    private void loadHistory(){
        // An empty or missing value leaves the list as it is.
        String history = Prefs.getString(historyKey, "");
        if (!StringUtils.isEmpty(history)) {
            // The bar is escaped because split takes a regex; "z|a" gives ["z", "a"].
            final String[] sh = history.split("\\|");
            for (String s : sh) {
                historyKeywords.add(s);
            }
        }
    }

    public interface SearchClickListener{
        void onKeywordClick(String keyword,int type,View itemView);
    }

    public static void setSearchSource(String src){
        searchSource = src;
    }

    public static void setSearchTag(String tag){
        searchTag = tag;
    }

    /**
     * Adds one chip per distinct title to the audio flow layout, skipping later beans whose title
     * has already been seen.
     */
    private void fillAudioRecommend(FilterableList<CommonBean> items){
        HashSet<String> nameSet = new HashSet<>();
        // Each chip may use at most half of the screen width minus the side paddings; for example
        // 1080 px with 30 px on each side gives 1020, so 510 px.
        int screenWidth = ScreenUtil.getScreenWidth(App.getContext()) - (int)App.getContext().getResources().getDimension(R.dimen.search_rec_padding_left)
                - (int)App.getContext().getResources().getDimension(R.dimen.search_rec_padding_right);
        audioFlowLayout.setItemMaxWidth((int) (screenWidth * 0.5));
        for (final CommonBean item:items){
            if(nameSet.contains(item.title)){
                continue;
            }
            nameSet.add(item.title);
            ViewGroup root = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.item_flex_search_audio,null);
            TextView tv = root.findViewById(R.id.tv);
            ImageView img = root.findViewById(R.id.iv_cover);
            tv.setText(item.title);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // These fields are set on the bean itself just before the audio list screen
                    // opens.
                    item.framePath = "search_hotkeyaudio";
                    item.rootId = 7;
                    ContainerActivity.startAudioBookList(activity,item,0);
                }
            });
            // A null or empty extraTagTwo hides the cover image (the list parser does not set it).
            if(StringUtils.isEmpty(item.extraTagTwo)){
                img.setVisibility(View.GONE);
            }else{
                img.setVisibility(View.VISIBLE);
                ImageDisplayManager.getInstance().displayDefault(img,item.extraTagTwo);
            }
            audioFlowLayout.addView(root);
        }
    }

    private void updateHistoryVisibility() {
        // The history group shows only when at least one keyword is present.
        if (historyKeywords != null && historyKeywords.size() > 0) {
            hisGroup.setVisibility(View.VISIBLE);
        } else {
            hisGroup.setVisibility(View.GONE);
        }
    }

    /**
     * Each string becomes one chip in the hot flow layout, with no de-duplication. Chips are
     * appended, so a second call adds to the existing ones.
     */
    private void fillHotkeys(ArrayList<String> hotkeys){
        for (String key:hotkeys){
            ViewGroup root = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.item_flex_search,null);
            TextView tv = root.findViewById(R.id.tv);
            tv.setText(key);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The keyword is read back from the chip's text rather than from the loop
                    // variable.
                    String keyword = tv.getText().toString();
                    if(listener != null){
                        listener.onKeywordClick(keyword,29,v);
                    }
                }
            });
            hotFlowLayout.addView(root);
        }
    }

    /**
     * Returns 4 when the JSON has no "hotkey" field, 3 when it parses to null, and 2 once the grid
     * and chips are filled. Must run after init, because it uses the adapter and flow layouts.
     */
    public int parseHotkeys(JSONObject json){
        if(!json.has("hotkey")){
            return 4;
        }
        ArrayList<String> hotkeys = new ArrayList<>();
        try {
            Gson gson = GsonHelper.getGson();
            Type type = new TypeToken<List<String>>(){}.getType();
            // If getString or Gson throws, the catch keeps the empty list, so the method goes on
            // with no hot keywords instead of returning 3.
            hotkeys = gson.fromJson(json.getString("hotkey"),type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(hotkeys == null){
            return 3;
        }
        // The CDN host, or "" when absent, is the base URL the bean parser uses for the audio and
        // video entries.
        final String cdnHost = JsonUtil.getString(json, "cdnhost", "");

        FilterableList<CommonBean> audios = new PagedListParser<CommonBean>().parsePage(json, "audio", CommonBeanParser.forBaseUrl(cdnHost),
                null, new Callback<CommonBean>() {
                    @Override
                    public CommonBean call(CommonBean bean, Object o) {
                        // Every parsed audio and video bean gets its local state applied before
                        // use.
                        DataManager.getInstance().applyLocalState(bean);
                        return bean;
                    }
                });
        FilterableList<CommonBean> videos = new PagedListParser<CommonBean>().parsePage(json, "video", CommonBeanParser.forBaseUrl(cdnHost),
                null, new Callback<CommonBean>() {
                    @Override
                    public CommonBean call(CommonBean bean, Object o) {
                        DataManager.getInstance().applyLocalState(bean);
                        return bean;
                    }
                });
        if(videos != null && videos.size() > 0){
            // A heading row comes first, then one row per video; with no videos nothing is added.
            hotkeyItems.add(SearchItem.ofTitle("大家都在看"));
            for (CommonBean bean:videos){
                hotkeyItems.add(SearchItem.ofVideo(bean));
            }
        }
        // Banned entries are removed and the grid refreshed before the chip rows are built.
        refreshHotkeys();
        fillHotkeys(hotkeys);
        if(audios != null && audios.size() > 0){
            fillAudioRecommend(audios);
        }
        return 2;
    }

    public void refreshHotkeys() {
        // An empty list returns before touching the adapter.
        if(CollectionUtil.isEmpty(hotkeyItems)){
            return;
        }
        HashSet<Integer> bans = ContentManager.getInstance().getBanDataHelper().getBannedIds();
        if(!bans.isEmpty()){
            for (int i = 0;i < hotkeyItems.size();i++){
                SearchItem bean = hotkeyItems.get(i);
                if(bean.getBean() != null && bans.contains(bean.getBean().resourceId)){
                    // Stepping i back after a removal keeps the next item from being skipped. For
                    // [heading, A, B] with A and B banned: i=1 removes A, i goes to 0 and then 1,
                    // and B is removed next. Heading rows have no bean and are kept.
                    hotkeyItems.remove(i);
                    i--;
                }
            }
        }
        hotkeyAdapter.notifyDataSetChanged();
    }

    public void init(ViewGroup parent,Activity activity,SearchClickListener listener){
        this.activity = activity;
        this.listener = listener;
        recyclerView = parent.findViewById(R.id.rv);
        hotkeyAdapter = new SearchHotkeyAdapter(hotkeyItems);
        hotkeyAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Only the audio list and video list methods open a screen; any other method falls
                // through the switch and nothing happens.
                CommonBean bean = ((SearchItem) adapter.getItem(position)).getBean();
                switch (bean.method){
                    case AppConstants.METHOD_AUDIO_LIST:
                        bean.framePath = "search_hotkeyaudio";
                        bean.rootId = 7;
                        ContainerActivity.startAudioBookList(SearchFragment.this.activity,bean,0);
                        break;
                    case AppConstants.METHOD_VEDIO_LIST:
                        bean.framePath = "search_hotkeyvideo";
                        bean.rootId = 7;
                        ContainerActivity.startCartoon(SearchFragment.this.activity,bean);
                        break;
                }
            }
        });
        // Six-column grid for the hot item rows.
        recyclerView.setLayoutManager(new GridLayoutManager(activity,6));
        recyclerView.setAdapter(hotkeyAdapter);
        addHotHeader();
    }

    /**
     * Moves the keyword to the front, trims the list to 8, then rewrites the stored string. With
     * [a..h] full, adding "c" removes it and reinserts it at index 0, leaving 8 entries; adding
     * "z" makes 9, and index 8 ("h") is dropped.
     */
    public void addHistory(String key){
        historyKeywords.remove(key);
        // Removing first means a repeated search produces no duplicate, only a move to the front.
        historyKeywords.add(0,key);
        if (historyKeywords.size() > 8){
            historyKeywords.remove(8);
        }
        historyAdapter.setData(historyKeywords);
        String s ="";
        // Joins with "|" between entries and none after the last, so ["z","a"] is stored as "z|a",
        // which loadHistory splits back.
        for(int i=0;i<historyKeywords.size();i++){
            if(i != historyKeywords.size()-1){
                s+=historyKeywords.get(i)+"|";
            }else{
                s+=historyKeywords.get(i);
            }
        }
        Prefs.putString(historyKey,s);
        updateHistoryVisibility();
    }
}
