/*
 * Three field-less marker classes; only their types carry meaning.
 */
package com.melnodex.child.story.event;

public class NavigationEvent
{
    public static class HomeEvent
    {

    }

    public static class BackEvent
    {

    }

    public static class ForwardEvent
    {

    }
}
