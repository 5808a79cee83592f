/*
 * Declares a class with no fields or members, so only its type exists.
 */
package com.melnodex.child.story.event;

public class DownloadEvent
{
}
