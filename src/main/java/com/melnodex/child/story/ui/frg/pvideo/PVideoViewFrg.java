/*
 * Plays one looping video in a fragment, rendered with AliPlayer onto a TextureView, with a cover
 * image shown until the first frame, a tap-to-pause controller and a seek bar. Playback starts
 * only when the fragment is marked visible by setUserVisibleHint and a surface exists; whichever
 * of the two arrives last triggers a full reset start. The play URL is taken from a local playable
 * file, then a cached file, and otherwise from the HTTP caching proxy. Player callbacks update
 * shared fields (state, position, duration, loop offset) that drive the progress bar and the
 * play-start and play-duration statistics sent when visibility is lost or the view is destroyed.
 */
package com.melnodex.child.story.ui.frg.pvideo;

import android.animation.ValueAnimator;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Bundle;
import android.support.constraint.Group;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.aliyun.player.AliPlayer;
import com.aliyun.player.AliPlayerFactory;
import com.aliyun.player.IPlayer;
import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.bean.InfoBean;
import com.aliyun.player.bean.InfoCode;
import com.aliyun.player.nativeclass.PlayerConfig;
import com.aliyun.player.source.UrlSource;
import com.danikula.videocache.CacheListener;
import com.danikula.videocache.HttpProxyCacheServer;
import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.VideoSource;
import com.melnodex.child.story.data.parser.FormatUtils;
import com.melnodex.child.story.media.player.PlayerManager;
import com.melnodex.child.story.media.cache.ProxyCacheManager;
import com.melnodex.child.story.share.ShareHelper;
import com.melnodex.child.story.base.network.DnsDetector;
import com.melnodex.child.story.logs.DownloadStats;
import com.melnodex.child.story.ui.frg.videocache.VideoCacheChecker;
import com.melnodex.child.story.ui.util.imageloader.DisplayOptions;
import com.melnodex.child.story.ui.util.imageloader.ImageDisplayManager;

import lib.common.base.log.Logger;
import lib.common.base.util.Prefs;
import com.melnodex.base.utils.StringUtils;
import com.melnodex.ui.util.ClickThrottle;
import lib.common.ui.view.ViewAnimHelper;
import lib.common.ui.view.ViewFinder;

import java.io.File;

public class PVideoViewFrg extends Fragment implements View.OnClickListener, CacheListener {

    /**
     * Argument keys written by newInstance and read back by readArguments; both must use the same
     * keys.
     */
    private static final String KEY_POS = "PARAM_POS";
    private static final String KEY_VIDEO = "PARAM_VIDEO";
    private static final String KEY_FROM = "PARAM_FROM";
    private static final String KEY_PID = "PARAM_PID";
    private static final String KEY_ROOTID = "PARAM_ROOTID";
    private static final String KEY_CID = "PARAM_CID";

    private static final String TAG = PVideoViewFrg.class.getSimpleName();

    /**
     * Static, so it is shared by every instance: it holds the last URL registered with the caching
     * proxy, so the next requestPlayUrl can stop caching it first.
     */
    private static String lastPlayUrl = "";

    private int position;
    private CommonBean video;
    private String fromSource = "unknown";
    /**
     * Passed unchanged to the statistics calls in reportPlayStat and reportVideoStart.
     */
    private int pid = 0, rootId = 0, cid = 0;

    /**
     * Set only by setUserVisibleHint and cleared in onDestroyView; startPlayback, onPrepared and
     * reportPlayStat all require it.
     */
    private boolean userVisible;

    private ImageView coverImage;
    private Surface surface;
    private TextureView textureView;
    private View controllerView;
    private ImageView pausedIcon;
    private SeekBar progressBar;
    private TextView titleView, progressText;

    private Group contentsGroup, progressGroup;

    private boolean seekDragging = false;
    /**
     * While dragging, onProgressChanged only refreshes the time label; the actual seek happens on
     * release.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            IPlayer player = ensurePlayer();
            if (player == null) {
                return;
            }
            float totalMin = player.getDuration();
            // Progress is scaled by the bar's max: progress 500 of max 1000 with a 120000 ms
            // duration gives pos 60000. The CurrentPosition handler writes progress as thousandths
            // of the duration, so both mappings match when the max is 1000.
            int pos = (int) (progress * totalMin / seekBar.getMax());
            String cur = FormatUtils.formatMillisMinSec(pos);
            String total = FormatUtils.formatMillisMinSec((int) totalMin);
            String str = String.format("%s  /  %s", cur, total);
            SpannableString spannableString = new SpannableString(str);
            // The text is cur + "  /  " + total, so this index lands on the slash: for "01:05  /
            // 03:20", 15 - 5 - 3 = 7. The slash and the total are dimmed, and only the slash is
            // shrunk.
            int dot = str.length() - total.length() - 3;
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor(
                    "#99ffffff"));
            spannableString.setSpan(foregroundColorSpan, dot, spannableString.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            RelativeSizeSpan sizeSpan = new RelativeSizeSpan(0.7f);
            spannableString.setSpan(sizeSpan, dot, dot + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            progressText.setText(spannableString);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Setting this flag stops the CurrentPosition handler from moving the thumb while the
            // user drags it.
            seekDragging = true;
            updateSeekBarStyle(true);
            progressGroup.setVisibility(View.VISIBLE);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Ignore repeated seeks within 500 ms
            if (ClickThrottle.allow("PVideoView-onStopTrackingTouch", 500l)) {
                IPlayer player = ensurePlayer();
                if (player == null) {
                    return;
                }
                float totalMin = player.getDuration();
                int pos = (int) (seekBar.getProgress() * totalMin / seekBar.getMax());
                final String seekText = String.format("%s/%s", FormatUtils.formatMillisMinSec
                                (pos),
                        FormatUtils.formatMillisMinSec((int) totalMin));
                Logger.d("TAG", "调整进度2：" + seekText);
                progressText.setText(seekText);

                // An inaccurate seek followed by start, so a release also resumes playback that
                // was paused.
                player.seekTo(pos, IPlayer.SeekMode.Inaccurate);
                player.start();
            }

            // Runs even when the throttle rejects the release, so the bar style and the visible
            // groups are always restored after a drag.
            Logger.d("TAG", "onStopTrackingTouch");
            updateSeekBarStyle(false);
            contentsGroup.setVisibility(View.VISIBLE);
            progressGroup.setVisibility(View.GONE);

            // Cleared last so that position updates resume only after the seek has been issued.
            seekDragging = false;
        }
    };

    /**
     * Set in onPause so onResume can tell a real pause apart from the first resume.
     */
    private boolean paused = false;
    /**
     * Path or URL chosen by requestPlayUrl; handed to the player as its data source on a reset
     * start.
     */
    protected String proxyUrl = null;

    private AliPlayer player;
    /**
     * Set in onDestroyView and cleared in onCreateView; it blocks ensurePlayer from creating a new
     * player and keeps late callbacks from touching views.
     */
    private boolean viewDestroyed = false;

    /**
     * Last CurrentPosition value in ms; combined with loopedPosition it gives the total time
     * watched.
     */
    private long currentPosition;
    private long duration;
    /**
     * Sum of the durations of finished loops, increased on each LoopingStart and reset on every
     * visibility change.
     */
    private long loopedPosition;

    /**
     * Keeps reportVideoStart to one report per visible period; cleared in setUserVisibleHint.
     */
    private boolean durationReported = false;

    private void reportPlayStat() {
        // Example: a 30000 ms video looped twice gives loopedPosition 60000; with currentPosition
        // 12000, realPos is 72000, so 72 s is sent against a 30 s duration.
        long realPos = currentPosition + loopedPosition;
        if (userVisible && duration > 0 && realPos > 0) {
            DownloadStats.sendPlayDurLog(video.resourceId, pid,
                    rootId, 15, fromSource, VideoSource.Melnodex, -1, -1, cid,
                    (int) realPos / 1000, (int) duration / 1000, 0);
        }
    }

    /**
     * Calls ensurePlayer, so logging with this tag can create the player as a side effect; the
     * returned text is always empty.
     */
    private String playerDebugTag() {
        ensurePlayer();
        return "";
    }

    /**
     * Lazily creates one looping player per fragment. Returns null before the fragment is attached
     * to an activity or after its view is destroyed, so every caller must handle null.
     */
    private AliPlayer ensurePlayer() {
        if (player != null) {
            return player;
        }
        if (getActivity() == null || viewDestroyed) {
            return null;
        }
        player = AliPlayerFactory.createAliPlayer(getActivity());
        // Looping makes the player emit LoopingStart instead of stopping, which the info listener
        // uses to accumulate loopedPosition.
        player.setLoop(true);
        player.setOnCompletionListener(new IPlayer.OnCompletionListener() {
            @Override
            public void onCompletion() {
                ShareHelper.onEventWithLabel("ali_player_video_p", "onCompletion");
            }
        });
        player.setOnErrorListener(new IPlayer.OnErrorListener() {
            @Override
            public void onError(ErrorInfo errorInfo) {
                int code = errorInfo.getCode().getValue();
                String xtr = errorInfo.getExtra();
                // Once the view is gone, errors are only logged and no event is sent.
                if (viewDestroyed) {
                    Logger.i(TAG, "onError, " + code + "--->" + xtr);
                    Logger.i(TAG, "onError, mvFrag 已经退出，不在处理错误");
                    return;
                }
                Logger.i(TAG,
                        "onError, code:" + code + " extra:" + xtr + " msg:" + errorInfo.getMsg());
                ShareHelper.onEventWithLabel("ali_player_video_p", "onError code: " + code + " " +
                        "msg:" + errorInfo.getMsg());
            }
        });
        player.setOnRenderingStartListener(new IPlayer.OnRenderingStartListener() {
            @Override
            public void onRenderingStart() {
                // The cover stays visible until the first frame is drawn, hiding the black texture
                // before then.
                coverImage.setVisibility(View.GONE);
            }
        });
        player.setOnPreparedListener(new IPlayer.OnPreparedListener() {
            @Override
            public void onPrepared() {
                Logger.i(TAG, "onPrepared");
                ShareHelper.onEventWithLabel("ali_player_video_p", "onPrepared");
                AliPlayer player = ensurePlayer();
                if (player == null) {
                    return;
                }
                // Prepare is started by a reset startPlayback; visibility may have changed while
                // preparing, so the player only starts if still visible.
                if (userVisible) {
                    player.start();
                }
            }
        });
        player.setOnVideoSizeChangedListener(new IPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(int width, int height) {
            }
        });
        player.setOnStateChangedListener(new IPlayer.OnStateChangedListener() {
            @Override
            public void onStateChanged(int newState) {
                // Stored before the viewDestroyed check so the state read by startPlayback,
                // pausePlayback and togglePlayPause stays current.
                playerState = newState;

                if (viewDestroyed) {
                    Logger.i(TAG, "onStateChanged, mvFrag 已经退出，不在处理消息通知");
                    return;
                }
                if (newState == IPlayer.started) {
                    pausedIcon.setVisibility(View.GONE);
                } else if (newState == IPlayer.completion) {
                    Logger.d(TAG, "mv complete");
                }
            }
        });
        player.setOnInfoListener(new IPlayer.OnInfoListener() {
            @Override
            public void onInfo(InfoBean infoBean) {
                if (infoBean.getCode() == InfoCode.SwitchToSoftwareVideoDecoder) {
                    ShareHelper.onEventWithLabel("ali_player_video_p",
                            "SwitchToSoftwareVideoDecoder");
                } else if (infoBean.getCode() == InfoCode.LoopingStart) {
                    // Each loop adds one full duration; if the duration is known, a start report
                    // is also attempted, which does nothing after the first one.
                    loopedPosition += duration;
                    if (duration > 0) {
                        reportVideoStart();
                    }
                }

                // Buffered and current position events arrive often, so they are kept out of the
                // debug log.
                if (infoBean.getCode() != InfoCode.BufferedPosition
                        && infoBean.getCode() != InfoCode.CurrentPosition) {
                    Logger.d(TAG, "onInfo code:" + infoBean.getCode() + "   value:" +
                            infoBean.getExtraValue());
                } else {
                    if (infoBean.getCode() == InfoCode.CurrentPosition) {
                        // Skipping updates while dragging also leaves currentPosition at its last
                        // value until the seek finishes.
                        if (seekDragging) {
                            return;
                        }
                        currentPosition = infoBean.getExtraValue();

                        AliPlayer player = ensurePlayer();
                        if (player == null) {
                            return;
                        }
                        duration = player.getDuration();
                        if (duration != 0) {
                            // Example: position 45000 ms in a 90000 ms video gives 500; values
                            // outside 0..max are dropped instead of being clamped.
                            int newProgress = (int) (currentPosition * 1000.0f / duration);
                            if (newProgress >= 0 && newProgress <= progressBar.getMax()) {
                                progressBar.setProgress(newProgress);
                            }
                        }
                        // The start report is sent once playback passes 5 s, or earlier on the
                        // first loop.
                        if (currentPosition > 5000) {
                            reportVideoStart();
                        }
                    }
                }
            }
        });
        player.setScaleMode(IPlayer.ScaleMode.SCALE_ASPECT_FIT);
        // The config must be read, changed and set back for the new mMaxDelayTime to take effect.
        PlayerConfig playerConfig = player.getConfig();
        playerConfig.mMaxDelayTime = 5000;
        player.setConfig(playerConfig);
        return player;
    }

    private int playerState;

    private int getPlayerState() {
        return playerState;
    }

    /**
     * All parameters go into the arguments bundle so the fragment can rebuild its state from it
     * after being recreated.
     */
    public static PVideoViewFrg newInstance(int pos, CommonBean video, String fromSource, int pid,
                                            int rootId, int cid) {
        PVideoViewFrg f = new PVideoViewFrg();
        Bundle arg = new Bundle();
        arg.putInt(KEY_POS, pos);
        arg.putParcelable(KEY_VIDEO, video);
        arg.putString(KEY_FROM, fromSource);
        arg.putInt(KEY_PID, pid);
        arg.putInt(KEY_ROOTID, rootId);
        arg.putInt(KEY_CID, cid);
        f.setArguments(arg);
        return f;
    }

    private void loadCover() {
        if (video == null) {
            return;
        }
        // Stamps the bean with this fragment's position before the cover is loaded.
        video.position = position;
        // An empty cover URL clears the image instead of leaving an earlier drawable in place.
        if (StringUtils.isEmpty(video.coverUrl)) {
            coverImage.setImageDrawable(null);
            return;
        }
        ImageDisplayManager.getInstance().displayImage(coverImage, video.coverUrl, imageOptions);
    }

    private void readArguments() {
        Bundle b = getArguments();
        if (b == null) {
            return;
        }
        position = b.getInt(KEY_POS);
        video = b.getParcelable(KEY_VIDEO);
        // getString returns null when the key is missing, which replaces the "unknown" default.
        fromSource = b.getString(KEY_FROM);
        pid = b.getInt(KEY_PID);
        rootId = b.getInt(KEY_ROOTID);
        cid = b.getInt(KEY_CID);
    }

    private void initTextureView() {
        // Creates the player early; when the surface becomes available, playback still waits for
        // the fragment to be visible.
        ensurePlayer();
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                Logger.d(TAG, "surfaceCreated " + playerDebugTag());
                if (ensurePlayer() != null) {
                    createSurface(surface);
                    startPlayback(true);
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                Logger.d(TAG, "surfaceDestroyed " + playerDebugTag());
                if (player != null) {
                    player.setSurface(null);
                }
                // Clearing the surface makes startPlayback refuse to run until a new texture
                // arrives; returning true lets the TextureView release the SurfaceTexture.
                PVideoViewFrg.this.surface = null;
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {

            }
        });
    }

    private void resetSeekBarStyle() {
        updateSeekBarStyle(false);
    }

    private void createSurface(SurfaceTexture st) {
        // A Surface is built only once per texture, since onSurfaceTextureDestroyed clears the
        // field before a new texture can arrive.
        if (surface == null && st != null) {
            surface = new Surface(st);
        }
    }

    private void initViews(View rootView) {
        coverImage = ViewFinder.find(rootView, R.id.cover_image);
        textureView = ViewFinder.find(rootView, R.id.texture_view);
        controllerView = ViewFinder.find(rootView, R.id.v_controller);
        pausedIcon = ViewFinder.find(rootView, R.id.iv_video_paused);
        contentsGroup = ViewFinder.find(rootView, R.id.group_contents);
        progressGroup = ViewFinder.find(rootView, R.id.group_prog);
        progressBar = ViewFinder.find(rootView, R.id.bar_progress);
        titleView = ViewFinder.find(rootView, R.id.tv_title);
        progressText = ViewFinder.find(rootView, R.id.tv_prog);
        // Needs readArguments to have run first; a missing video shows an empty title.
        titleView.setText(video == null ? "" : video.title);
        progressBar.setOnSeekBarChangeListener(seekBarListener);
        controllerView.setOnClickListener(this);
        // The bar starts in the normal style, with no thumb.
        resetSeekBarStyle();
    }

    /**
     * Cover images are cached in memory with the default cache mode.
     */
    private DisplayOptions imageOptions = new DisplayOptions.Builder()
            .cacheInMemory(true)
            .cacheMode(DisplayOptions.CacheMode.DEFAULT)
            .build();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        View rootView = inflater.inflate(R.layout.item_p_video_view, container, false);
        // Reset before anything else so ensurePlayer can create a player for the recreated view;
        // arguments are read before initViews because it uses the title.
        viewDestroyed = false;
        readArguments();
        initViews(rootView);
        loadCover();
        initTextureView();
        return rootView;
    }

    /**
     * Any exception from the proxy is only printed, so callers can always continue.
     */
    public static void stopUrlCaching() {
        if (!TextUtils.isEmpty(lastPlayUrl)) {
            try {
                ProxyCacheManager.getInstance().stopCaching(lastPlayUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void startPlayback(boolean reset) {
        AliPlayer player = ensurePlayer();
        // Called from both the surface callback and the visibility hint; it returns early unless
        // visible, with a player and a surface, and not already started.
        if (!userVisible || player == null || getPlayerState() == IPlayer.started
                || surface == null) {
            return;
        }

        Logger.d(TAG, "startPlay() " + playerDebugTag());
        // Must run before the data source is set, because it fills proxyUrl; it also re-registers
        // the cache listener on a resume.
        requestPlayUrl();
        player.setSurface(surface);
        if (reset) {
            // Stop, new source, then prepare; prepare is asynchronous and playback starts in
            // onPrepared.
            player.stop();
            UrlSource urlSource = new UrlSource();
            urlSource.setUri(proxyUrl);
            player.setDataSource(urlSource);
            player.prepare();
            // Counts reset starts in shared preferences under a fixed key.
            int count = Prefs.getInt("key_video_play_times", 0);
            Prefs.putInt("key_video_play_times", ++count);
            ShareHelper.onEventWithLabel("ali_player_video_p", "onStart");
        } else {
            player.start();
        }
    }

    private void pausePlayback() {
        IPlayer player = ensurePlayer();
        if (player == null) {
            return;
        }
        // Pauses only from started or prepared; other states are left as they are.
        if (getPlayerState() == IPlayer.started || getPlayerState() == IPlayer
                .prepared) {
            player.pause();
        }
    }

    private void updateSeekBarStyle(boolean dragging) {
        if (dragging) {
            // The pressed drawables are used while dragging; requestLayout makes the changed thumb
            // and progress drawables take effect.
            progressBar.setThumb(getResources().getDrawable(R.drawable.play_progress_thumb_pressed));
            progressBar.setProgressDrawable(getResources().getDrawable(R.drawable
                    .mv_player_seekbar_pressed));
            progressBar.requestLayout();
        } else {
            progressBar.setThumb(null);
            progressBar.setProgressDrawable(getResources().getDrawable(R.drawable
                    .mv_player_seekbar_normal));
            progressBar.requestLayout();
        }
    }

    private void reportVideoStart() {
        if (!durationReported) {
            DownloadStats.sendPlayLogWithQuality(video.resourceId, pid, rootId, 15, fromSource,
                    VideoSource.Melnodex, -1, -1, cid);
            durationReported = true;
        }
    }

    private void togglePlayPause() {
        IPlayer player = ensurePlayer();
        if (player == null) {
            return;
        }
        // Any state other than started or prepared counts as paused, so a tap resumes playback;
        // otherwise it pauses and shows the icon.
        if (getPlayerState() != player.started && getPlayerState() != player.prepared) {
            player.start();
            pausedIcon.setVisibility(View.GONE);
            updateSeekBarStyle(false);
        } else {
            player.pause();
            pausedIcon.setVisibility(View.VISIBLE);
            // Animates 100 to 0 over 200 ms: scale goes from 2.0 (1 + 0.01 × 100) down to 1.0, and
            // alpha from 0.6 (1 - 100 × 0.004) up to 1.0.
            ValueAnimator pausedIconAnimator = ValueAnimator.ofInt(100, 0);
            pausedIconAnimator.setTarget(pausedIcon);
            pausedIconAnimator
                    .setDuration(200).start();
            pausedIconAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    int value = (int) valueAnimator.getAnimatedValue();
                    ViewAnimHelper.setScaleX(pausedIcon, (float) (1 + 0.01 * value));
                    ViewAnimHelper.setScaleY(pausedIcon, (float) (1 + 0.01 * value));
                    ViewAnimHelper.setAlpha(pausedIcon, 1 - value * 0.004f);
                }
            });
        }
    }

    protected void requestPlayUrl() {
        // Stops caching the previous URL first, even when this video has no URL.
        stopUrlCaching();
        if (video == null) {
            return;
        }
        Logger.i(TAG, "requestMvUrl");

        HttpProxyCacheServer caching = ProxyCacheManager.getInstance();
        final String orgUrl = video.getPlayUrl();
        if (TextUtils.isEmpty(orgUrl)) {
            return;
        }
        lastPlayUrl = new StringBuilder(video.getPlayUrl())
                .append(caching.isAlive() ? "?alive=1" : "?alive=0")
                .append("&ver=" + "")
                .append("&from=" + PlayerManager.getInstance().getBean().from)
                .toString();
        // Melnodex sources are redirected to the configured video host
        if (video.resType == VideoSource.Melnodex) {
            String ipUrl = DnsDetector.getInstance().getCdnDomain();
            if (!StringUtils.isEmpty(ipUrl) && !StringUtils.isEmpty(lastPlayUrl)) {
                Uri uri = Uri.parse(lastPlayUrl);
                if (uri != null && !StringUtils.isEmpty(uri.getHost())) {
                    // Every occurrence of the host string in the URL is replaced by the CDN
                    // domain, not just the host part.
                    lastPlayUrl = lastPlayUrl.replace(uri.getHost(), ipUrl);
                    Logger.d("devuser", "play url::" + video.getPlayUrl());
                }
            }
        }

        // Unregistering first leaves this fragment listening only to the current URL.
        caching.unregisterCacheListener(this);
        caching.registerCacheListener(this, lastPlayUrl);

        String playUrl;
        // Order of choice: a playable local file, then a cached file, then the proxy URL; the
        // event records whether the proxy returned a different URL from the one it was given.
        File file = VideoCacheChecker.findPlayableFile(video);
        if (file != null) {
            playUrl = file.getPath();
        } else {
            file = VideoCacheChecker.findCachedFile(video);
            if (file != null) {
                playUrl = file.getPath();
            } else {
                playUrl = caching.getProxyUrl(lastPlayUrl);
                ShareHelper.onEventWithLabel("video_cache_alive", "alive():" + !TextUtils.equals(playUrl,
                        lastPlayUrl));
            }
        }

        Logger.d(TAG, "proxyUrl: " + playUrl);
        Logger.d(TAG, "orgUrl: " + lastPlayUrl);
        proxyUrl = playUrl;
    }

    /**
     * Cache progress is ignored; the listener is registered only for the current URL.
     */
    @Override
    public void onCacheAvailable(File file, String url, int percentsAvailable) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.v_controller:
                togglePlayPause();
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The stats are reported before userVisible is cleared, because reportPlayStat requires it
        // to be true.
        reportPlayStat();
        userVisible = false;
        Logger.d(TAG, "onDestroyView" + playerDebugTag());
        viewDestroyed = true;
        ProxyCacheManager.getInstance().unregisterCacheListener(this);
        // The player is released and set to null; ensurePlayer won't make a new one until
        // onCreateView clears viewDestroyed.
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes without a reset only after a real pause, so the current source is kept.
        if (paused) {
            paused = false;
            startPlayback(false);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Playback pauses whenever the fragment is stopped, even if it is still marked visible.
        pausePlayback();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Logger.d(TAG, "setUserVisibleHint: " + isVisibleToUser + playerDebugTag());
        // Play duration is reported only on a visible-to-hidden change.
        if (userVisible && !isVisibleToUser) {
            reportPlayStat();
        }
        userVisible = isVisibleToUser;
        // Loop offset and start flag are reset so each visible period is counted anew;
        // currentPosition is left as it is.
        loopedPosition = 0;
        durationReported = false;
        if (userVisible) {
            // Becoming visible always does a reset start, reloading the source from the beginning.
            startPlayback(true);
        } else {
            pausePlayback();
        }
    }
}
