/*
 * A marker with no fields, whose constructor does nothing.
 */
package com.melnodex.child.story.event;

public class PicPlayEvent
{
    public PicPlayEvent()
    {
    }
}
