/*
 * Lists the videos of one collection page by page in a three-column grid and lets the user queue
 * single videos or all loaded ones for download, pick a download quality, or jump to download
 * management. Pages come from the network: each load parses the list, marks each video with its
 * cached download state, then replaces or appends to the adapter and advances the page counter.
 * Reaching the end of the grid while idle fetches the next page, guarded by the loading and
 * hasMore flags. The dialog registers with the event bus when built and unregisters in dismiss,
 * posting a visibility event at each end, and reloads from page 0 after a payment succeeds.
 */
package com.melnodex.child.story.download.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.event.AccountEvents;
import com.melnodex.child.story.event.ShareEvent;
import com.melnodex.child.story.event.VisibilityEvent;
import com.melnodex.child.story.access.AccessHelper;
import com.melnodex.child.story.api.BabyApi;
import com.melnodex.child.story.api.RequestCallbacks;
import com.melnodex.child.story.api.RequestFactory;
import com.melnodex.child.story.api.RequestParams;
import com.melnodex.child.story.cache2.ContentManager;
import com.melnodex.child.story.base.http.ApiError;
import com.melnodex.child.story.logs.DownloadStats;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.FilterableList;
import com.melnodex.child.story.data.VideoQuality;
import com.melnodex.child.story.data.VideoSource;
import com.melnodex.child.story.data.VideoUtils;
import com.melnodex.child.story.data.manager.CacheKeyHelper;
import com.melnodex.child.story.data.parser2.CommonBeanParser;
import com.melnodex.child.story.data.parser2.JsonArrayParser;
import com.melnodex.child.story.media.player.PlayerLocator;
import com.melnodex.child.story.ui.activity.DownloadMgtActivity;
import com.melnodex.child.story.ui.adapter.BaseRecyclerAdapter;
import com.melnodex.child.story.ui.util.QualityWnd;
import com.melnodex.child.story.ui.util.ShortcutInitializer;
import com.melnodex.child.story.ui.util.UiUtils;

import com.melnodex.base.utils.ToastUtils;
import lib.common.core.callback.Callback;
import lib.common.core.utils.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class DownloadVideoDialog extends Dialog implements View.OnClickListener {
    /**
     * Appended in place of the server's second page when that page comes back empty.
     */
    private FilterableList<CommonBean> fallbackList;
    private RecyclerView recyclerView;
    private DownloadVideoAdapter adapter;
    private GridLayoutManager layoutManager;
    private CommonBean currentBean;
    private ImageView resolutionIcon;
    private TextView resolutionText;
    private View resolutionView;
    /**
     * Zero-based page to request next; incremented after every load, so a value of 1 while
     * handling a response means the second page just arrived.
     */
    private int pageIndex = 0;
    private final int pageSize = 30;
    private Activity activity;
    /**
     * True until the first response is handled, so the resolution label is filled once from the
     * first loaded item.
     */
    private boolean firstLoad = true;
    /**
     * Set from the parsed page, or forced false once the fallback list is used; stops further
     * paging on scroll.
     */
    public boolean hasMore = true;
    /**
     * True from the moment a request is sent until its result or error arrives, so scrolling
     * cannot start a second request for the same page.
     */
    private boolean loading = false;
    /**
     * Quality value chosen in the quality window, or -1 when nothing is pending; it is only saved
     * as the download quality when a later page load finds the first item supports it.
     */
    private int selectedQuality = -1;

    public DownloadVideoDialog(Activity activity, FilterableList<CommonBean> fallbackList, CommonBean currentBean) {
        this(activity,fallbackList,currentBean,R.style.DialogRight);
    }

    /**
     * Builds the window before storing fields because setupWindow, which subclasses override,
     * inflates the content view and sizes the window; the first page request is also started here,
     * before the dialog is shown.
     */
    public DownloadVideoDialog(Activity activity, FilterableList<CommonBean> fallbackList, CommonBean currentBean,int theme) {
        super(activity,theme);
        setCanceledOnTouchOutside(true);
        setupWindow(activity);
        Window window = getWindow();
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        View decorView = window.getDecorView();

        // The system can bring the navigation or status bar back, so each visibility change
        // re-applies hiding flags: sticky immersive mode on KitKat and newer, low-profile mode on
        // older releases.
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                int uiSetting=0;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                    uiSetting = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                            | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                }else{
                    uiSetting = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LOW_PROFILE;
                }
                getWindow().getDecorView().setSystemUiVisibility(uiSetting);
            }
        });
        this.fallbackList = fallbackList;
        this.currentBean = currentBean;


        // The request is asynchronous, and the adapter it fills is created in initViews when the
        // dialog is first created.
        requestList();
        this.activity = activity;
        // Announces the dialog as shown; dismiss posts the matching 102 event.
        EventBus.getDefault().post(new VisibilityEvent(101));
        // Paired with the unregister in dismiss; a dialog closed another way stays registered.
        EventBus.getDefault().register(this);
        UiUtils.applyImmersiveFlags(window);
        UiUtils.applyCutoutMode(window);
    }

    /**
     * Adds the fullscreen window flag only on KitKat and newer, leaving older devices to the
     * constructor's system UI flags.
     */
    private void hideStatusBar(){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams
                .FLAG_FULLSCREEN);
    }

    /**
     * Default placement is a full-height panel on the right edge, with its width taken from a
     * dimension resource; it runs during construction, so overrides must not use subclass fields.
     */
    protected void setupWindow(Activity activity) {
        setContentView(LayoutInflater.from(getContext()).inflate(R.layout.dialog_download_video, null));
        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.gravity = Gravity.RIGHT;
        int width = (int) activity.getResources().getDimension(R.dimen.download_dialog_width);
        wl.width = width;
        wl.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(wl);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        EventBus.getDefault().post(new VisibilityEvent(102));
        // Unregistering last lets the hidden event go out while the dialog is still a subscriber.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.tv_all:
                addAllToDownload();
                break;
            case R.id.tv_go_download:
                DownloadMgtActivity.start(activity);
                dismiss();
                // The host activity is finished as well, so the download management screen
                // replaces it instead of sitting on top of it.
                activity.finish();
                break;
            case R.id.v_resolution:
                // The quality choices come from whatever the player is currently playing, and the
                // button does nothing when nothing is loaded in the player.
                CommonBean vb = PlayerLocator.getPlayer().getCurrent();
                if (vb != null) {
                    // A missing collection bean is passed to the quality window as id 0.
                    int bookId = currentBean == null ? 0 : currentBean.resourceId;
                    QualityWnd.show(activity, 2, vb.videoList, new QualityWnd.DownloadCallback() {
                        @Override
                        public void onQualityChanged(boolean fromLoc, VideoQuality quality) {
                            selectedQuality = quality.getValue();
                        }

                        @Override
                        public void onQualityApplied() {
                            updateResolutionText();
                        }
                    }, resolutionView, 0, bookId);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideStatusBar();
        initViews();
    }

    private void initViews() {
        findViewById(R.id.tv_all).setOnClickListener(this);
        findViewById(R.id.tv_go_download).setOnClickListener(this);
        findViewById(R.id.iv_close).setOnClickListener(this);
        findViewById(R.id.v_resolution).setOnClickListener(this);

        resolutionIcon = findViewById(R.id.iv_resolution);
        resolutionText = findViewById(R.id.tv_resolution);
        resolutionView = findViewById(R.id.v_resolution);

        recyclerView = findViewById(R.id.rv);
        layoutManager = new GridLayoutManager(getContext(),3,RecyclerView.VERTICAL,false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new DownloadVideoAdapter(activity,currentBean);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int pos, View clickView) {
                final CommonBean b = adapter.getItem(pos);
                // Videos the user has no access to are rejected with a prompt and never reach the
                // download queue.
                if(!AccessHelper.checkAccessWithPrompt(b,activity,"video_play","您还没有购买该视频，无法下载")){
                    return ;
                }
                addToDownload(b, pos);
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Only checks once the grid has visible children, so an empty grid never
                    // triggers paging.
                    int count = layoutManager.getChildCount();
                    if (count > 0 && newState == RecyclerView.SCROLL_STATE_IDLE) {
                        int maxPos = layoutManager.getItemCount() - 1;
                        int lastVisPos = layoutManager.findLastCompletelyVisibleItemPosition();
                        // Fires when the last completely visible cell is the last item; with 30
                        // items loaded, maxPos is 29 and seeing cell 29 fully requests the next
                        // page.
                        if (lastVisPos >= maxPos && hasMore && !loading) {
                            requestList();
                        }
                    }
                }
            }
        });
    }

    private void addToDownload(CommonBean b, int pos) {
        if (b != null) {
            int cca = ContentManager.getInstance().getHisDataHelper().getStateByRid(b.resourceId);
            // Any state of 0 or more means a download record already exists, whether finished or
            // in progress, so the video is not queued twice.
            if (cca >= 0) {
                ToastUtils.show(activity.getResources().getString(
                        R.string.tip_cartoon_is_downloading));
                return;
            }

            // Only Melnodex-source videos are queued; other sources are ignored with no toast.
            if (b.resType == VideoSource.Melnodex) {
                CacheKeyHelper.getInstance().startDownload(activity, b, currentBean);
                DownloadStats.sendDloadLog(b.resourceId, currentBean.resourceId, currentBean.framePath, currentBean.rootId, currentBean.method);
                // Rebinds just this cell so its badge picks up the new download record.
                adapter.notifyItemChanged(pos);
                ToastUtils.show(activity.getResources().getString(
                        R.string.tip_add_download_success));
            }
        }
    }

    /**
     * Works only on the pages already loaded into the adapter, skipping videos that already have a
     * download state and those not from the Melnodex source, then queues the rest in one batch.
     */
    private void addAllToDownload() {
        List<CommonBean> list = adapter.getData();
        List<CommonBean> filteredLsit = new ArrayList<>();

        for (int i=0;i<list.size();i++){
            CommonBean b = list.get(i);
            int cca = ContentManager.getInstance().getHisDataHelper().getStateByRid(b.resourceId);
            if (cca >= 0 ||b.resType != VideoSource.Melnodex) {
                continue;
            }
            filteredLsit.add(b);
        }
        if (filteredLsit.size() == 0) {
            ToastUtils.show("都已在下载队列");
        } else {
            CacheKeyHelper.getInstance().addDownloads(activity, filteredLsit,currentBean);
            ToastUtils.show(activity.getResources().getString(
                    R.string.tip_add_download_success));
            // Every remaining item may have changed state, so the whole grid is rebound rather
            // than single cells.
            adapter.notifyDataSetChanged();
        }
    }

    private boolean isSpecialType(){
        int type = currentBean.resourceId;
        return type==29||type==27;
    }

    /**
     * Pages are requested 30 at a time for the current collection's resource id, starting from the
     * current pageIndex.
     */
    private RequestParams buildRequest() {
        return  BabyApi.listRequest(currentBean.resourceId,pageIndex,pageSize);
    }

    private void requestList(){
        RequestParams params = buildRequest();
        // Set before sending so the scroll listener sees a load in flight at once.
        loading = true;
        // A normal result and an empty result both go through onDataLoaded, so paging state and
        // pageIndex are updated either way; only an error skips it and leaves pageIndex unchanged
        // for a retry.
        RequestFactory.newJsonEntityRequest().execute(params, new RequestCallbacks.SimpleCallback<JSONObject>() {
            @Override
            public void onResult(JSONObject jsonObject) {
                onDataLoaded(jsonObject);
            }
        }, true, new RequestCallbacks.EmptyCallback<JSONObject>() {
            @Override
            public void onResult(JSONObject jsonObject) {
                onDataLoaded(jsonObject);
            }
        }, new RequestCallbacks.ErrorCallback() {
            @Override
            public void onError(ApiError apiError) {
                loading = false;
                ToastUtils.showWarning("请检查网络状态");
            }
        });
    }

    private void onDataLoaded(JSONObject data) {
        loading = false;
        // Image paths in the list are resolved against the response's cdnhost value, which
        // defaults to empty when absent.
        String baseUrl = JsonUtil.getString(data, "cdnhost", "");
        FilterableList<CommonBean> list  = (FilterableList
                <CommonBean>) new JsonArrayParser().parsePage(
                data, "list", CommonBeanParser.forBaseUrl(baseUrl),
                null, new Callback<CommonBean>() {
                    @Override
                    public CommonBean call(CommonBean input, Object ext) {
                        // Every parsed item is tagged with list mode 4 before it reaches the
                        // adapter.
                        input.listMode = 4;
                        return input;
                    }
                });
        // Copies the locally known download state onto each bean before display.
        if (list != null) for (CommonBean b : list) CacheKeyHelper.getInstance().applyState(b);
        // an empty second page falls back to the list handed in
        if ((list == null || list.size() == 0) && pageIndex == 1) {
            adapter.appendAll(fallbackList);
            hasMore = false;
        } else {
            // Page 0 replaces the whole grid, which is how a reload after payment discards old
            // items; later pages append.
            if (pageIndex ==0 ){
                adapter.setData(list);
            } else {
                adapter.appendAll(list);
            }
            hasMore = list.isMore();
        }

        if (firstLoad){
            firstLoad = false;
            updateResolutionText();
        }
        // A pending quality choice is applied only if the first loaded video offers it; otherwise
        // it stays pending for the next page.
        if (list!=null&& list.size()>0&&selectedQuality>0){
            if (VideoUtils.hasQuality(list.get(0),selectedQuality)){
                // Saving the choice clears the pending value to -1 so it is applied once, then
                // refreshes the label.
                ShortcutInitializer.setDownloadQuality(selectedQuality);
                selectedQuality = -1;
                EventBus.getDefault().post(new ShareEvent.ShareEnd());
                updateResolutionText();
            }
        }
        // Advances after every handled response, including the fallback case, so the next request
        // asks for the following page.
        pageIndex++;
    }

    private void updateResolutionText(){
        // Shows the quality of the first loaded item as the label; with no data yet the label
        // keeps its previous text.
        List<CommonBean> list = adapter.getData();
        if (list!= null && list.size() > 0){
            CommonBean b = list.get(0);
            int quality = VideoUtils.getVideoQuality(b,false);
            resolutionText.setText(VideoQuality.fromValue(quality).getLabel());
        }
    }

    /**
     * After a purchase, videos that were locked may now be downloadable, so the list is reloaded
     * from the first page on the main thread and replaces the grid.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoChanged(AccountEvents.PaySuccessEvent event) {
        pageIndex = 0;
        requestList();
    }
}
