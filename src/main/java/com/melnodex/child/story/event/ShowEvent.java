/*
 * A marker with no fields; the constructor does nothing.
 */
package com.melnodex.child.story.event;

public class ShowEvent
{
    public ShowEvent()
    {
    }
}
