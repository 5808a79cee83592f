/*
 * Lets the user pick a backing track before recording, in one of two modes fixed when the view is
 * built. Story mode lists CommonBean items behind a leading no-music entry. Song mode lists
 * KBanZou items behind an a-cappella entry and, on the first page, a featured item taken from the
 * response's data object. Pages come through LoadableFrg's buildRequest and parseResponse, with
 * loadNextPage advancing currentPage. Tapping a row previews it, stops it or starts its download.
 * The start button checks the selection, download state and runtime permissions, then builds a
 * Song and adds RecordVideoFragment; song-mode downloads fetch the accompaniment first and then
 * the original track, reusing files already on disk or listed in the local download table.
 */
package com.melnodex.child.story.ui.frg.record;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallavia.base.bean.KBanZou;
import com.gallavia.base.storage.helper.DatabaseManager;
import com.gallavia.base.storage.db.greendao.BanZouDownloadSheetDao;
import com.gallavia.base.storage.db.sheets.BanZouDownloadSheet;
import com.gallavia.base.utils.ErrorLogger;
import com.gallavia.base.utils.FileUtils;
import com.gallavia.ksing.utils.ToastUtils;
import com.gallavia.ksing.bean.Song;
import com.gallavia.ksing.utils.AssetUtils;
import com.gallavia.ksing.utils.PreferenceUtils;
import com.melnodex.child.story.R;
import com.melnodex.child.story.base.network.ApiRequestFactory;
import com.melnodex.child.story.base.network.ApiRequest;
import com.gallavia.ksing.AppConfig;
import com.melnodex.child.story.data.BeanList;
import com.melnodex.child.story.data.FilterableList;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.parser.BanZouParser;
import com.melnodex.child.story.data.parser.ListParser;
import com.melnodex.child.story.data.parser2.CommonBeanParser;
import com.melnodex.child.story.data.manager.CacheKeyHelper;
import com.melnodex.child.story.data.manager.StoragePaths;
import com.melnodex.child.story.download.DownloadPaths;
import com.melnodex.child.story.media.MediaPlayerFactory;
import com.melnodex.child.story.media.PlayLauncher;
import com.melnodex.child.story.media.PlayerContracts.StatusListener;
import com.melnodex.child.story.media.player.PlayerManager;
import com.melnodex.child.story.ui.activity.RecordFrgActivity;
import com.melnodex.child.story.ui.adapter.BanzouAdapter;
import com.melnodex.child.story.ui.adapter.BanzouBaseAdapter;
import com.melnodex.child.story.ui.adapter.CommonBeanAdapter;
import com.melnodex.child.story.ui.controller.MainPlayController;
import com.melnodex.child.story.ui.controller.DownloadStateHandler;
import com.melnodex.child.story.ui.frg.LoadableFrg;
import com.melnodex.child.story.ui.util.FragmentNav;
import com.melnodex.child.story.ui.util.PermissionUtils;
import com.melnodex.common.file.FileHelper;
import lib.common.base.log.Logger;
import com.melnodex.ui.widget.PullAndLoadListView;
import com.yanzhenjie.permission.AndPermission;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

/**
 * 选择伴奏
 */
public class BanzouSelectedFrg extends LoadableFrg implements View.OnClickListener, AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener {

    PullAndLoadListView listView;
    /**
     * The concrete type follows type: CommonBeanAdapter in story mode, BanzouAdapter otherwise;
     * every cast on this field below depends on that pairing.
     */
    BanzouBaseAdapter adapter;

    /**
     * Show the audio/video choice; onCheckedChanged swaps each between its checked and normal
     * image.
     */
    private ImageView audioIcon;
    private ImageView videoIcon;

    public static final String RECORD_TYPE_KEY = "record_type";
    /**
     * Values of type; the chosen one is also passed to the recorder as recordMode.
     */
    public static final int RECORD_STORY = 0;           //录讲故事
    public static final int RECORD_SONG = 1;            //录歌

    public static final String RECORD_BANZOU_ID = "record_banzou";
    /**
     * Preference key holding the last choice, 0 for audio and 1 for video.
     */
    public static final String RECORD_AUDIO_VIDEO = "record_audio_video";
    public static final String ERGEID = "ergeid";


    /**
     * Static, so it is computed once when the class loads. Both the story no-music entry and the
     * song a-cappella entry point here, and the asset is copied to this path before either entry
     * is offered.
     */
    public static String mSlienceFilePath = FileHelper.join(StoragePaths.getDir(2), "slience.aac");

    /**
     * Read while the view is built to choose adapter, title, request and parsing, so it has to be
     * set before then, as newInstance does.
     */
    public int type = RECORD_STORY;

    private DownloadStateHandler loadController = null;
    private RadioGroup recordTypeGroup;

    /**
     * Used only by the song list request; story mode ignores it.
     */
    private int listType = 0;
    /**
     * Zero-based page read by buildRequest; page 0 also adds the featured and a-cappella entries
     * in parseResponse.
     */
    int currentPage = 0;

    public static BanzouSelectedFrg newDefaultInstance() {
        return newInstance(0, RECORD_STORY);
    }

    /**
     * Values are kept in fields, not in an arguments Bundle, so a fragment the system recreates
     * starts again with the field defaults (list 0, story mode).
     */
    public static BanzouSelectedFrg newInstance(int listType, int type) {
        BanzouSelectedFrg frg = new BanzouSelectedFrg();
        frg.listType = listType;
        frg.type = type;
        return frg;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers the listener that onDestroy removes; playListener is a field initializer, so
        // it already exists when this runs.
        MainPlayController.getInstanceCompat(getHostActivity()).addListener(playListener);
    }

    @Override
    protected View createContentView2(ViewGroup container) {
        View contentView = this.getLayoutInflater().inflate(R.layout.frg_record_banzou_select, container, false);
        listView = contentView.findViewById(R.id.content_lv);

        if (type == RECORD_STORY) {
            adapter = new CommonBeanAdapter(getHostActivity());
        } else {
            adapter = new BanzouAdapter(getHostActivity());
        }

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // Refresh is turned off; the list only pages forward.
        listView.setRefreshable(false);
        listView.setOnLoadMoreListener(new LoadMoreListener(this));
        // Passed to each story item as mediaInfo when onItemClick starts that item's download.
        loadController = new DownloadStateHandler(new LoadCallback(this));
        contentView.findViewById(R.id.btn_start_record).setOnClickListener(this);
        contentView.findViewById(R.id.btn_page_back).setOnClickListener(this);

        TextView titleTv = contentView.findViewById(R.id.title);
        switch (type) {
            case RECORD_STORY:
                titleTv.setText(R.string.tips_banzou_selected);
                break;
            case RECORD_SONG:
                titleTv.setText(R.string.select_record_story);
                break;
        }

        audioIcon = contentView.findViewById(R.id.icon_record_audio);
        videoIcon = contentView.findViewById(R.id.icon_record_video);
        recordTypeGroup = contentView.findViewById(R.id.rg_record_type);
        // The listener is set before the saved mode is checked, so onCheckedChanged runs once here
        // and the icons match the restored choice.
        recordTypeGroup.setOnCheckedChangeListener(this);
        // Written by the startRecordFrom methods; with no stored value the app-wide default
        // applies, and any value other than 0 selects video.
        int mode = PreferenceUtils.getInt(getContext(), RECORD_AUDIO_VIDEO, com.gallavia.ksing.AppConfig.RECORD_CONF.getDefaultType());
        if (mode == 0) {
            recordTypeGroup.check(R.id.rb_record_audio);
        } else {
            recordTypeGroup.check(R.id.rb_record_video);
        }

        // The no-music entry is added before any page arrives. Its resourceId of -1 means it needs
        // no download and maps to the silence file.
        if (type == RECORD_STORY) {
            //添加伴奏
            AssetUtils.copyAsset(getContext(), "silence.aac", mSlienceFilePath);
            CommonBean commonBean = new CommonBean();
            commonBean.title = "无背景音乐";
            commonBean.resourceId = -1;
            adapter.addItem(commonBean);
        }
        return contentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MainPlayController.getInstanceCompat(getHostActivity()).removeListener(playListener);
    }

    protected View createBackgroundView(ViewGroup parent) {
        RelativeLayout backView = new RelativeLayout(getHostActivity());
        backView.setBackgroundColor(Color.parseColor("#0d122f"));
        return backView;
    }

    @Override
    public void onClick(View view) {
        // Back asks for confirmation to give up instead of leaving at once.
        if (view.getId() == R.id.btn_page_back) {
            if (getActivity() != null) {
                RecordFrgActivity.showGiveUpConfirm(getActivity());
            }
        } else if (view.getId() == R.id.btn_start_record) {
            KBanZou kbz = null;
            CommonBean commonBean = null;

            // Exactly one of commonBean and kbz ends up non-null, matching the mode, and that pair
            // is what the permission paths carry forward.
            if (type == RECORD_STORY) {
                //录讲故事
                commonBean = ((CommonBeanAdapter) adapter).getSelected();
                if (commonBean == null) {
                    return;
                }

                // Only the -1 entry or an item whose state is 1 (downloaded, the same mapping
                // onItemClick uses) may be recorded.
                if (commonBean.resourceId != -1 && commonBean.state != 1) {
                    Logger.show("请耐心等待伴奏下载完成～");
                    return;
                }
            } else {
                //录歌
                kbz = ((BanzouAdapter) adapter).getSelected();
                if (kbz == null) {
                    return;
                }

                if (kbz.isDownload == false) {
                    Logger.show("请耐心等待伴奏下载完成～");

                    // A download is started only while progress is still 0, so pressing start
                    // during a running download does not begin another one.
                    if (kbz.dlProgress == 0) {
                        prepareDownload(kbz);
                    }
                    return;
                }
            }

            if (getHostActivity() == null) {
                return;
            }

            // Video needs the camera as well as the microphone; audio needs only the microphone.
            boolean result = false;
            if (recordTypeGroup.getCheckedRadioButtonId() == R.id.rb_record_audio) {
                result = ContextCompat.checkSelfPermission(getHostActivity(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
            } else {
                result = ContextCompat.checkSelfPermission(getHostActivity(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getHostActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
            }

            // Even with permissions already granted, recording still goes through
            // startRecordWithPermission; otherwise PermissionUtils asks first, and its callback
            // gets the same selection.
            if (result) {
                startRecordWithPermission(commonBean, kbz);
            } else {
                String[] permissions;
                if (recordTypeGroup.getCheckedRadioButtonId() == R.id.rb_record_audio) {
                    permissions = new String[]{Manifest.permission.RECORD_AUDIO};
                } else {
                    permissions = new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA};
                }

                PermissionUtils.request(getHostActivity(), permissions, new PermissionResultCallback(this, commonBean, kbz));
            }
        }
    }

    /**
     * Runs the AndPermission request for whatever the current audio/video choice needs, handing
     * the selection to the grant action and the permission list and choice to the deny action.
     * Nothing happens once the fragment has no host activity.
     */
    void startRecordWithPermission(CommonBean commonBean, KBanZou kBanZou) {
        if (getHostActivity() == null) {
            return;
        }

        boolean isAudio = recordTypeGroup.getCheckedRadioButtonId() == R.id.rb_record_audio;

        String[] permissions;
        if (isAudio) {
            permissions = new String[]{Manifest.permission.RECORD_AUDIO};
        } else {
            permissions = new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA};
        }

        AndPermission
                .with(getActivity())
                .runtime()
                .permission(permissions)
                .onGranted(new PermissionGrantAction(this, commonBean, kBanZou))
                .onDenied(new PermissionDenyAction(this, permissions, isAudio))
                .start();
    }

    /**
     * Builds a Song for a story-mode entry and adds the recorder over R.id.hot_frag. The
     * audio/video choice is saved first so that createContentView2 restores it the next time this
     * screen is built.
     */
    void startRecordFromItem(CommonBean bean) {
        PreferenceUtils.putInt(getContext(), RECORD_AUDIO_VIDEO, recordTypeGroup.getCheckedRadioButtonId() == R.id.rb_record_video ? 1 : 0);

        String originLocalPath;
        // The no-music entry records over the copied silence file.
        if (bean.resourceId == -1) {
            originLocalPath = mSlienceFilePath;
        } else {
            // The key joins resource id and version, e.g. id 12 and version 3 give "12-3",
            // resolved in the same storage directory as the silence file.
            String key = bean.resourceId + "-" + bean.version;
            CacheKeyHelper.getInstance();
            originLocalPath = DownloadPaths.getSavePath(key, StoragePaths.getDir(2));
        }

        Song song = new Song();
        // Pitch, original track and encryption are all off on this path; the no-music entry also
        // gets an empty base URL.
        song.name = type == RECORD_STORY ? "" : bean.title;
        song.bzid = "" + bean.resourceId;
        song.hasPitch = false;
        song.isHasSong = false;
        song.mCrypt = 0;
        song.baseURL = bean.resourceId == -1?"":bean.getBaseUrl();
        song.fileURL = originLocalPath;
        song.songLocalPath = originLocalPath;

        RecordVideoFragment fragment = RecordVideoFragment.newInstance(song);
        fragment.isAddVideo = false;
        fragment.isVideoMode = recordTypeGroup.getCheckedRadioButtonId() == R.id.rb_record_video;
        fragment.recordMode = type;

        // Preview playback is stopped before the recorder is added, so it does not keep playing
        // underneath.
        MainPlayController.getInstanceCompat(getHostActivity()).stop();
        FragmentNav.add(getHostActivity(), R.id.hot_frag, fragment);
    }

    /**
     * Song-mode counterpart: the accompaniment becomes fileURL and the original track becomes
     * songLocalPath. The original-track and lyric flags are true exactly when those paths are
     * non-empty.
     */
    void startRecordFromBanzou(KBanZou kBanZou) {
        PreferenceUtils.putInt(getContext(), RECORD_AUDIO_VIDEO, recordTypeGroup.getCheckedRadioButtonId() == R.id.rb_record_video ? 1 : 0);

        Song song = new Song();
        song.name = kBanZou.getName();
        song.bzid = kBanZou.getMid();
        song.hasPitch = false;
        song.isHasSong = TextUtils.isEmpty(kBanZou.getOriginLocalPath()) ? false : true;
        song.mCrypt = 0;
        song.baseURL = kBanZou.getPath();
        song.fileURL = kBanZou.getLocalPath();
        song.songLocalPath = kBanZou.getOriginLocalPath();

        song.haslyric = TextUtils.isEmpty(kBanZou.getLrcpath()) ? false : true;

        song.lyric_path = kBanZou.getLrcpathWithCacheParam();
        song.songPath = kBanZou.getSongpath();

        RecordVideoFragment fragment = RecordVideoFragment.newInstance(song);
        fragment.isAddVideo = false;
        fragment.isVideoMode = recordTypeGroup.getCheckedRadioButtonId() == R.id.rb_record_video;
        fragment.recordMode = type;

        MainPlayController.getInstanceCompat(getHostActivity()).stop();
        FragmentNav.add(getHostActivity(), R.id.hot_frag, fragment);
    }

    /**
     * The page is advanced before loading because buildRequest reads currentPage.
     */
    void loadNextPage() {
        currentPage++;
        loadData();
    }

    @Override
    protected ApiRequest buildRequest(boolean reload) {
        ApiRequest req;
        if (type == RECORD_STORY) {
            req = ApiRequestFactory.getStoryBanzouList(currentPage, pageSize);
        } else {
            req = ApiRequestFactory.getSongBanzouList(listType, currentPage, pageSize);
        }

        return req;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Marks one icon checked and the other normal; other ids leave both icons unchanged.
        switch (checkedId) {
            case R.id.rb_record_video: {
                audioIcon.setImageResource(R.drawable.icon_record_audio_normal);
                videoIcon.setImageResource(R.drawable.icon_record_video_checked);
                break;
            }

            case R.id.rb_record_audio: {
                audioIcon.setImageResource(R.drawable.icon_record_audio_checked);
                videoIcon.setImageResource(R.drawable.icon_record_video_normal);
                break;
            }
        }
    }

    /**
     * Plays a one-item list from position 0 through PlayLauncher, with a separate tag bean whose
     * only field set here is framePath.
     */
    private void playPreview(CommonBean bean) {
        FilterableList<CommonBean> list = new FilterableList<>();
        list.add(bean);
        CommonBean tag = new CommonBean();
        tag.framePath = "testplay";
        PlayLauncher.getInstanceFor(getHostActivity()).playFromList(list, tag, 0);
    }

    private void playBanzou(KBanZou kBanZou) {
        CommonBean bean = new CommonBean();
        try {
            // A mid that is not a number leaves resourceId at the CommonBean default.
            bean.resourceId = Integer.parseInt(kBanZou.getMid());
        } catch (Exception e) {
            //ignore
        }
        bean.isLocal = true;
        // Prefers the original track for preview and falls back to the accompaniment file. The
        // player reads a local file from localPath and needs a url as well.
        bean.localPath = kBanZou.getOriginLocalPath();
        if (TextUtils.isEmpty(bean.localPath)) {
            bean.localPath = kBanZou.getLocalPath();
        }
        bean.url = bean.localPath;
        bean.title = kBanZou.getName();

        playPreview(bean);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Song rows are wrapped in a temporary CommonBean so both modes share the logic below:
        // isDownload becomes state 1 or 0, isPlaying becomes playing, and dlProgress becomes
        // percent.
        CommonBean bean = null;
        KBanZou kBanZou = null;

        if (type == RECORD_STORY) {
            bean = ((CommonBeanAdapter) adapter).getItem(position);
        } else {
            kBanZou = ((BanzouAdapter) adapter).getItem(position);

            bean = new CommonBean();
            bean.isLocal = true;
            // Unlike playBanzou, there is no fallback to the accompaniment file; url and localPath
            // take the original track path as it is.
            bean.url = bean.localPath = kBanZou.getOriginLocalPath();
            try {
                bean.resourceId = Integer.parseInt(kBanZou.getMid());
            } catch (Exception e) {
                //ignore
            }
            bean.title = kBanZou.getName();
            bean.state = kBanZou.isDownload ? 1 : 0;
            bean.playing = kBanZou.isPlaying;
            bean.percent = kBanZou.dlProgress;
        }

        if (bean == null) {
            return;
        }

        // There are three cases. A downloaded item switches between stop and preview. A
        // non-downloaded item stops and releases the player, then starts its download. The -1
        // entry (mid "-1" in song mode) stops playback and clears every row's playing flag.
        if (bean.resourceId != -1) {
            if (bean.state == 1) {
                if (bean.playing) {
                    MainPlayController.getInstanceCompat(getHostActivity()).stop();
                    // In story mode bean is the adapter's own item, so clearing it updates the
                    // row. In song mode bean is only a copy, so the KBanZou held by the adapter is
                    // cleared instead.
                    if (type != RECORD_SONG) {
                        bean.playing = false;
                    } else {
                        ((BanzouAdapter) adapter).getItem(position).isPlaying = false;
                    }
                } else {
                    playPreview(bean);
                }
            } else {
                MainPlayController.getInstanceCompat(getHostActivity()).stop();
                MediaPlayerFactory.release();

                if (type != RECORD_SONG) {
                    // Story items get loadController as mediaInfo before CacheKeyHelper starts
                    // their download.
                    bean.mediaInfo = loadController;
                    CacheKeyHelper.getInstance().startDownload(getHostActivity(), bean);
                } else {
                    prepareDownload(kBanZou);
                }
            }
        } else {
            MainPlayController.getInstanceCompat(getHostActivity()).stop();
            MediaPlayerFactory.release();

            List<?> list = adapter.getData();
            for (Object objItem : list) {
                if (type == RECORD_STORY) {
                    ((CommonBean) objItem).playing = false;
                } else {
                    ((KBanZou) objItem).isPlaying = false;
                }
            }
        }
        // The row is selected on every path, including the -1 entry and rows still downloading.
        if (type == RECORD_STORY) {
            ((CommonBeanAdapter) adapter).selectItem(listView, position);
        } else {
            ((BanzouAdapter) adapter).selectItem(listView, position);
        }
    }

    @Override
    protected int parseResponse(JSONObject response, boolean isLoadMore) {
        BeanList list = null;
        if (type == RECORD_SONG) {
            KBanZou firstItem = null;
            // Only the first page reads the featured item under "data", and its download state is
            // restored from the local table before it is shown. Parse errors are printed and leave
            // firstItem null.
            if (currentPage == 0) {
                try {
                    JSONObject dataObj = response.getJSONObject("data");

                    if (dataObj != null) {
                        BanZouParser parser = new BanZouParser();
                        firstItem = parser.parse(dataObj);

                        if (firstItem != null) {
                            restoreLocalSheetState(firstItem);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            list = new ListParser<KBanZou>().parse(response,
                    "list",
                    new BanZouParser(),
                    new FirstItemCallback(this, firstItem),
                    new ParseErrorCallback(this));

            // A failed song parse becomes an empty list, so page 0 still offers the a-cappella and
            // featured entries.
            if (list == null) {
                list = new BeanList<>();
            }

            // The silence asset is copied on the first song page parse, so mSlienceFilePath
            // exists before the entry is offered.
            if (currentPage == 0) {
                // The copy runs on every first-page parse, so the file exists before the entry
                // pointing at it is shown.
                AssetUtils.copyAsset(getContext(), "silence.aac", mSlienceFilePath);
                KBanZou silenceBanzou = new KBanZou();
                silenceBanzou.setName("清唱");
                silenceBanzou.isDownload = true;
                silenceBanzou.setMid("-1");
                silenceBanzou.setLocalPath(mSlienceFilePath);
                list.add(0, silenceBanzou);
            }

            // This is inserted after the a-cappella entry, so page 0 reads featured, a-cappella,
            // then the list: for a page [A, B] with featured F the result is [F, a-cappella, A,
            // B].
            if (firstItem != null) {
                list.add(0, firstItem);
            }

            // This runs only on the first fill. The top row is previewed if it is downloaded and
            // downloaded otherwise; with no featured item the top row is the a-cappella entry,
            // which is already marked downloaded.
            if (adapter.getCount() == 0 && list.size() > 0) {
                KBanZou kbz = (KBanZou) list.get(0);
                if (kbz.isDownload) {
                    playBanzou(kbz);
                } else {
                    prepareDownload(kbz);
                }
            }
        } else {
            list = new ListParser<CommonBean>().parse(response,
                    "list",
                    CommonBeanParser.getInstance(),
                    null,
                    new ListErrorCallback(this));
        }

        if (list == null) {
            return adapter.isEmpty() ? 4 : 2;
        }
        adapter.appendData(list);
        // Whether more pages exist comes from the parsed list itself.
        listView.setHasMore(list.hasMore());
        return 2;
    }

    /**
     * Looks up the first download record for the item's mid. The accompaniment path is restored
     * when its file exists, but the item is marked downloaded only when the original track file
     * exists too. A failed query is logged and treated as no record.
     */
    void restoreLocalSheetState(KBanZou firstItem) {
        List<BanZouDownloadSheet> sheetList = null;
        try {
            sheetList = DatabaseManager.getInstance().getBanZouDownloadSheetDao().queryBuilder()
                    .where(BanZouDownloadSheetDao.Properties.Mid.eq(firstItem.getMid()))
                    .list();
        } catch (Exception e) {
            ErrorLogger.log(e);
        }

        if (sheetList != null && sheetList.size() > 0) {
            BanZouDownloadSheet sheet = sheetList.get(0);
            if (sheet != null) {
                String localPath = sheet.getLocalPath();
                String originPath = sheet.getOriginLocalPath();
                if (FileUtils.exists(localPath)) {
                    firstItem.setLocalPath(localPath);
                    if (FileUtils.exists(originPath)) {
                        firstItem.setOriginLocalPath(originPath);
                        firstItem.isDownload = true;
                    }
                }
            }
        }
    }

    /**
     * First stage of the two-file song download. An accompaniment already on disk, either at kbz's
     * path or at the table record's path, is reused; otherwise it is fetched into the banzou
     * directory and DownloadCompleteCallback handles the finished file. A path found in the table
     * is written to the adapter item at kbz.position.
     */
    private void prepareDownload(final KBanZou kbz) {
        if (FileUtils.exists(kbz.getLocalPath())) {
            prepareOriginDownload(kbz);
            return;
        }

        List<BanZouDownloadSheet> sheetList = null;
        try {
            sheetList = DatabaseManager.getInstance().getBanZouDownloadSheetDao().queryBuilder()
                    .where(BanZouDownloadSheetDao.Properties.Mid.eq(kbz.getMid()))
                    .list();
        } catch (Exception e) {
            ErrorLogger.log(e);
        }

        if (sheetList != null && sheetList.size() > 0) {
            BanZouDownloadSheet sheet = sheetList.get(0);
            if (sheet != null) {
                String localPath = sheet.getLocalPath();
                if (FileUtils.exists(localPath)) {
                    ((BanzouAdapter) adapter).getItem(kbz.position).setLocalPath(localPath);
                    prepareOriginDownload(kbz);
                    return;
                }
            }
        }

        // Stops once the fragment is detached, because creating the file below needs the activity.
        if (getActivity() == null) {
            return;
        }

        // FileUtils names the file inside the banzou directory from the remote path; a null result
        // means it could not be created, and the user is told.
        File tempFile = FileUtils.createFile(FileUtils.getBanzouDir(getActivity()), kbz.getPath());
        if (tempFile == null) {
            ToastUtils.show(getActivity(), "本地创建文件错误");
            return;
        }
        FileUtils.download(kbz.getPath(), tempFile, new DownloadCompleteCallback(this, kbz));
    }

    /**
     * Second stage: makes sure the original track exists and marks the adapter item at
     * kbz.position downloaded as soon as it does. A path already on kbz wins over the table
     * record; if neither file exists, the track is downloaded into the song directory and
     * OriginDownloadCompleteCallback gets it.
     */
    private void prepareOriginDownload(KBanZou kbz) {
        if (FileUtils.exists(kbz.getOriginLocalPath())) {
            ((BanzouAdapter) adapter).getItem(kbz.position).isDownload = true;
            return;
        }

        List<BanZouDownloadSheet> sheetList = null;
        try {
            sheetList = DatabaseManager.getInstance().getBanZouDownloadSheetDao().queryBuilder()
                    .where(BanZouDownloadSheetDao.Properties.Mid.eq(kbz.getMid()))
                    .list();
        } catch (Exception e) {
            ErrorLogger.log(e);
        }

        if (sheetList != null && sheetList.size() > 0) {
            BanZouDownloadSheet sheet = sheetList.get(0);
            if (sheet != null) {
                String originPath = sheet.getOriginLocalPath();
                if (FileUtils.exists(originPath)) {
                    ((BanzouAdapter) adapter).getItem(kbz.position).setOriginLocalPath(originPath);
                    ((BanzouAdapter) adapter).getItem(kbz.position).isDownload = true;
                    return;
                }
            }
        }

        File originFile = FileUtils.createFile(FileUtils.getSongDir(getActivity()), kbz.getSongpath());
        if (originFile == null) {
            ToastUtils.show(getActivity(), "本地创建文件错误");
            return;
        }

        FileUtils.download(kbz.getSongpath(), originFile, new OriginDownloadCompleteCallback(this, kbz));
    }

    /**
     * One listener per fragment; the same object has to go to addListener in onCreate and
     * removeListener in onDestroy for the removal to match.
     */
    private StatusListener playListener = new PlayListener(this);
}
