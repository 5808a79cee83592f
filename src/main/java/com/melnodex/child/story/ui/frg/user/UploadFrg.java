/*
 * Fragment that gathers a title, cover and album for one user work, audio or video, and uploads
 * it. createContentView builds the form, then shows either a playing video preview or the audio
 * and album panels, depending on the work's media type. Cover picks arrive as EventBus ScoredLabel
 * events with score 4. A throttled upload press is validated, then handed to UploadCheckListener
 * after albums load. uploadToOss sets ossObjectKey and sends the media file asynchronously, and
 * uploadCoverAndCreateWork sends that key, or null if it was never set, with the cover URL to
 * create the work on the server.
 */
package com.melnodex.child.story.ui.frg.user;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSAuthCredentialsProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.melnodex.core.log.LogUtil;
import lib.common.base.log.Logger;
import com.melnodex.common.callback.SelectCallback;
import com.melnodex.base.utils.StringUtils;
import com.melnodex.child.story.App;
import com.melnodex.child.story.R;
import com.melnodex.child.story.api.BabyApi;
import com.melnodex.child.story.api.RequestFactory;
import com.melnodex.child.story.api.RequestParams;
import com.melnodex.child.story.data.SongItem;
import com.melnodex.child.story.data.UserWork;
import com.melnodex.child.story.data.user.AlbumManager;
import com.melnodex.child.story.event.LabelEvent;
import com.melnodex.child.story.media.MediaManager;
import com.melnodex.child.story.ui.controller.ControllerRegistry;
import com.melnodex.child.story.ui.controller.CoverController;
import com.melnodex.child.story.ui.frg.BaseTitleFrg;
import com.melnodex.child.story.ui.frg.MediaSelectedFrg;
import com.melnodex.ui.util.ClickThrottle;
import com.melnodex.child.story.ui.util.FragmentNav;
import com.melnodex.child.story.ui.util.ImgTakeUtils;
import com.melnodex.child.story.ui.util.imageloader.ImageDisplayManager;
import com.melnodex.child.story.ui.widgets.LoadingDialog;
import com.melnodex.child.story.util.BcsUploader;
import com.melnodex.ui.utils.ViewUtils;

import java.io.File;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UploadFrg extends BaseTitleFrg implements View.OnClickListener {
    private final static String TAG = "UploadFrg";

    VideoView videoView;

    private TextView selectAudioText;
    private ImageView coverView;
    private EditText titleEdit;
    private TextView albumTitleText;
    private TextView uploadButton;

    private CoverController coverController;

    private LoadingDialog loadingDialog = null;
    /**
     * Receives the item picked on the media select page opened from the select-audio row.
     */
    private SelectCallback<SongItem> callback = new WorkSelectCallback(this);
    UserWork workData;

    private int titleColor = Color.parseColor("#3b424c");
    /**
     * Path of the chosen cover; validateInput requires it, and uploadCoverAndCreateWork uploads it
     * before creating the work.
     */
    private String coverUrl = null;

    /**
     * Set only after a successful cover upload; otherwise it stays null and is sent as null.
     */
    private String uploadedCoverUrl = null;
    private String workId = "0";
    /**
     * Package-visible; refreshView shows albumTitle when it is non-empty, and audio uploads send
     * albumId.
     */
    long albumId = 0L;
    String albumTitle = null;

    /**
     * The work is kept only in this field, and createContentView reads its media type, so it must
     * be non-null.
     */
    public static UploadFrg bindWork(UserWork work) {
        UploadFrg frg = new UploadFrg();
        frg.workData = work;
        return frg;
    }

    /**
     * The page for a song picked on a select page: an audio work named after the song. A song
     * sheet entry (marker "$") is a recording made in the app.
     */
    public static UploadFrg newInstance(SongItem item) {
        UserWork work = new UserWork(UserWork.MediaType.Audio);
        work.title = item.name;
        work.path = item.path;
        work.source = "$".equals(item.marker) ? UserWork.SourceType.Original : UserWork.SourceType.Local;
        return bindWork(work);
    }


    /**
     * For video, an existing cover path becomes the required cover. It is loaded as a local image
     * when the path contains the app's package name and with default display otherwise. The audio
     * and album panels are hidden and playback starts at once. For audio, only the video view is
     * hidden.
     */
    @Override
    protected View createContentView(ViewGroup container) {
        View rootView = getInflater().inflate(R.layout.frg_user_upload, container, false);
        selectAudioText = ViewUtils.setupTextView(rootView, R.id.tv_select_audio, "选择资源", this);
        if (workData != null) {
            selectAudioText.setText("当前选中: " + workData.title);
        }
        coverView = (ImageView) rootView.findViewById(R.id.iv_change_cover);
        coverView.setOnClickListener(this);

        titleEdit = (EditText) rootView.findViewById(R.id.tv_item_title);
        titleEdit.setOnClickListener(this);

        albumTitleText = (TextView) rootView.findViewById(R.id.album_title_tv);

        if (coverController == null) {
            coverController = new CoverController();
        }
        coverController.attach(getHostActivity(), rootView);

        rootView.findViewById(R.id.change_cover_panel).setOnClickListener(this);
        uploadButton = (TextView) rootView.findViewById(R.id.tv_upload_work);
        uploadButton.setOnClickListener(this);
        rootView.findViewById(R.id.album_panel).setOnClickListener(this);


        // Undone in onDestroy, which unregisters the same controller.
        ControllerRegistry.get(getHostActivity()).register(coverController);

        // Runs before the media-type branch, so the title and cover controller already hold the
        // work.
        refreshView();

        if (workData.getMediaType() == UserWork.MediaType.Video) {
            if (!TextUtils.isEmpty(workData.coverPath)) {
                coverUrl = workData.coverPath;

                if (!TextUtils.isEmpty(workData.coverPath)) {
                    if (workData.coverPath.contains(getHostActivity().getPackageName())) {
                        ImageDisplayManager.getInstance().displayLocal(coverView, workData.coverPath, null);
                    } else {
                        ImageDisplayManager.getInstance().displayDefault(coverView, workData.coverPath);
                    }

                }

            }

            rootView.findViewById(R.id.audio_play_panel).setVisibility(View.GONE);
            videoView = (VideoView) rootView.findViewById(R.id.videoView);
            rootView.findViewById(R.id.album_panel).setVisibility(View.GONE);

            videoView.setVideoPath(workData.path);
            videoView.start();

            uploadButton.setText(R.string.user_upload_video);
            TextView cover = (TextView) rootView.findViewById(R.id.tv_cover);
            cover.setText(R.string.user_upload_cover);
        } else {
            rootView.findViewById(R.id.videoView).setVisibility(View.GONE);

            uploadButton.setText(R.string.user_upload_audio);
        }
        return rootView;
    }

    /**
     * Re-applies the work, album title and cover, each only when present; a null work leaves the
     * title field unchanged.
     */
    final void refreshView() {
        if (workData != null) {
            updateWork(workData);
        }

        if (!StringUtils.isEmpty(albumTitle)) {
            albumTitleText.setText(albumTitle);
            albumTitleText.setTextColor(Color.parseColor("#3b424c"));
        }

        if (!StringUtils.isEmpty(coverUrl)) {
            ImageDisplayManager.getInstance().displayLocal(coverView, coverUrl, ImageDisplayManager.createOptions(R.drawable.default_user_album_cover, 0));
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (videoView != null) {
            videoView.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (videoView != null) {
            videoView.pause();
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);

        ControllerRegistry.get(getHostActivity()).unregister(coverController);

        MediaManager.getInstance(getHostActivity()).release();

        if (videoView != null) {
            videoView.stopPlayback();
        }

        super.onDestroy();
    }

    /**
     * Delivered on the main thread, so views can be updated directly. Only score 4 is handled, the
     * same number onClick passes to pickFromAlbum for cover picks, and the label is used as the
     * image path.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Msg_OnGetPic(LabelEvent.ScoredLabel msg) {
        if (msg.score == 4) {
            this.coverUrl = msg.label;
            ImageDisplayManager.getInstance().displayLocal(coverView, msg.label,
                    ImageDisplayManager.createOptions(R.drawable.default_user_album_cover, 0));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.album_panel: {
                AlbumManager.getInstance().loadAlbums(getHostActivity(), new AlbumPanelListener(this));
            }
            break;
            case R.id.tv_upload_work:
                // submitUpload runs only when ClickThrottle allows the "doUpload" key under a 3000
                // ms window.
                if (ClickThrottle.isAllowed("doUpload", 3000L)) {
                    submitUpload();
                }
                break;

            case R.id.iv_change_cover: {
                // 视频已带封面时不再选择封面
                if (workData.getMediaType() == UserWork.MediaType.Video && !TextUtils.isEmpty(workData.coverPath)) {

                } else {
                    ImgTakeUtils.getInstance().pickFromAlbum(getHostActivity(), 4);
                }
            }
            break;
            case R.id.tv_select_audio:
                // The media of a video work cannot be replaced, so the click ends here.
                if (workData.getMediaType() == UserWork.MediaType.Video) {
                    return;
                }
                FragmentNav.show(getHostActivity(), R.id.app_child_layout, MediaSelectedFrg.newInstance(callback));
                break;

        }
    }

    /**
     * A dialog is created only when none is open; a second call while one is showing keeps the
     * first message.
     */
    void showLoading(String text) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getHostActivity());
            loadingDialog.setMessage(text);
            loadingDialog.setCancelableFlag(true);
            loadingDialog.setCanceledOnTouchOutsideFlag(false);
            loadingDialog.show();
        }
    }

    /**
     * Clearing the reference lets the next showLoading build a fresh dialog.
     */
    void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }


    /**
     * Checks title, then media path, then cover, stopping at the first failure. A form with no
     * title and no cover reports only the title.
     */
    private boolean validateInput() {
        CharSequence text = titleEdit.getText();
        if (text == null || StringUtils.isEmpty(text.toString())) {
            Logger.show("还没有填写作品名称～～");
            return false;
        }
        if (workData == null || StringUtils.isEmpty(workData.path)) {
            Logger.show("但前作品为空或解析失败，换一首试试吧");
            return false;
        }

        if (StringUtils.isEmpty(coverUrl)) {
            Logger.show("选择一个好看的故事封面吧");
            return false;
        }

        return true;
    }


    /**
     * Once validation passes, the flow continues in UploadCheckListener after albums load.
     */
    private void submitUpload() {
        if (!validateInput()) {
            return;
        }
        AlbumManager.getInstance().loadAlbums(getHostActivity(), new UploadCheckListener(this));

    }

    /**
     * Overwrites anything typed in the title field with the work's title.
     */
    private void updateWork(UserWork work) {
        workData = work;
        coverController.setWork(work);
        titleEdit.setText(work.title);
        titleEdit.setTextColor(titleColor);
    }

    public static final String STSSERVER = "https://uploads.example/baby/v1/users/works/uworks.php?act=uptoken";
    public static final String bucket = "your-bucket-name";
    public static final String endpoint = "https://oss-cn-beijing.aliyuncs.com";

    String ossObjectKey = null;

    /**
     * Credentials come from the token server through OSSAuthCredentialsProvider. The key is always
     * an .mp4 path under a random folder; for example, user 42 with folder 537 gives
     * user_video/537/user_42_<millis>.mp4. Progress and completion arrive through the two
     * callbacks.
     */
    public void uploadToOss(final long userId) {
        OSSAuthCredentialsProvider credentialProvider = new OSSAuthCredentialsProvider(STSSERVER);
        ClientConfiguration config = new ClientConfiguration();
        config.setConnectionTimeout(15 * 1000); // 连接超时
        config.setSocketTimeout(15 * 1000); // socket超时
        config.setMaxConcurrentRequest(5); // 最大并发请求数
        config.setMaxErrorRetry(2); // 失败后最大重试次数
        OSS oss = new OSSClient(App.getAppContext(), endpoint, credentialProvider,
                config);
        // nextInt(900) gives 0 to 899, so adding 100 yields a three-digit folder from 100 to 999.
        int rand = new Random().nextInt(900) + 100;
        ossObjectKey = "user_video/" + rand + "/user_" + userId + "_" + String.valueOf(System.currentTimeMillis()) + ".mp4";
        PutObjectRequest put = new PutObjectRequest(bucket, ossObjectKey, workData.path);
        // 设置上传过程回调
        put.setProgressCallback(new UploadProgressCallback(this));

        //异步上传
        oss.asyncPutObject(put, new UploadCompletedCallback(this));
    }

    /**
     * The cover is uploaded through BcsUploader.putObject, and its boolean result decides whether
     * uploadedCoverUrl is set. A failure is only logged, and the work is still created with
     * whatever cover URL is held.
     */
    void uploadCoverAndCreateWork(boolean userVideo) {
        if (!StringUtils.isEmpty(coverUrl)) {
            String fileName = new File(coverUrl).getName();
            boolean result = BcsUploader.putObject(coverUrl, fileName, userVideo ? BcsUploader.ObjectType.videoCover : BcsUploader.ObjectType.worksCover);
            if (result) {
                uploadedCoverUrl = BcsUploader.getObjectUrl(fileName, userVideo ? BcsUploader.ObjectType.videoCover : BcsUploader.ObjectType.worksCover);
                LogUtil.d(TAG, "上传封面成功， url:" + uploadedCoverUrl);
            } else {
                LogUtil.d(TAG, "上传封面失败");
            }
        }

        RequestParams request = null;
        // Both branches map kind 0 to "1" and any other kind to "2". Audio works also send album
        // and origin data; origin id and kind are sent only for SourceType.Original and are 0
        // otherwise.
        if (userVideo) {
            request = BabyApi.uploadVideo(
                    titleEdit.getText().toString(),
                    uploadedCoverUrl,
                    ossObjectKey,
                    workData.duration,
                    workData.kind != 0 ? "2" : "1");
        } else {
            request = BabyApi.uploadAudio(
                    titleEdit.getText().toString(),
                    uploadedCoverUrl,
                    workData.kind == 0 ? "1" : "2",
                    albumId,
                    ossObjectKey,
                    workData.source == UserWork.SourceType.Original ? 1 : 0,
                    workData.source == UserWork.SourceType.Original ? workData.originId : 0,
                    workData.source == UserWork.SourceType.Original ? workData.originKind : 0);
        }

        if (request == null) {
            Logger.show("信息不全，创建失败");
            return;
        }

        // POST request; the success listener also receives the video flag, and both listeners hold
        // this fragment.
        RequestFactory.newJsonObjectRequest().executePost(request, null, false, new CreateWorkSuccessListener(this, userVideo),
                new CreateWorkErrorListener(this), true, true);
    }


    @Override
    public String getTitle() {
        return "上传作品";
    }
}
