package com.melnodex.child.story.ui.activity.play;

import android.content.Context;
import android.content.Intent;

import com.melnodex.child.story.ui.activity.PlayActivity;

/**
 * The audio play screen opened when nothing is queued yet (from the floating audio view); the
 * audio page starts its default content.
 */
public class PlayDefaultAudioActivity extends PlayActivity {
    public static void start(Context context) {
        Intent itt = new Intent(context, PlayDefaultAudioActivity.class);
        itt.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Only the audio flag is set: no bean, path or ids, so the audio page starts its default
        // content.
        itt.putExtra(PARAM_IS_AUDIO, true);
        context.startActivity(itt);
    }
}
