/*
 * Declares a class with no members, so only its type exists.
 */
package com.melnodex.child.story.event;

public class ReportEvent
{
}
