/*
 * Carries one SimUtils.OperatorType value, named by its fully qualified name, set in the
 * constructor and read through getType.
 */
package com.melnodex.child.story.event;

public class OperatorEvent {

  private com.melnodex.base.utils.SimUtils.OperatorType type;

  public OperatorEvent(com.melnodex.base.utils.SimUtils.OperatorType type) {
    this.type = type;
  }

  public com.melnodex.base.utils.SimUtils.OperatorType getType() {
    return type;
  }
}
