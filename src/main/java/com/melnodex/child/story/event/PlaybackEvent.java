/*
 * Two marker classes plus NetworkChangeEvent, which holds muted and looping flags fixed at
 * construction.
 */
package com.melnodex.child.story.event;

public class PlaybackEvent
{
    public static class PlaybackStart
    {

    }


    public static class SeekEvent
    {

    }

    public static class NetworkChangeEvent {
        private boolean muted;
        private boolean looping;
        /**
         * Arguments are muted first and looping second; swapping them at a call site would swap
         * what the two getters return.
         */
        public NetworkChangeEvent(boolean muted, boolean looping) {
            this.muted = muted;
            this.looping = looping;
        }

        public boolean getLooping() {
            return looping;
        }

        public boolean getMuted() {
            return muted;
        }
    }

}
