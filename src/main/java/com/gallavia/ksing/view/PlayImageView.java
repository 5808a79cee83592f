/*
 * Image view that holds an Account whose albums supply image URLs by position, plus a
 * java.util.Timer that runs a SlideTimerTask every five seconds once started. Each load method
 * stops the timer first, so a new source does not share a running timer with the old one.
 * destroy() stops the timer and drops the handler, after which sendProgressMessage posts nothing.
 */
package com.gallavia.ksing.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.gallavia.ksing.bean.Account;
import com.gallavia.ksing.bean.WeiBo;
import lib.common.base.log.Logger;
import com.melnodex.base.utils.NetworkUtils;

import java.util.List;
import java.util.Random;
import java.util.Timer;

/**
 * 图片轮播控件
 *
 */
public class PlayImageView extends AppCompatImageView {
    Account albumsAccount;
    /**
     * startAutoPlay creates a timer only while this is above zero.
     */
    int imageCount = 0;
    int playIndex = 0;
    private List<String> imageUrls;
    private boolean canDownload = true;
    protected final static int MODE_IMAGE = 0;
    protected final static int MODE_ALBUM = 1;
    protected static final String LOG_TAG = "PlayImageView";
    /**
     * PlayImageHandler bound to this view; destroy() sets it to null.
     */
    Handler handler = new PlayImageHandler(this);
    private Timer timer;

    public PlayImageView(Context context) {
        super(context);
    }

    public PlayImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public boolean isCanDownload() {
        return canDownload;
    }

    public void setCanDownload(boolean canDownload) {
        this.canDownload = canDownload;
    }

    public Account getAlbumsAccount() {
        return albumsAccount;
    }


    public void loadWeiBo(WeiBo w) {
        canDownload = true;
        stopTimer();
        this.bindWeiBo(w);
    }

    public void loadUrl(String url) {

        stopTimer();
        canDownload = true;
    }

    public void loadAccount(Account albumsAccount) {
        stopTimer();
        this.albumsAccount = albumsAccount;
        canDownload = true;
        // Both drawables are cleared so the previous account's picture is not left showing.
        this.setBackgroundDrawable(null);
        this.setImageBitmap(null);
    }

    private void bindWeiBo(WeiBo w) {

    }


    private String getImageUrl(int position) {
        // Requires albumsAccount to have been set by loadAccount; an empty album list yields null.
        if (this.albumsAccount.albums.size() == 0) {
            return null;
        }
        // on network type 0 with many albums, pick one of the first three at random
        if (NetworkUtils.networkType == 0 && this.albumsAccount.albums.size() > 3) {
            Random random = new Random();
            position = random.nextInt(3);
        } else {
            // The index wraps around the list: with 5 albums, position 7 gives 7 % 5 = 2.
            position = position % this.albumsAccount.albums.size();
        }


        return this.albumsAccount.albums.get(position).image;
    }

    private void updateIndex(int position) {
        if (this.albumsAccount.albums.size() == 0) {
            return;
        }
        position = position % this.albumsAccount.albums.size();
    }

    private void validateAlbums(Account albumsAccount) {

        if (albumsAccount.albums.size() == 0) {

            return;
        }

    }


    final void startAutoPlay() {
        // The null check keeps repeated calls from stacking timers.
        if (timer == null && imageCount > 0) {
            timer = new Timer();
            // Delay 0 shows the first slide at once; later runs follow every 5000 ms on the
            // timer's own thread, not the UI thread.
            timer.schedule(new SlideTimerTask(this), 0, 5000L);
        }
    }

    public void stopTimer() {
        if (timer != null) {
            timer.cancel();
            // A cancelled Timer cannot schedule new tasks, so it is dropped and startAutoPlay
            // builds a fresh one.
            timer = null;
        }
    }

    public void destroy() {
        Logger.log(LOG_TAG, "destory: " + this);
        stopTimer();
        // After this, sendProgressMessage returns at its first check.
        handler = null;
    }

    private void sendProgressMessage(int type, float prancent) {
        if (handler == null) {
            return;
        }
        Message message = handler.obtainMessage();
        message.what = type;
        // The percentage is truncated toward zero, so 42.9 becomes 42 in arg1.
        message.arg1 = (int) prancent;
        Logger.log(LOG_TAG, "downprogress" + message.arg1 + "=" + prancent);
        if (handler != null) {
            handler.sendMessage(message);
        }
    }
}
