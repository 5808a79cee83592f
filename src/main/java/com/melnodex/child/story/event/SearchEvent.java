/*
 * A class with no members; its type alone is declared.
 */
package com.melnodex.child.story.event;

public class SearchEvent
{
}
