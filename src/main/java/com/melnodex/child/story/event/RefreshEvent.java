/*
 * A class with no members; only its type is declared.
 */
package com.melnodex.child.story.event;

public class RefreshEvent
{
}
