/*
 * A repeating tick: each run queues itself on the timer's handler again after period milliseconds,
 * then calls the tick callback.
 */
package com.melnodex.base.utils;

class KwTimerRunnable implements Runnable{

    final KwTimer kwTimer;
    final long period;
    KwTimerRunnable(final KwTimer kwTimer, long period){
        this.kwTimer = kwTimer;
        this.period = period;
    }

    public void run(){
        // Rescheduling before the callback means the next tick is already queued while this one
        // runs.
        kwTimer.handler.postDelayed(this, period);
        kwTimer.callback.onTimerTick();
    }
}
