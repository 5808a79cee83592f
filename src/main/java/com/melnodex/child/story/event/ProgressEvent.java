/*
 * PositionEvent carries one int position fixed at construction, with no range check; IdleProgress
 * holds no data.
 */
package com.melnodex.child.story.event;

public class ProgressEvent
{
    public static class PositionEvent
    {
        private int position;

        public PositionEvent(int position)
        {
            this.position = position;
        }

        public int getPosition()
        {
            return position;
        }
    }

    public static class IdleProgress
    {

    }
}
