/*
 * Opens PlayActivity in audio mode on the radio page. start sends the radio item, source path and
 * root id. readExtras stores them after the parent's own reading. createSearchAudioFrag then
 * builds an AudioPlayRadioFrg from them, or falls back to the parent's page when no item came.
 */
package com.melnodex.child.story.ui.activity.play;

import android.content.Context;
import android.content.Intent;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.ui.activity.PlayActivity;
import com.melnodex.child.story.ui.frg.AudioPlayFrg;
import com.melnodex.child.story.ui.frg.AudioPlayRadioFrg;

/**
 * The play screen for a radio (FM) item: it opens straight on the radio audio page.
 */
public class PlayRadioActivity extends PlayActivity {
    /**
     * The radio item from the launch intent. It is null when none was sent, and then the parent's
     * search audio page is built instead.
     */
    private CommonBean radioBean;

    public static void start(Context context, CommonBean bean, String frPath, int rootId) {
        Intent itt = new Intent(context, PlayRadioActivity.class);
        itt.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        itt.putExtra(PARAM_IS_AUDIO, true);
        itt.putExtra(PARAM_BEAN, bean);
        itt.putExtra(PARAM_FR_PATH, frPath);
        itt.putExtra(PARAM_ROOT_ID, rootId);
        context.startActivity(itt);
    }

    @Override
    protected void readExtras(Intent extra) {
        // The parent reads its extras first. frPath and rootId are then set again from the same
        // intent, so these values are the ones the radio fragment receives.
        super.readExtras(extra);
        radioBean = extra.getParcelableExtra(PARAM_BEAN);
        frPath = extra.getStringExtra(PARAM_FR_PATH);
        rootId = extra.getIntExtra(PARAM_ROOT_ID, 0);
    }

    /**
     * Relies on readExtras having stored radioBean, frPath and rootId before the audio page is
     * built.
     */
    @Override
    protected AudioPlayFrg createSearchAudioFrag() {
        if (radioBean == null) {
            return super.createSearchAudioFrag();
        }
        return AudioPlayRadioFrg.newInstance(radioBean, frPath, rootId);
    }
}
