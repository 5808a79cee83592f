package com.gallavia.base.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One download: fetches url into file and tells the listener how it went.
 */
class FileDownloadCallback implements Runnable {
    final String url;
    final File file;
    final FileUtil.DownloadListener listener;
    String result;

    FileDownloadCallback(String url, File file, FileUtil.DownloadListener listener) {
        this.url = url;
        this.file = file;
        this.listener = listener;
    }

    @Override
    public void run() {
        FileUtil.handler.post(new FileUtil$2$1(this));
        boolean ok = false;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                long total = conn.getContentLength();
                InputStream in = conn.getInputStream();
                FileOutputStream out = new FileOutputStream(file);
                FileDownloadProgressTask progress = new FileDownloadProgressTask(listener);
                byte[] buf = new byte[8192];
                long done = 0;
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                    done += n;
                    if (total > 0) {
                        progress.update((int) (done * 100 / total));
                    }
                }
                out.close();
                in.close();
                result = file.getAbsolutePath();
                ok = true;
            }
            conn.disconnect();
        } catch (IOException e) {
            FileUtil.handler.post(new FileUtil$2$2(this));
            return;
        }
        FileUtil.handler.post(new FileUtil$2$3(this, ok));
    }
}
