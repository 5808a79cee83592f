/*
 * MediaItem subtype whose getMediaType reports Audio. It adds no fields.
 */
package com.melnodex.child.story.data;

public class AudioBean extends MediaItem {
    @Override
    public MediaType getMediaType() {
        return MediaType.Audio;
    }
}
