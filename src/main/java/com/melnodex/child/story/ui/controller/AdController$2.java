/*
 * Runnable that calls refresh on the AdController it was built with.
 */
package com.melnodex.child.story.ui.controller;

class AdController$2
  implements Runnable
{
  final AdController controller;

  AdController$2(AdController controller)
  {
    this.controller = controller;
  }

  @Override
  public void run()
  {
    this.controller.refresh();
  }
}
