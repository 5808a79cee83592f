package com.melnodex.child.story.event;

/**
 * The video player screen was destroyed.
 */
public class PlayerDestroyedEvent {
}
