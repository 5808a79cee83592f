package com.melnodex.child.story.ui.frg.record;

import android.view.View;

import com.gallavia.ksing.utils.PreferenceUtils;

/**
 * Turns hearing one's own voice in the headphones on or off. It can be on only with headphones
 * and a low-latency recording; the choice is kept under "record_echo_v2".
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
        boolean on = !owner.echoSwitch.isChecked() && owner.isHeadPhone && lowLatency;
        owner.echoSwitch.setChecked(on);
        PreferenceUtils.putBoolean(owner.activity, "record_echo_v2", on);
        if (owner.studio != null) {
            owner.studio.onValueChanged("headphone", on);
        }
    }
}
