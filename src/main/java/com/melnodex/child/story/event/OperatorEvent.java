package com.melnodex.child.story.event;

public class OperatorEvent {

  private core.common.app.net.SimInfo.Kind type;

  /**
   * The type is stored as given, null included.
   */
  public OperatorEvent(core.common.app.net.SimInfo.Kind type) {
    this.type = type;
  }

  public core.common.app.net.SimInfo.Kind getType() {
    return type;
  }
}
