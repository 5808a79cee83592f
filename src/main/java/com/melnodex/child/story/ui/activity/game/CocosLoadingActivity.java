/*
 * Shows a loading screen for a game item passed in the intent as a CommonBean, starts its download
 * shortly after creation, and follows progress, error and completion events from EventBus, keeping
 * only those whose resourceId matches the screen's bean. When the completion event arrives,
 * prepareGameFiles checks the extracted files against a .cfg.dat manifest in the game directory
 * and, if the check fails, unzips the downloaded archive there. The result goes through
 * EventManager, which sets gameReady and launches the game. The gameReady and exitPending flags
 * are shared with the exit dialog: the game starts only when files are ready and no exit dialog is
 * open, and cancelling that dialog resumes a pending launch. Download or unzip failures open a
 * retry dialog that deletes the given paths and downloads again.
 */
package com.melnodex.child.story.ui.activity.game;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.melnodex.base.io.FileIo;
import com.melnodex.base.io.PathUtils;
import com.melnodex.base.io.StreamUtils;
import com.melnodex.base.io.ZipUtils;
import lib.common.base.log.Logger;
import com.melnodex.base.utils.ToastUtils;
import com.melnodex.child.story.config.AppConfig;
import com.melnodex.child.story.R;
import com.melnodex.child.story.cache2.ContentManager;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.mgr.DataManager;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.download.DownloadTask;
import com.melnodex.child.story.download.DownloadError;
import com.melnodex.child.story.download.DownloadInfo;
import com.melnodex.child.story.messagemgr.EventManager;
import com.melnodex.child.story.event.BeanListEvent;
import com.melnodex.child.story.ui.frg.bill.BillingManager;
import com.melnodex.child.story.ui.util.ConfirmDialog2;
import com.melnodex.child.story.ui.util.GameDownloadManager;
import com.melnodex.child.story.ui.view.StudyProgress;
import com.melnodex.core.utils.RetryTask;
import com.melnodex.base.utils.StringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Subclasses such as PCocosLoadingActivity only swap the layout through getLayoutResId.
 */
public class CocosLoadingActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "CocosLoadingActivity";
    private TextView progressText;
    private StudyProgress progressView;
    private CommonBean bean;
    /**
     * Set by startDownload from DataManager.getGameDir(bean). It is read by prepareGameFiles and
     * handed to the game activity, and stays null until the first download starts.
     */
    private String gameDir = null;

    /**
     * Becomes true only in the completion action after a successful prepare. Until then launchGame
     * does nothing.
     */
    private boolean gameReady = false;
    private DownloadTask downloader = null;
    // 退出对话框是否显示
    private boolean exitPending = false;

    /**
     * Has no effect before gameReady is set. It records the bean in history, opens the matching
     * game screen and finishes this loading screen.
     */
    private void launchGame() {
        if (gameReady) {
            if (bean != null) {
                ContentManager.getInstance().getHisDataHelper().insert(bean);
            }
            // Items with gType 1 or one of these two resource ids go to GameServerActivity, or to
            // its P variant when screenType is 1, and receive the whole bean bundle. All others go
            // to CocosGameActivity with the extracted directory path.
            if (bean.gType == 1 || bean.resourceId == 30000050 || bean.resourceId == 30000049) {
                Intent it;
                if (bean.screenType == 1) {
                    it = new Intent(CocosLoadingActivity.this, PGameServerActivity.class);
                } else {
                    it = new Intent(CocosLoadingActivity.this, GameServerActivity.class);
                }
                it.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                it.putExtra("version", bean.version);
                it.putExtra("rid", bean.resourceId);

                launchActivity(it);
            } else {
                Intent i = new Intent(CocosLoadingActivity.this, CocosGameActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                i.putExtra("game_dir", gameDir);
                i.putExtra("source", AppConfig.INSTALL_SOURCE);
                // The VIP state is sent as 1 or 0 rather than a boolean.
                i.putExtra("vip", UserManager.getInstance().canUseVip() ? 1 : 0);
                i.putExtra("rid", bean.resourceId);
                i.putExtra("rootid", bean.rootId);
                startActivity(i);
            }
            // Removes the loading screen from the back stack, so leaving the game does not return
            // here.
            finish();
        }
    }

    /**
     * Goes through startActivityWithBean, which adds the bean bundle under PARAM_BEAN before
     * starting.
     */
    private void launchActivity(Intent i) {
        startActivityWithBean(i);
    }


    protected int getLayoutResId() {
        return R.layout.activity_cocos_game;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(getLayoutResId());

        progressText = (TextView) findViewById(R.id.tv_dload_process);
        progressView = (StudyProgress) findViewById(R.id.v_prog);
        findViewById(R.id.iv_back).setOnClickListener(this);

        Intent intent = this.getIntent();
        if (intent != null) {
            // If there is no intent, bean stays null and every event handler ignores its events.
            bean = CommonBean.fromBundle(intent.getExtras());
        }

        // Only the first tick starts the download. Ticks past the tenth stop the task, so it
        // serves as a single deferred start.
        new RetryTask(new RetryTask.Listener() {
            @Override
            public void onTick(RetryTask task) {
                int count = task.getCount();
                if (count == 1) {
                    startDownload();
                } else if (count > 10) {// 超过最大重试次数
                    task.stop();
                }
            }

        }).start(100);

        super.onCreate(savedInstanceState);
        // Registered after super.onCreate and unregistered in onDestroy. The three @Subscribe
        // handlers receive events only in between.
        EventBus.getDefault().register(this);

        // 获取系统音量
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        Logger.d("TAG", "volume: " + volume);
        // A music volume of zero triggers a toast asking the user to turn the sound up.
        if (volume <= 0) {
            ToastUtils.show("调大音量才能听到声音哦");
        }
        BillingManager.getInstance().init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    // 启动下载
    private void startDownload() {
        Logger.d("CocosLoadingActivity", "downloadGame");
        // The directory is recomputed on each call, so a retry from the error dialog targets the
        // same location.
        gameDir = DataManager.getGameDir(bean);
        GameDownloadManager.startDownload(bean, 0, null);
    }

    private boolean isDownloadRequired() {
        return false;
    }

    /**
     * Called from the background completion handler, so the status text change is posted to the UI
     * thread while file checks and unzip stay off it.
     */
    private boolean prepareGameFiles() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (progressText != null) {
                    progressText.setText(getResources().getString(R.string.game_loading_unzip));
                }
            }

        });

        // 判断本地游戏文件是否完全。
        boolean isSuc = true;
        {
            // Each non-blank manifest line must read name:size. For example, main.js:2048 passes
            // only if gameDir/main.js exists and is exactly 2048 bytes. A malformed line, a
            // missing file, a size mismatch or a parse error marks failure and stops reading.
            String cfgPath = PathUtils.join(gameDir, ".cfg.dat");
            File file = new File(cfgPath);

            if (file.exists()) {
                InputStreamReader inputReader = null;
                BufferedReader bufReader = null;
                try {
                    inputReader = new InputStreamReader(new FileInputStream(file));
                    bufReader = new BufferedReader(inputReader);

                    String str = "";
                    // Stays true unless at least one entry is verified, so a manifest with only
                    // blank lines counts as a failure.
                    boolean isEmpty = true;
                    // str starts non-null so the first readLine runs. The loop ends by break
                    // either at end of file or at the first failed entry.
                    while (true) {
                        if (str != null) {
                            str = bufReader.readLine();
                            if (str != null) {
                                if (StringUtils.isEmpty(str.trim())) {
                                    continue;
                                }
                                String[] data = str.trim().split(":");
                                if (data == null || data.length != 2) {
                                    Logger.d(TAG, "set suc false 165");
                                    isSuc = false;
                                    break;
                                }
                                String filename = data[0];
                                try {
                                    long filesize = Long.parseLong(data[1]);

                                    String filePath = PathUtils.join(gameDir, filename);
                                    if (FileIo.exists(filePath)
                                            && (filesize == FileIo.size(filePath))) {
                                        isEmpty = false;
                                    } else {
                                        Logger.d(TAG, "set suc false 165");
                                        isSuc = false;
                                        break;
                                    }
                                } catch (Exception e) {
                                    Logger.e("kidsdev", e);
                                    Logger.d(TAG, "set suc false 165");
                                    isSuc = false;
                                    break;
                                }
                            } else {
                                //本地资源ok
                                break;
                            }
                        }
                    }
                    bufReader.close();
                    inputReader.close();
                    Logger.d(TAG, "set suc !isEmpty :" + !isEmpty);
                    if (isSuc && !isEmpty) {
                        Logger.d(TAG, "old game is OK!!!");
                    } else {
                        isSuc = false;
                    }
                } catch (Exception e) {
                    isSuc = false;
                } finally {
                    if (bufReader != null) {
                        StreamUtils.closeQuietly(bufReader);
                    }
                    if (inputReader != null) {
                        StreamUtils.closeQuietly(inputReader);
                    }
                }
            } else {
                isSuc = false;
            }
        }
        // Any failed check, a missing manifest, or a read error falls back to unzipping
        // bean.localPath into gameDir. A successful unzip alone makes the result true, without
        // rechecking the manifest.
        if (!isSuc) {
            try {
                Logger.d(TAG, "unzip game!!!");
                ZipUtils.unzip(this.bean.localPath, gameDir);
                isSuc = true;
            } catch (Exception e) {
                Logger.e(TAG, e);
                isSuc = false;
            }
        }

        return isSuc;
    }

    private void startActivityWithBean(Intent intent) {
        intent.putExtra("PARAM_BEAN", bean.toBundle());
        startActivity(intent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgDownGame(BeanListEvent.SecondBean msg) {
        CommonBean bean = msg.getBean();
        // Progress for other resources is ignored. While below 100 percent the label shows the
        // waiting text, and the bar follows the percentage.
        if (bean != null && this.bean != null && bean.resourceId == this.bean.resourceId) {
            this.bean.downloadSize = bean.downloadSize;
            this.bean.downloadSize = bean.downloadSize;
            if (bean.getPercent() < 100) {
                progressText.setText(getResources().getString(R.string.game_loading_waiting));
            }
            progressView.setProg(bean.getPercent());
        }
    }

    /**
     * 游戏下载错误
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgDownGameError(BeanListEvent.BeanDetail msg) {
        CommonBean bean = msg.getBean();
        if (bean == null) {
            return;
        }
        if (this.bean == null || bean.resourceId != this.bean.resourceId) {
            return;
        }

        DownloadError errorCode = msg.getOwner();
        final DownloadInfo task = msg.getExtra();
        try {
            // Space and network errors pass no paths, so retry only restarts the download. Other
            // errors also delete the final and temporary download files before retrying.
            if (errorCode == DownloadError.NOT_ENOUGH_SPACE) {
                showErrorDialog("手机空间不足，无法加载游戏" + errorCode);
            } else if (errorCode == DownloadError.NETWORK_UNAVAILABLE) {
                showErrorDialog("请检查手机网络状态" + errorCode);
            } else {
                showErrorDialog("游戏资源下载失败，是否重试" + errorCode, task.getFilePath(), task.getTempPath());
            }

            Logger.d("kidsdev", "未知错误");
        } catch (Exception e) {
            // A failure while building the dialog, such as a null DownloadInfo, is only logged.
            Logger.e(TAG, e);
        }
    }

    /**
     * 游戏下载完成
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMsgDownGameFin(final BeanListEvent.FirstBean msg) {
        boolean success;
        CommonBean bean = msg.getBean();
        if (bean == null) {
            return;
        }
        if (this.bean == null || bean.resourceId != this.bean.resourceId) {
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressView.setProg(100);
            }
        });

        this.bean.downloadSize = bean.downloadSize;
        this.bean.downloadSize = bean.downloadSize;
        success = prepareGameFiles();

        // Copied into a final local so the anonymous action can read it.
        final boolean finalSuc = success;
        EventManager.getInstance().post(new EventManager.DelayedAction() {
            @Override
            public void execute() {
                if (finalSuc) {
                    Logger.d("kidsdev", "解压成功");
                    gameReady = true;
                    if (!exitPending) {
                        launchGame();
                    }
                } else {
                    // On failure the retry dialog deletes the downloaded archive before
                    // downloading again.
                    showErrorDialog("游戏资源加载失败", CocosLoadingActivity.this.bean.localPath);
                    Logger.d("kidsdev", "解压失败");
                }
            }
        });
    }

    /**
     * 下载或者解压出错，重新下载
     */
    public void showErrorDialog(String message, final String... paths) {
        // Confirm deletes each non-empty path and then calls startDownload again, and cancel
        // closes the screen. With no paths given, the varargs array is empty and nothing is
        // deleted.
        ConfirmDialog2.showConfirm(CocosLoadingActivity.this, message,
                getResources().getString(R.string.game_dialog_retry_cancel),
                getResources().getString(R.string.game_dialog_retry_confirm), new ConfirmDialog2.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        //删除错误文件
                        if (paths != null) {
                            for (int i = 0; i < paths.length; i++) {
                                if (!StringUtils.isEmpty(paths[i])) {
                                    FileIo.delete(paths[i]);
                                }
                            }
                        }
                        //重新下载
                        startDownload();
                    }

                    @Override
                    public void onCancel() {
                        //退出
                        finish();
                    }
                });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the key-down of back is consumed and turned into the exit dialog, so the system
        // back action never closes this screen directly.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            showExitDialog();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    // 显示退出对话框
    private void showExitDialog() {
        // Set before the dialog appears, so a completion arriving while it is open only marks the
        // game ready.
        exitPending = true;
        ConfirmDialog2.showConfirm(CocosLoadingActivity.this,
                getResources().getString(R.string.game_dialog_close_text),
                getResources().getString(R.string.game_dialog_close_cancel),
                getResources().getString(R.string.game_dialog_close_confirm), new ConfirmDialog2.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        finish();
                    }

                    @Override
                    public void onCancel() {
                        exitPending = false;
                        // Launches here if the files finished preparing while the dialog was open.
                        if (gameReady) {
                            launchGame();
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Only the back icon is registered with this listener.
        switch (v.getId()) {
            case R.id.iv_back:
                showExitDialog();
                break;
        }

    }

}
