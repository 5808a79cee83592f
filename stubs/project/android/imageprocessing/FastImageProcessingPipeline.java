// Stand-in for the GL image processing pipeline (project.android.imageprocessing): there is no GL here, so the graph of inputs, filters and outputs is kept but draws nothing.
package project.android.imageprocessing;

import java.util.ArrayList;
import java.util.List;

/** Holds the root renderers (the inputs) and whether rendering runs. */
public class FastImageProcessingPipeline {
    private final List<GLRenderer> rootRenderers = new ArrayList<>();
    private boolean rendering;

    public synchronized void addRootRenderer(GLRenderer renderer) {
        rootRenderers.add(renderer);
    }

    public synchronized void removeRootRenderer(GLRenderer renderer) {
        rootRenderers.remove(renderer);
    }

    public void startRendering() {
        rendering = true;
    }

    public void pauseRendering() {
        rendering = false;
    }

    public boolean isRendering() {
        return rendering;
    }
}
