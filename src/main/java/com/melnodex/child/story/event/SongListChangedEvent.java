/*
 * A marker with no fields; its constructor performs no work.
 */
package com.melnodex.child.story.event;

public class SongListChangedEvent
{
    public SongListChangedEvent()
    {
    }
}
