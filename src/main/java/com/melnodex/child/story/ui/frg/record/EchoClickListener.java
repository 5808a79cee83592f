package com.melnodex.child.story.ui.frg.record;

import android.view.View;

import com.gallavia.ksing.utils.PreferenceUtils;

/**
 * Turns hearing one's own voice in the headphones on or off; it can be on only with headphones
 * and a low-latency recording. The screen, when there is one, switches it and keeps the choice;
 * otherwise it is kept under "record_echo_v2" and given to the studio here.
 */
class EchoClickListener implements View.OnClickListener {
    final TongingCtrlView owner;
    final boolean lowLatency;

    EchoClickListener(TongingCtrlView owner, boolean lowLatency) {
        this.owner = owner;
        this.lowLatency = lowLatency;
    }

    @Override
    public void onClick(View v) {
        // Turning on needs headphones and low latency; turning off always works, since the checked
        // state flips to false.
        boolean on = !owner.echoSwitch.isChecked() && owner.isHeadPhone && lowLatency;
        owner.echoSwitch.setChecked(on);
        // With a listener, the screen does the switching and keeps the choice, so nothing is
        // written here.
        if (owner.listener != null) {
            owner.listener.toggleEcho();
            return;
        }
        PreferenceUtils.putBoolean(owner.activity, "record_echo_v2", on);
        if (owner.studio != null) {
            // The studio gets the same value as the one kept in preferences.
            owner.studio.onValueChanged("headphone", on);
        }
    }
}
