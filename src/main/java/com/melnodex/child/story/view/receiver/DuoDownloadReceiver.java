/*
 * Opens the installer for APK downloads registered through addTask once the download manager
 * reports them complete. The static map is shared between the callers and the receiver, so every
 * access holds its lock.
 */
package com.melnodex.child.story.view.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import lib.common.app.util.ApkInstaller;

/**
 * 系统下载完成的广播：登记过的安装包下载完成后打开安装界面。
 */
public class DuoDownloadReceiver extends BroadcastReceiver {
    private static final Map<Integer, String> tasks = new HashMap<>();

    public static void addTask(int downloadId, String apkPath) {
        synchronized (tasks) {
            tasks.put(downloadId, apkPath);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
            return;
        }
        int id = (int) intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        String path;
        synchronized (tasks) {
            // Removing the entry rather than reading it makes each registration act once; a
            // repeated broadcast for the same id finds nothing and installs nothing.
            path = tasks.remove(id);
        }
        if (path != null && new File(path).isFile()) {
            ApkInstaller.install(new File(path));
        }
    }
}
