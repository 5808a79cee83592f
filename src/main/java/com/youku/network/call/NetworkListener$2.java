/*
 * Holds a finish event and context given at construction and passes both to the listener's
 * handleFinishEvent when run, so the handling happens on whichever thread executes it.
 */
package com.youku.network.call;

import anetwork.channel.e_2;

class NetworkListener$2 implements Runnable {
    final NetworkListener this$0;
    final e_2.a_2 val$finishEvent;
    final Object val$context;

    NetworkListener$2(NetworkListener networkListener, e_2.a_2 finishEvent, Object context) {
        this.this$0 = networkListener;
        this.val$finishEvent = finishEvent;
        this.val$context = context;
    }

    @Override
    public void run() {
        this.this$0.handleFinishEvent(this.val$finishEvent, this.val$context);
    }
}
