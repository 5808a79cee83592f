/*
 * A marker with no fields; creating one carries no data beyond its type.
 */
package com.melnodex.child.story.event;

public class ConfigUpdatedEvent
{


    public ConfigUpdatedEvent()
    {

    }
}
