/*
 * Hosts the singing screens. Static starters open it for result with request code 5100, either for
 * a Song or for an accompaniment id plus a template id, and onCreate puts a BanzouSelectedFrg
 * built from those extras into hot_frag. While the activity lives, the static isSinging is true,
 * and a bright-screen wake lock is held between onResume and onPause. The back key opens a give-up
 * dialog whose showing, cancelling and confirming each go out as a broadcast with one of the
 * GIVE_UP_ actions. finishRecord hands the song and an uploaded flag back as RESULT_OK.
 */
package com.melnodex.child.story.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.gallavia.base.util.ActivityHelper;
import com.gallavia.ksing.bean.Song;
import com.gallavia.ksing.utils.DpUtil;
import com.melnodex.child.story.R;
import com.melnodex.child.story.ui.frg.record.BanzouSelectedFrg;
import com.melnodex.child.story.ui.util.FragmentNav;
import com.melnodex.ui.widget.duodialog.DuoDialog2;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 唱歌的activity
 */
public class RecordFrgActivity extends DdFragmentActivity{

    public static final String TAG = "RecordFrgActivity";

    private PowerManager.WakeLock wakeLock;

    /**
     * Static, so other code can read it without an instance. It is set true in onCreate and false
     * in onDestroy.
     */
    public static boolean isSinging = false;

    /**
     * Reset to -1 on each onCreate.
     */
    public static int progress = -1;

    /**
     * Action strings broadcast, without extras, when the give-up dialog is shown, cancelled or
     * confirmed.
     */
    public static final String GIVE_UP_SHOW = "record_give_up_show";
    public static final String GIVE_UP_CANNEL = "record_give_up_cannel";
    public static final String GIVE_UP_OK = "record_give_up_ok";

    /**
     * Builds a Song from fixed JSON, then overrides its pitch, has-song and crypt fields and its
     * baseURL before starting; crypt is 1 in the JSON and becomes 0. The video-pause broadcast is
     * sent and isAddVideo is false. If parsing fails, the stack trace is printed and nothing
     * starts.
     */
    public static void startDemoRecording(Activity context) {
        String mDemoSongJson = "{" +
                "                \"lrctype\":1,\n" +
                "                \"bzid\":69228354,\n" +
                "                \"lastedittime\":1503541735,\n" +
                "                \"hassong\":0,\n" +
                "                \"singerpic\":\"http://cdn-a.example/starface/b7/b7041f344f06cac90821caefb46a3ad7_b.jpg\",\n" +
                "                \"size\":9073821,\n" +
                "                \"haslyric\":1,\n" +
                "                \"singer\":\"清唱\",\n" +
                "                \"name\":\"清唱\",\n" +
                "                \"crypt\":1,\n" +
                "                \"hashqbz\":0,\n" +
                "                \"fullpath\":\"http://cdn-b.example/ringres/mm/a48/752/38701752.aac\",\n" +
                "                \"type\":\"mp3\",\n" +
                "                \"fulllrcpath\":\"http://cdn-c.example/aclrc/44/bb/708ad3cb8a3ad071.aclrc\",\n" +
                "                \"haslct\":0\n" +
                "            }";
        try {
            Song mSong = (Song) new Song().fromJson(new JSONObject(mDemoSongJson));
            mSong.hasPitch = false;
            mSong.isHasSong = false;
            mSong.mCrypt = 0;
            mSong.baseURL = "http://cdn-b.example/ringres/mm/a48/752/38701752.aac";
            startRecordingFromSong(context, mSong, true, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 开始一首歌曲的录制
     */
    private static void startRecordingFromSong(Activity context, Song song, boolean pauseVideo, boolean isAddVideo) {
        // Any receiver of this action is asked to pause its video before the recorder opens.
        if (pauseVideo) {
            context.sendBroadcast(new Intent("ijk_videoview_pause"));
        }
        startRecordingActivity(context, song, isAddVideo);
    }

    /**
     * Passes only "song" and "isAddVideo", so showBanzouFragment reads 0 for both the
     * accompaniment id and the template id.
     */
    private static void startRecordingActivity(Activity context, Song song, boolean isAddVideo) {
        Intent intent = new Intent(context, RecordFrgActivity.class);
        intent.putExtra("isAddVideo", isAddVideo);
        intent.putExtra("song", (Serializable) song);
        context.startActivityForResult(intent, 5100);
    }


    /**
     * 开始伴奏录制
     */
    public static void startBanzouRecording(Activity context, int bzId, boolean isAddVideo, int mTemplateId) {
        // The accompaniment id and template id travel as "record_banzou" and "record_type", which
        // showBanzouFragment reads back. Unlike the Song path, no pause broadcast is sent.
        Intent intent = new Intent(context, RecordFrgActivity.class);
        intent.putExtra("isAddVideo", isAddVideo);
        intent.putExtra("record_banzou", bzId);
        intent.putExtra("record_type", mTemplateId);
        context.startActivityForResult(intent, 5100);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static state is set before super.onCreate. requestWindowFeature has to run before
        // setContentView, or the window feature request fails.
        isSinging = true;
        ActivityHelper.configure(this, 4);
        progress = -1;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_hot);
        System.gc();

        registerPhoneStateReceiver();

        // 显示热门列表fragment
        showBanzouFragment();


        // SD卡不可用时提示
        if (DpUtil.getSdCardState() != 1) {
            // Any SD card state other than 1 shows this warning, which has no buttons. The
            // fragment is already in place, so the screen stays usable.
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle("警告")
                    .setMessage(
                            "您没有插入SD卡或者SD卡存储空间不足，录的歌曲将无法保存，为了不影响您正常使用，请插入SD卡或者清理SD卡！")
                    .create();
            dialog.show();
        }

    }

    /**
     * 显示热门列表
     */
    private void showBanzouFragment() {
        // Missing extras fall back to 0.
        Intent data = getIntent();
        int templateId = data.getIntExtra("record_type", 0);
        Fragment frg = BanzouSelectedFrg.newInstance(data.getIntExtra("record_banzou", 0),templateId);

        FragmentTransaction trans = this.getSupportFragmentManager()
                .beginTransaction();
        trans.replace(R.id.hot_frag, frg);

        // commitAllowingStateLoss avoids the exception a plain commit throws after state is saved.
        // executePendingTransactions then runs the replace at once instead of on a later
        // main-thread pass.
        trans.commitAllowingStateLoss();
        frg.getFragmentManager().executePendingTransactions();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back never closes the activity directly; leaving goes through the give-up dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {// 监控/拦截/屏蔽返回键
            showGiveUpConfirm(this);
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_HOME) {// 屏蔽Home键
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Ends the recording screens and hands the work back to the screen that started them.
     */
    public void finishRecord(boolean uploaded, Song song) {
        // The activity that started this with request code 5100 gets "song" and "uploaded" in
        // onActivityResult.
        Intent data = new Intent();
        data.putExtra("song", (Serializable) song);
        data.putExtra("uploaded", uploaded);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Leaves the save screen for the recording screen, to record again.
     */
    public void rerecord() {
        FragmentNav.goBack(this);
    }

    /**
     * Back pressed on a recording screen: asks whether to give up.
     */
    public static void onBackClick(Activity context) {
        showGiveUpConfirm(context);
    }

    /**
     * 显示放弃的对话框
     */
    public static void showGiveUpConfirm(Activity context) {
        String msg = "您确定要放弃录制的歌曲并退出吗?";
        showGiveUpDialog(context,msg,null);
    }

    /**
     * A null context returns with no dialog and no broadcast, and a null or empty msg falls back
     * to the default question. GIVE_UP_SHOW goes out after show(), so listeners hear of it only
     * once the dialog is up.
     */
    public static void showGiveUpDialog(Activity context, String msg, Runnable runnable) {

        if(context == null){
            return;
        }
        if(TextUtils.isEmpty(msg)){
            msg = "您确定要放弃录制的歌曲并退出吗?";
        }
        DuoDialog2 dialog = new DuoDialog2.Builder(context)
                .setTitle("退出").setCancelable(true).setMessage(msg).setNegativeButton("取消", new GiveUpCancelClickListener(context)).setPositiveButton("退出", new GiveUpConfirmClickListener(context,runnable)).create();
        // Closing the dialog with back is a cancel rather than a button click, so this listener
        // sends GIVE_UP_CANNEL in that case; the cancel button sends it itself.
        dialog.setOnCancelListener(new GiveUpDismissListener(context));
        dialog.show();
        sendActionBroadcast(context, GIVE_UP_SHOW);
    }

    /**
     * An implicit broadcast carrying only the action, sent through the given Activity.
     */
    public static void sendActionBroadcast(Activity context, String action) {
        Intent broadCast = new Intent(action);
        context.sendBroadcast(broadCast);
    }

    /** Keeps recording: tells the others the give-up dialog was cancelled. */
    static class GiveUpCancelClickListener implements DialogInterface.OnClickListener {
        final Activity context;

        GiveUpCancelClickListener(Activity context) {
            this.context = context;
        }

        /**
         * Dismisses first, then tells listeners that the user chose to keep recording.
         */
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            sendActionBroadcast(context, GIVE_UP_CANNEL);
        }
    }

    /** Gives up: runs the caller's action if any, otherwise closes the recording screen. */
    static class GiveUpConfirmClickListener implements DialogInterface.OnClickListener {
        final Activity context;
        final Runnable runnable;

        GiveUpConfirmClickListener(Activity context, Runnable runnable) {
            this.context = context;
            this.runnable = runnable;
        }

        /**
         * GIVE_UP_OK is sent before the runnable or finish runs, so listeners hear of it while the
         * Activity still exists. With no runnable, the given Activity finishes; if nothing set a
         * result, its caller sees RESULT_CANCELED.
         */
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            sendActionBroadcast(context, GIVE_UP_OK);
            if (runnable != null) {
                runnable.run();
            } else {
                context.finish();
            }
        }
    }

    /** The dialog closed with back: recording goes on. */
    static class GiveUpDismissListener implements DialogInterface.OnCancelListener {
        final Activity context;

        GiveUpDismissListener(Activity context) {
            this.context = context;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            sendActionBroadcast(context, GIVE_UP_CANNEL);
        }
    }

    public class PhoneStatReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            TelephonyManager TelephonyMgr = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);

            TelephonyMgr.getCallState();
        }
    }

    /** 手机电话状态广播 */
    private PhoneStatReceiver phoneStatReceiver;

    /**
     * 注册电话状态的监听器
     */
    public void registerPhoneStateReceiver() {
        // Registered in onCreate with the highest priority, and removed in onDestroy through
        // unregisterPhoneStateReceiver.
        phoneStatReceiver = new PhoneStatReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.PHONE_STATE");
        filter.setPriority(Integer.MAX_VALUE);
        registerReceiver(phoneStatReceiver, filter);
    }

    /**
     * 注销电话状态的监听器
     */
    public void unregisterPhoneStateReceiver() {
        // Clearing the field turns a repeat call into a no-op instead of a second unregister.
        if (null != phoneStatReceiver) {
            unregisterReceiver(phoneStatReceiver);
            phoneStatReceiver = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fresh lock is made on each resume because onPause releases and clears it, so the lock
        // is held only while the activity is in the foreground. ON_AFTER_RELEASE restarts the
        // screen-off timer when the lock is released.
        if (wakeLock == null) {
            // 获取唤醒锁，保持屏幕常亮
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(
                    PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                            | PowerManager.ON_AFTER_RELEASE, TAG);
            wakeLock.acquire();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        if (null != wakeLock) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    @Override
    public void onStop() {
        super.onStop();

    }


    @Override
    public void onDestroy() {
        // The flag is cleared before super.onDestroy, and the receiver is unregistered after it.
        isSinging = false;
        super.onDestroy();
        unregisterPhoneStateReceiver();
        System.gc();
    }




}
