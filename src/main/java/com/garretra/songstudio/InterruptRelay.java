/*
 * Forwards interrupts from the studio's audio encoder to the studio's interrupt listener, if one
 * is set, passing the studio rather than the node.
 */
package com.garretra.songstudio;

class InterruptRelay implements AudioNode.InterruptListener {
    final LocalVideoSongStudio owner;

    InterruptRelay(LocalVideoSongStudio owner) {
        this.owner = owner;
    }

    @Override
    public void onInterrupted(AudioNode node, AudioNode.InterruptAction type) {
        if(owner.onInterruptListener!=null)
            owner.onInterruptListener.OnInterrupted(owner, type);
    }
}
