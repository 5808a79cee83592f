/*
 * A marker with no fields; its constructor does nothing.
 */
package com.melnodex.child.story.event;

public class LoginSuccessEvent
{
    public LoginSuccessEvent()
    {
    }
}
