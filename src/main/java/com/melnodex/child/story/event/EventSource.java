/*
 * Defines a two-value media kind and a base event that stores one, with subclasses for playback
 * and video and a default whose type is always video.
 */
package com.melnodex.child.story.event;

public class EventSource {

  public enum MediaKind {audio, video}

  public static class TypedEvent {
    /**
     * Package-private, so code in this package can read or change it without going through
     * getType.
     */
    MediaKind mediaType;

    public TypedEvent(MediaKind type) {
      this.mediaType = type;
    }

    public MediaKind getType() {
      return mediaType;
    }
  }

  public static class DefaultTypedEvent extends TypedEvent {
    private int position;

    public DefaultTypedEvent() {
      // Delegates to the int constructor, so new DefaultTypedEvent() has position 3 and type
      // video.
      this(3);
    }

    public int getPosition() {
      return position;
    }

    public DefaultTypedEvent(int defaultPotition) {
      super(MediaKind.video);
      this.position = defaultPotition;
    }
  }


  public static class PlayEvent extends TypedEvent {

    public PlayEvent(MediaKind type) {
      super(type);
    }
  }


  public static class VideoEvent extends TypedEvent {
    public VideoEvent(MediaKind type) {
      super(type);
    }
  }
}
