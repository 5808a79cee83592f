/*
 * Video quality levels with codes 1, 2 and 4 and a display label.
 */
package com.melnodex.child.story.data;

public enum VideoQuality {
    NORMAL(1, "标清"), HIGH(2, "高清"),
    HD(4, "超清");

    private int value;
    private String label;

    private VideoQuality(int value, String label) {
        this.value = value;
        this.label = label;
    }

    /**
     * The switch matches literal codes, not getValue, so any code other than 2 or 4 (for example 0
     * or 3) gives NORMAL.
     */
    public static VideoQuality fromValue(int value) {
        switch (value) {
            case 1:
                return NORMAL;
            case 2:
                return HIGH;
            case 4:
                return HD;
            default:
                return NORMAL;
        }
    }

    public String getLabel() {
        return label;
    }

    public int getValue() {
        return value;
    }

    /**
     * Enum constants are process-wide singletons, so these setters change the label and value for
     * every user of the constant. fromValue still matches the original literal codes.
     */
    public void setLabel(String label) {
        this.label = label;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
