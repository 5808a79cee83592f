/*
 * Runnable that clears the controller's pending flag and calls access$5200 with false, but only
 * while its activity exists and is not finishing.
 */
package com.melnodex.child.story.ui.controller;

class AdController$1$1
  implements Runnable
{
  final AdController$1 parent;

  AdController$1$1(AdController$1 parent)
  {
    this.parent = parent;
  }

  @Override
  public void run()
  {
    if ((this.parent.controller.activity != null) && (!this.parent.controller.activity.isFinishing()))
    {
      this.parent.controller.pending = false;
      AdController.access$5200(this.parent.controller, false);
    }
  }
}
