/*
 * Fetches an image as a local file through Glide on a new background thread. It then opens a
 * stream on that file and passes the stream and the file's path to a LargeImageView.
 */
package com.melnodex.child.story.ui.view.image;

import android.content.Context;

import com.bumptech.glide.Glide;

import lib.common.base.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.concurrent.ExecutionException;

public class ImageFileLoader {
    //我们可以得到的是一个文件。本地图片地址
    public static void loadInto(final Context context, final String path, final LargeImageView imageView) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // submit().get() blocks until Glide has the file, which is why this runs on
                    // its own thread rather than the caller's.
                    File file = Glide.with(context)
                            .asFile()
                            .load(path)
                            .submit()
                            .get();

                    //成功返回文件，失败的操作 直接回异常Exception
                    Logger.d("TAG", "\u52a0\u8f7d\u5230\u7684\u56fe\u7247\u662f\uff1a " + file.getAbsolutePath());
                    if (file != null && file.exists()) {
                        // LargeImageView.setInputStream closes this stream once it has read the
                        // image bounds.
                        FileInputStream fis = new FileInputStream(file);
                        if (imageView != null) {
                            //得到图片，就交给LargeImageView处理啦~
                            imageView.setInputStream(fis, file.getPath());
                        }
                    }
                } catch (ExecutionException e) {
                    // Failures are only printed; the view is left as it was.
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
