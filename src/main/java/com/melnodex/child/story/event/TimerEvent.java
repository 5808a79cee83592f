/*
 * Pairs an int count with an EventSource.MediaKind, both fixed at construction and read through
 * getters.
 */
package com.melnodex.child.story.event;

public class TimerEvent {
  public TimerEvent(int count, EventSource.MediaKind type) {
    this.count = count;
    this.mediaType = type;
  }

  public int getCount() {
    return count;
  }

  public EventSource.MediaKind getType() {
    return mediaType;
  }

  private int count;
  private EventSource.MediaKind mediaType;
}
