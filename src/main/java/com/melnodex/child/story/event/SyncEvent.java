/*
 * A single field-less nested marker class; only its type carries meaning.
 */
package com.melnodex.child.story.event;

public class SyncEvent
{
    public static class SyncStart
    {

    }
}
