package com.melnodex.child.story.event;

/**
 * The observer groups kept by EventCenter.
 */
public enum EventType {
    /**
     * Each constant keys its own observer list in EventCenter's EnumMap.
     */
    OBSERVER_PLAY,
    OBSERVER_MVCACHE,
    OBSERVER_PAY
}
