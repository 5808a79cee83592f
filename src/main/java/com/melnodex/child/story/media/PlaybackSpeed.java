/*
 * Defines the five playback speeds from half speed to one and a half times, each pairing the float
 * rate given to the player with a menu label and the short value shown in the speed hint.
 */
package com.melnodex.child.story.media;

import com.melnodex.child.story.App;
import com.melnodex.child.story.R;

public enum PlaybackSpeed{
    SPEED_50(0.5f,"0.5X", "0.5"),
    SPEED_75(0.75f, "0.75X", "0.75"),
    NORMAL(1.0f, "正常", "1.0"),
    SPEED_125(1.25f, "1.25X", "1.25"),
    SPEED_150(1.5f, "1.5X","1.5");

    private float speed;
    private String label;
    private String value; //显示在提示上

    PlaybackSpeed(float speed, String label, String value) {
        this.speed = speed;
        this.label = label;
        this.value = value;
    }

    /**
     * NORMAL shows fixed text here instead of its own label.
     */
    public String getDisplayLabel() {
        if (this == NORMAL) {
            return "倍速";
        }
        return label;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Puts the short value, such as "1.25", into the app's speed_hint string resource.
     */
    public String getHintText() {
        return String.format(App.getContext().getResources().getString(R.string.speed_hint), value);
    }

    public float getSpeed(){
        return speed;
    }
}
