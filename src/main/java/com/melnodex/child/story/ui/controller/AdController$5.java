/*
 * Runnable that holds an AdController and an index; when run, it calls access$5600 with that index
 * only if canShow allows it.
 */
package com.melnodex.child.story.ui.controller;

class AdController$5
  implements Runnable
{
  final AdController controller;
  final int index;

  AdController$5(AdController controller, int index)
  {
    this.controller = controller;
    this.index = index;
  }

  @Override
  public void run()
  {
    if (this.controller.canShow(this.index))
      AdController.access$5600(this.controller, this.index);
  }
}
