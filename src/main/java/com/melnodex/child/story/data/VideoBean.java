/*
 * MediaItem subtype whose getMediaType reports Video. It adds no fields.
 */
package com.melnodex.child.story.data;

public class VideoBean extends MediaItem
{
    @Override
    public MediaType getMediaType() {
        return MediaType.Video;
    }
}
