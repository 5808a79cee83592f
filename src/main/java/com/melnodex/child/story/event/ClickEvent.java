/*
 * Two marker classes with no fields; only their types carry meaning.
 */
package com.melnodex.child.story.event;

public class ClickEvent
{
    public static class ClickStart
    {

    }



    public static class ClickEnd
    {

    }
}
