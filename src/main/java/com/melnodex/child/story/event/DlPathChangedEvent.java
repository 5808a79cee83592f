package com.melnodex.child.story.event;

/**
 * The download folder was changed.
 */
public class DlPathChangedEvent {
}
