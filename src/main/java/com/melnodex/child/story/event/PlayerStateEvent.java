/*
 * PlayerStateHolder carries one Playlist, stored by reference at construction and returned by
 * getState.
 */
package com.melnodex.child.story.event;

import com.melnodex.child.story.media.playlist.Playlist;

public class PlayerStateEvent {

  public static class PlayerStateHolder {

    public PlayerStateHolder(Playlist state) {
      this.state = state;
    }

    public Playlist getState() {
      return state;
    }

    private Playlist state;
  }

}
