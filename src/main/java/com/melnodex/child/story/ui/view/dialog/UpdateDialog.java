/*
 * Shows an app update prompt, then downloads or installs the new APK. In forced mode
 * (UPDATE_CONF.isForce) it skips setup(), installs a back interceptor on MainActivity's controller
 * and never dismisses itself on a click. Otherwise it closes after any button. The isOptional
 * flag, checked separately, decides whether the ignore and cancel buttons appear. downloadApk
 * reuses an earlier download only when the file size matches the expected one.
 */
package com.melnodex.child.story.ui.view.dialog;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melnodex.child.story.R;
import com.melnodex.child.story.config.AppConfig;
import com.melnodex.child.story.data.manager.StoragePaths;
import com.melnodex.child.story.ui.activity.MainActivity;
import com.melnodex.child.story.ui.controller.MainHeaderController;
import com.melnodex.child.story.ui.util.BasePopupWindow;
import com.melnodex.child.story.view.receiver.DuoDownloadReceiver;

import java.io.File;

import com.melnodex.child.story.util.FileUtils;
import lib.common.app.util.ApkInstaller;
import lib.common.app.util.AppTaskRunner;
import lib.common.core.callback.Callback;
import com.melnodex.base.utils.StringUtils;
import lib.common.ui.util.VU;

public class UpdateDialog extends BasePopupWindow implements View.OnClickListener {

    private String apkName;
    private long apkSize;
    private String downloadUrl;
    private String updateContent;
    private Context context;
    /**
     * Always returns true. It is installed only in forced mode and removed in onDismissed or after
     * a click in non-forced mode.
     */
    private MainHeaderController.BackInterceptor updateCheck = new MainHeaderController.BackInterceptor() {
        @Override
        public boolean intercept() {
            return true;
        }
    };

    public UpdateDialog(Context context, String updateContent, String downloadUrl, String apkName, long apkSize) {
        super(context, LayoutInflater.from(context).inflate(R.layout.popwindow_update, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        this.context = context;
        this.updateContent = updateContent;
        this.downloadUrl = downloadUrl;
        this.apkName = apkName;
        this.apkSize = apkSize;

        // In forced mode setup() is skipped, and initContent is called directly on the content
        // view.
        if (AppConfig.UPDATE_CONF.isForce()) {
            // 强制更新
            initContent(getContentView());
            MainActivity.Instance.controller.setBackInterceptor(updateCheck);
        } else {
            super.setup();
        }
    }

    @Override
    protected void onDismissed() {
        super.onDismissed();
        // MainActivity.Instance is null-checked here, so the interceptor is cleared only when that
        // activity exists.
        if (MainActivity.Instance != null)
            MainActivity.Instance.controller.clearInterceptor();
    }

    @Override
    protected void initContent(View view) {
        view.findViewById(R.id.dialog_btn_sure).setOnClickListener(this);
        view.findViewById(R.id.dialog_btn_ignore).setOnClickListener(this);
        view.findViewById(R.id.dialog_btn_cancel).setOnClickListener(this);

        // Non-optional updates hide the ignore and cancel buttons and their dividers, leaving only
        // the confirm button.
        if (!AppConfig.UPDATE_CONF.isOptional()) {
            // 强制更新
            view.findViewById(R.id.dialog_btn_ignore).setVisibility(View.GONE);
            view.findViewById(R.id.ignore_divider).setVisibility(View.GONE);

            view.findViewById(R.id.cancel_divider).setVisibility(View.GONE);
            view.findViewById(R.id.dialog_btn_cancel).setVisibility(View.GONE);

        }

        VU.setText(view, R.id.update_content, updateContent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_btn_sure:
                // Only the "hht" channel with a non-empty URL downloads on the spot. Every other
                // case hands AppTaskRunner the app's package name and a callback that calls
                // downloadApk.
                if ("hht".equals(AppConfig.UMENG_CHANNEL) && !StringUtils.isEmpty(downloadUrl)) {
                    downloadApk();
                } else {
                    AppTaskRunner.run("com.melnodex.child.story", new Callback<Object>() {
                        @Override
                        public Object call(Object fParam, Object sParam) {
                            downloadApk();
                            return null;
                        }
                    });
                }
                break;
            case R.id.dialog_btn_ignore:
                // Records the offered version; the shared step below then closes the popup. The
                // cancel button has no case of its own and only reaches that step.
                AppConfig.UPDATE_CONF.saveNotifiedVer();
                break;

        }

        // Forced updates stay on screen after any click. Otherwise the popup closes and, when
        // MainActivity exists, its interceptor is cleared and the night overlay is turned off.
        if (!AppConfig.UPDATE_CONF.isForce()) {
            dismiss();
            if (MainActivity.Instance != null) {
                MainHeaderController.getInstance(MainActivity.Instance).clearInterceptor();
                MainActivity.Instance.updateNightOverlay(false);
            }
        }
    }

    /**
     * The target is "app_update_" plus apkName plus ".apk" in StoragePaths.getDir(9). Reuse needs
     * apkSize > 0. For example, with apkSize 5000000 an existing 5000000-byte file is installed
     * and the method returns, while a 3000000-byte file is deleted and downloaded again. An
     * apkSize of 0 skips the check and always downloads.
     */
    private void downloadApk() {
        String desPath = StoragePaths.getDir(9) + "app_update_" + apkName + ".apk";
        if (apkSize > 0) {
            File apkFile = new File(desPath);
            if (apkFile.exists()) {
                if (apkFile.length() == apkSize) {
                    ApkInstaller.install(apkFile);
                    return;
                }
                apkFile.delete();
            }
        }
        DownloadManager fDM = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
        request.setTitle("应用更新");
        // The download runs only over Wi-Fi, and its notification stays visible after completion.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
        request.setShowRunningNotification(true);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        }
        request.setVisibleInDownloadsUi(true);

        String tmpDir = StoragePaths.getDir(9);
        String destPath = FileUtils.joinPath(tmpDir, "app_update_" + apkName + ".apk");
        request.setDestinationUri(Uri.fromFile(new File(destPath)));

        // The enqueued id is narrowed to int and registered with DuoDownloadReceiver, together
        // with desPath, the path checked above.
        int downId = (int) fDM.enqueue(request);
        DuoDownloadReceiver.addTask(downId, desPath);
    }
}
