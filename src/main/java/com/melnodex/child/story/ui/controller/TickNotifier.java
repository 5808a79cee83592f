/*
 * Runnable posted by PlayerListener.onTick so that tick fan-out happens on the main thread,
 * through one TickAction per registered listener.
 */
package com.melnodex.child.story.ui.controller;

class TickNotifier implements Runnable {
    final PlayerListener owner;

    final boolean flag;
    final long position;

    TickNotifier(PlayerListener owner, boolean flag, long position) {
        this.owner = owner;
        this.flag = flag;
        this.position = position;
    }

    @Override
    public void run() {
        owner.controller.forEachListener(new TickAction(this));
    }
}
