/*
 * App modes, each with a code (1, 2 or 4) and a display label.
 */
package com.melnodex.child.story.data;

public enum KidsMode {
    /**
     * The codes are distinct powers of two, so they can be combined as bits.
     */
    VIDEO(1, "宝宝看"), AUDIO(2, "宝宝听"), STUDY(4, "宝宝学");

    private int value;
    private String label;

    private KidsMode(int value, String label) {
        this.value = value;
        this.label = label;
    }

    public int getValue() {
        return value;
    }
    public String getLabel(){
        return label;
    }
}
