/*
 * Three marker classes with no fields; only their types carry meaning.
 */
package com.melnodex.child.story.event;

public class ScreenEvent
{
    public static class ScreenOn
    {

    }

    public static class ScreenOff
    {

    }

    public static class ScreenStart
    {

    }
}
