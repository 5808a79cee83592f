/*
 * Draws the panel shown while media is cast to a DLNA device and keeps the phone's PlayerPanel in
 * step with that device. startCast fills in the views, resets the counters, registers this object
 * as the DLNAManager listener and installs a panel callback. When the panel invokes that callback,
 * the container is shown and startCasting asks DLNAManager to play the current item. Device
 * results arrive through onAction, onTransportState and onPosition, and each one is reposted onto
 * the container view's thread. A successful START resumes playback, starts a one-second poll and
 * may seek to the saved start position. The polled position and duration later decide whether
 * STOPPED means completed or interrupted; unregisterListeners and destroy undo the setup.
 */
package com.melnodex.child.story.ui.view;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.manager.AudioRepository;
import com.melnodex.child.story.dlna.DLNAManager;
import com.melnodex.child.story.dlna.control.AvTransportControl;
import com.melnodex.child.story.logs.DownloadStats;
import com.melnodex.child.story.event.EventCenter;
import com.melnodex.child.story.event.EventType;
import com.melnodex.child.story.listener.MvUrlCallback;
import com.melnodex.child.story.media.player.PlayerLocator;
import com.melnodex.child.story.media.playlist.Playlist;
import com.melnodex.child.story.media.playlist.PlayerState;
import com.melnodex.child.story.share.ShareHelper;
import com.melnodex.child.story.ui.view.player.PlayerPanel;

import lib.common.base.log.Logger;
import common.core.base.util.CountdownTimer;
import com.melnodex.base.utils.ToastUtil;
import lib.common.core.callback.Callback;

import org.fourthline.cling.support.model.TransportState;

/**
 * 说明:
 *      投屏时，界面显示的控制，及与手机播放器的交互同步。
 */
public class CastScreenController implements CountdownTimer.TickListener, AvTransportControl.TransportListener {
    private static final String LOG_TAG = "d";
    View containerView;
    PlayerPanel controller;
    private TextView deviceTitle;
    TextView castStatus;
    private Button quitButton;
    Button changeDeviceButton;
    Button retryButton;

    public static final String mvQuality = "MP4";

    /**
     * Automatic START retries used in this session, capped at 3 in onAction and reset by startCast
     * and by any successful START.
     */
    int retryCount;

    Activity activity;
    /**
     * Last nonzero position and total reported by onPosition, in milliseconds; onTransportState
     * uses them to classify a STOPPED state.
     */
    int position;
    int duration;
    /**
     * Position handed to startCast; it is sought to after a successful START only when above 1000.
     */
    int startPosition;
    /**
     * True once the play log has been sent for the current cast session.
     */
    private boolean reported;

    /**
     * Drives onTick; started on a successful START and stopped by startCast, disconnect, a STOPPED
     * state and unregisterListeners.
     */
    CountdownTimer progressTimer = new CountdownTimer(this);

    public CastScreenController(Activity activity, PlayerPanel stateInfoPanel, View containerView) {
        controller = null;
        retryCount = 0;
        this.activity = activity;
        this.controller = stateInfoPanel;
        this.containerView = containerView;
        // containerView must already be assigned here, because initViews looks up every child view
        // inside it.
        initViews();
    }

    /**
     * Runs from the panel callback, the retry button and the automatic retries in onAction;
     * clearing reported lets each new attempt send its own play log.
     */
    void startCasting() {
        reported = false;
        CommonBean bean = PlayerLocator.getPlayer().getCurrent();
        DLNAManager.getInstance().startPlay(bean);
    }

    /**
     * Sends at most one play report per cast session. A position of 0 re-arms the report, though
     * onPosition drops pos == 0 before calling here, so in practice startCasting is what
     * clears the flag.
     */
    private void reportProgress(int position) {
        if (position == 0) {
            reported = false;
        }

        // 播放超过5秒后上报一次
        if (!reported && position > 5000) {
            CommonBean resolvedBean = PlayerLocator.getPlayer().getPlayingBean();
            CommonBean album = PlayerLocator.getPlayer().getBean();
            if (resolvedBean != null) {
                // A missing or non-numeric album key leaves sk at 0; a parse failure is only
                // logged.
                int sk = 0;
                if (album != null && !TextUtils.isEmpty(album.key)) {
                    try {
                        sk = Integer.parseInt(album.key);
                    } catch (Exception e) {
                        Logger.d("TAG", "exception: " + e);
                    }
                }
                Playlist loopList = PlayerLocator.getPlayer().getPlaylist();
                boolean loop = loopList != null && loopList.isLooping();
                int albumId = album == null ? 0 : album.resourceId;
                // When the playlist loops and the item has a parent id, that parent id is logged
                // in place of the album's resourceId.
                if (loop && resolvedBean.parentPid > 0) {
                    albumId = resolvedBean.parentPid;
                }
                int secId = album == null ? 0 : album.rootId;
                int resPage = 15;
                DownloadStats.sendPlayLogWithQuality(resolvedBean.resourceId, albumId, secId, resPage, "dlna",
                        resolvedBean.resType, -1,
                        resolvedBean.getVideoType(true), sk);
            }
            // Set even when resolvedBean is null, so a missing bean skips the report for the rest
            // of the session.
            reported = true;
        }
    }

    private void initViews() {
        deviceTitle = containerView.findViewById(R.id.tv_device_title);
        castStatus = containerView.findViewById(R.id.tv_cast_screen_status);
        quitButton = containerView.findViewById(R.id.bt_quit_cast_screen);
        changeDeviceButton = containerView.findViewById(R.id.bt_change_device);
        retryButton = containerView.findViewById(R.id.bt_retry_cast_screen);
        quitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.setAdVisible(true);
            }
        });
        changeDeviceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the choice of another target device to DLNAManager.
                DLNAManager.getInstance().selectDevice();
            }
        });
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // retryCount is not reset here, so once the three automatic retries are spent, a
                // failed manual retry goes straight to the failure state.
                startCasting();
            }
        });
    }

    public boolean isCasting() {
        return DLNAManager.getInstance().isCasting();
    }

    public void disconnect() {
        // The poll asks the selected device, which a disconnect clears.
        progressTimer.stop();
        DLNAManager.getInstance().disconnect();
    }

    public int getDuration() {
        return duration;
    }

    public int getCurrentPosition() {
        return 0;
    }

    /**
     * The panel moves before the device is told to seek, and true is returned whatever the device
     * does.
     */
    public boolean seekTo(int position) {
        controller.setPosition(position);
        DLNAManager.getInstance().seekTo(position);
        return true;
    }

    /**
     * Needs a selected device and a current playlist, since both are dereferenced without checks.
     * Casting itself only begins when the panel invokes the callback installed below.
     */
    public void startCast(final int position) {
        Playlist player = PlayerLocator.getPlayer().getPlaylist();
        AudioRepository.Ins.setCurrentList(player);
        CommonBean bean = player.getResolvedCurrent();
        deviceTitle.setText(DLNAManager.getInstance().getSelectedDevice().getFriendlyName2());
        castStatus.setText(R.string.cast_screen_connecting);
        changeDeviceButton.setVisibility(View.GONE);
        retryButton.setVisibility(View.GONE);
        controller.setTitle(bean.title);
        controller.setProgress(bean.totalTime);
        progressTimer.stop();
        // With duration and position at zero, onTransportState ignores a STOPPED state until
        // onPosition has reported real progress.
        duration = 0;
        retryCount = 0;
        this.position = 0;
        startPosition = position;

        // Device events and cache URI events are routed here until unregisterListeners removes
        // both.
        DLNAManager.getInstance().setListener(this);
        EventCenter.getInstance().register(EventType.OBSERVER_MVCACHE, mediaListener);
        controller.setCallback(new Callback<Object>() {
            @Override
            public Object call(Object data, Object extra) {
                containerView.setVisibility(View.VISIBLE);
                startCasting();
                return null;
            }
        });
    }

    public void resumePlay() {
        DLNAManager.getInstance().resume();
    }

    /**
     * Registered for OBSERVER_MVCACHE in startCast and removed in unregisterListeners. Only URI
     * changes are forwarded, and onUriChanged treats them as prepared.
     */
    private MvUrlCallback mediaListener = new MvUrlCallback() {

        @Override
        public void onUriChanged(Uri mUri) {
            CastScreenController.this.onUriChanged(mUri, true);
        }

        @Override
        public void onPlayUriChanged(Uri mUri, boolean isPrepared) {
            CastScreenController.this.onUriChanged(mUri, isPrepared);
        }

        @Override
        public void onTimeChanged(long percent) {
        }

        @Override
        public void onBufferingChanged(boolean atom) {

        }

        @Override
        public void onImageChanged(Uri uri) {

        }

        @Override
        public void onTitleChanged(String s) {

        }

        @Override
        public void onProgressChanged(int downloadPercent) {

        }

        @Override
        public void onDurationChanged(int toastCode) {

        }

        @Override
        public void onCompletion() {

        }

        @Override
        public void onErrorCode(int mMediaCode) {
        }

    };

    private void onUriChanged(final Uri mUri, boolean isPrepared) {
    }

    @Override
    public void onTick() {
        // Each tick asks the device for its position and then its state.
        DLNAManager.getInstance().updatePosition();
        DLNAManager.getInstance().updateState();
    }

    @Override
    public void onTransportState(final TransportState state) {
        // containerView is read once into a local so that a destroy racing this call cannot null
        // it between the check and the post.
        View view = containerView;
        if (view == null) {
            return;
        }
        view.post(new Runnable() {
            @Override
            public void run() {
                Logger.d(LOG_TAG, "onTransportStateEvent " + state);
                // destroy may run before the posted runnable, so a null controller ends it
                // quietly.
                if (controller == null) {
                    return;
                }


                switch (state) {
                    case PLAYING:
                        controller.setListener(PlayerState.PLAYING);
                        break;
                    case STOPPED:
                        // A STOPPED state before any position has arrived, for example while
                        // connecting, changes nothing.
                        if (duration != 0 || position != 0) {
                            progressTimer.stop();
                            // 停止时离结尾不超过1秒视为播放完成
                            if (position == 0 || duration - position > 1000) {
                                controller.setListener(PlayerState.STOPPED);
                                castStatus.setText(R.string.connection_interrupt);
                                retryButton.setVisibility(View.VISIBLE);
                            } else {
                                controller.setListener(PlayerState.COMPLETED);
                            }
                        }
                        break;
                    case PAUSED_PLAYBACK:
                        controller.setListener(PlayerState.PAUSED);
                        break;
                    default:
                        break;
                }

            }
        });
    }

    @Override
    public void onAction(final AvTransportControl.TransportAction action, final boolean isSuccess) {
        View iViewDeviceList = containerView;
        if (iViewDeviceList == null) {
            return;
        }
        iViewDeviceList.post(new Runnable() {
            @Override
            public void run() {
                if (controller == null) {
                    return;
                }
                switch (action) {
                    case START:
                        // The panel is set to PLAYING before the outcome is checked, so a failed
                        // START briefly shows PLAYING too.
                        controller.setListener(PlayerState.PLAYING);
                        if (isSuccess) {
                            // The device has only taken the address: ask it to play.
                            resumePlay();
                            castStatus.setText(R.string.cast_screening);
                            changeDeviceButton.setVisibility(View.VISIBLE);
                            retryButton.setVisibility(View.GONE);
                            progressTimer.start(1000, 1000);
                            // The seek waits one second after the START, and controller is checked
                            // again because destroy may have run in between.
                            if (startPosition > 1000) {
                                containerView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (controller != null) {
                                            seekTo(startPosition);
                                        }
                                    }
                                }, 1000);
                            }

                            // The label carries the retries used, so success after two retries is
                            // logged as start_successed2.
                            ShareHelper.onEventWithLabel("tv_dlna", "start_successed" + retryCount);
                            ShareHelper.onEvent("dlna_success");
                            retryCount = 0;
                        } else {
                            // Allows up to four attempts in all, the first plus three retries; the
                            // fourth failure shows the failed status with both buttons.
                            if (retryCount < 3) {
                                retryCount++;
                                startCasting();
                            } else {
                                castStatus.setText(R.string.cast_screen_failed);
                                retryButton.setVisibility(View.VISIBLE);
                                changeDeviceButton.setVisibility(View.VISIBLE);

                                ShareHelper.onEventWithLabel("tv_dlna", "start_failed");
                            }
                        }
                        break;
                    case PLAY:
                        if (isSuccess) {
                            controller.setListener(PlayerState.PLAYING);
                        } else {
                            ToastUtil.show(activity.getString(R.string.connect_exception_play_failed));
                        }
                        break;
                    case STOP:
                        if (isSuccess) {
                            controller.setListener(PlayerState.STOPPED);
                        }
                        break;
                    case PAUSE:
                        if (isSuccess) {
                            controller.setListener(PlayerState.PAUSED);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void onPosition(final int total, final int pos) {
        View iViewDeviceList = containerView;
        if (iViewDeviceList == null) {
            return;
        }
        iViewDeviceList.post(new Runnable() {
            @Override
            public void run() {
                if (controller == null) {
                    return;
                }
                // Reports with a zero total or position are dropped before they can reset the
                // panel or the stored progress.
                if (total == 0 || pos == 0)
                    return;
                controller.setProgress(total);
                controller.setPosition(pos);
                // reportProgress runs before position is stored, so it sees the new value rather
                // than the previous one.
                reportProgress(pos);
                position = pos;
                duration = total;
            }
        });
    }

    public void destroy() {
        // Must come before the fields are cleared, because unregisterListeners dereferences
        // containerView and controller.
        unregisterListeners();

        activity = null;
        containerView = null;
        controller = null;
        deviceTitle = null;
        castStatus = null;
        quitButton = null;
        changeDeviceButton = null;
        retryButton = null;
    }

    public void unregisterListeners() {
        progressTimer.stop();
        containerView.setVisibility(View.GONE);
        DLNAManager.getInstance().setListener(null);
        // A no-op callback replaces the casting one, so the panel can no longer start a cast after
        // this call.
        controller.setCallback(new Callback<Object>() {
            @Override
            public Object call(Object data, Object extra) {
                return null;
            }
        });
        EventCenter.getInstance().unregister(EventType.OBSERVER_MVCACHE, mediaListener);
    }
}
