/*
 * Two marker classes with no fields; only their types carry meaning.
 */
package com.melnodex.child.story.event;

public class ShareEvent
{
    public static class ShareStart
    {

    }

    public static class ShareEnd
    {

    }
}
