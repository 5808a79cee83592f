/*
 * A base fragment that resolves the host activity with a fallback, looks up the page host, and
 * shows or hides the soft keyboard through a Handler. postSoftInput queues a show or hide message
 * for a view. The show path requests focus once, then calls showSoftInput again every 50 ms while
 * it keeps failing, until 3000 ms of waiting has built up.
 */
package com.melnodex.child.story.ui.frg;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.melnodex.child.story.ui.activity.MainActivity;
import com.melnodex.child.story.ui.activity.ActivityHost;

public class BaseFragment extends Fragment {

    /**
     * Delay in milliseconds between keyboard-show retries, and the amount added to waitedMs on
     * each failed try.
     */
    public final static int IDLE = 50;
    /**
     * Upper bound in milliseconds on accumulated retry waiting. After 60 failed tries of 50 ms the
     * next failure stops retrying.
     */
    public static final int LIMIT_TIME = 3000;
    public final static int SOFT_INPUT_SHOW = 0;
    public final static int SOFT_INPUT_HIDDEN = 1;

    public final static int INPUT_METHOD_SHOW = 0;
    public final static int INPUT_METHOD_DISAPPEAR = 1;

    public String title;
    protected Bundle extras = new Bundle();

    public String tag = "";

    protected InputMethodManager inputMethodManager;
    /**
     * Accumulated retry wait. It resets to 0 when a show succeeds or when the limit is reached, so
     * the next show request starts a fresh budget.
     */
    private int waitedMs = 0;
    /**
     * Set once and never cleared here, so requestFocus is called only for the first show message
     * in this fragment's life.
     */
    private boolean focusRequested = false;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            View view = (View) msg.obj;
            switch (msg.what) {
                case SOFT_INPUT_SHOW:
                    if (!focusRequested) {
                        view.requestFocus();
                        focusRequested = true;
                    }
                    if (!inputMethodManager.showSoftInput(view, 0) && waitedMs < LIMIT_TIME) {
                        //while error happen, wait 50ms, send message again to change the focus status until it received the message
                        waitedMs += IDLE;
                        // The message being handled cannot be sent again, so a copy carrying the
                        // same what and view is queued instead.
                        Message msgTemp = Message.obtain(msg);
                        handler.sendMessageDelayed(msgTemp, IDLE);

                    } else {
                        waitedMs = 0;
                    }
                    break;
                case SOFT_INPUT_HIDDEN:
                    inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    break;
            }
        }
    };

    public <T extends View> T findView(View host, @IdRes int idRes) {
        return host.findViewById(idRes);
    }

    /**
     * Falls back to MainActivity.Instance while the fragment is detached, which can still be null
     * if that field is unset.
     */
    public FragmentActivity getHostActivity() {
        FragmentActivity act = super.getActivity();
        if (act == null) {
            return MainActivity.Instance;
        }
        return act;
    }

    /**
     * Only SOFT_INPUT_SHOW and SOFT_INPUT_HIDDEN are acted on; any other value is dropped by the
     * handler.
     */
    protected void postSoftInput(int what, View v) {
        Message m = handler.obtainMessage(what);
        m.obj = v;
        handler.sendMessage(m);
    }

    /**
     * Returns null when there is no host activity or it does not implement ActivityHost.
     */
    public ActivityHost getPageHost() {
        FragmentActivity hostActivity = getHostActivity();
        if (hostActivity != null && (hostActivity instanceof ActivityHost)) {
            return (ActivityHost) hostActivity;
        }
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity is used directly here, so this needs the fragment attached during onCreate.
        // The manager must be set before any keyboard message is handled.
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * Default: the key event is not consumed; subclasses override this to handle keys.
     */
    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        return false;
    }
}
