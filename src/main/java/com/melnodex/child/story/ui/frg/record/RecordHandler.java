/*
 * Runs the recording screen's UI messages on the handler's looper. It shows tip toasts and syncs
 * the echo switch with the echo state carried in the message.
 */
package com.melnodex.child.story.ui.frg.record;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.melnodex.child.story.R;

/**
 * The recording screen's UI messages: tips (text in obj, duration in arg1) and the echo state
 * (the echo icon in arg1).
 */
class RecordHandler extends Handler {
    final RecordVideoFragment owner;

    RecordHandler(RecordVideoFragment owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        // Skips every message once the fragment has no activity, because the toast needs a
        // Context.
        if (owner.getActivity() == null) {
            return;
        }
        switch (msg.what) {
            case RecordVideoFragment.SHOW_ECHO_TIPS:
            case RecordVideoFragment.SHOW_HEAD_TIPS:
                if (msg.obj != null) {
                    // A duration in arg1 above 2000 picks the long toast; for example, 2500 gives
                    // LENGTH_LONG, while 2000, 1500 or an unset 0 gives LENGTH_SHORT.
                    Toast.makeText(owner.getActivity(), (String) msg.obj,
                            msg.arg1 > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
                }
                break;
            case RecordVideoFragment.CHANGE_HEAD_STATUS:
                if (owner.tongingView != null) {
                    // The switch is checked only when arg1 equals the selected-echo drawable id;
                    // any other value unchecks it.
                    owner.tongingView.echoSwitch.setChecked(msg.arg1 == R.drawable.echo_select);
                }
                break;
            default:
                break;
        }
    }
}
