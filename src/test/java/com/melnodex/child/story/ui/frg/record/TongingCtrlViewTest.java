package com.melnodex.child.story.ui.frg.record;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnodex.child.story.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The recording sound panel. */
@RunWith(RobolectricTestRunner.class)
public class TongingCtrlViewTest {

    /** The first delay tip, set once the panel is built, says the voice is not moved. */
    @Test
    public void firstDelayTipSaysTheVoiceIsNotMoved() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TongingCtrlView panel = new TongingCtrlView(activity, null, null);
        panel.setFirstTongingTimeTip("");
        ViewGroup tip = panel.findViewById(R.id.btn_tonging_delay_layout);
        String shown = "";
        for (int i = 0; i < tip.getChildCount(); i++) {
            shown += ((TextView) tip.getChildAt(i)).getText();
        }
        assertEquals("人声没有移动", shown);
    }
}
