package com.gallavia.ksing.imageprocessing.acface;

import java.util.HashMap;
import java.util.Map;

import project.android.imageprocessing.filter.BasicFilter;

/**
 * A filter drawn over the face in the camera pipeline; its shader's float uniforms are set by name
 * and kept for the next draw.
 */
public class FaceFilter extends BasicFilter {
    private final Map<String, Float> floats = new HashMap<String, Float>();

    public void setFloat(float value, String name) {
        // Writes lock the map, so any reader must take the same lock.
        synchronized (floats) {
            // A later value for a name replaces the earlier one.
            floats.put(name, value);
        }
    }
}
