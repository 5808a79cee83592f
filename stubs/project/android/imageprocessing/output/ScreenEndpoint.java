// Stand-in for the GL image processing pipeline (project.android.imageprocessing): there is no GL here, so the graph of inputs, filters and outputs is kept but draws nothing.
package project.android.imageprocessing.output;

import project.android.imageprocessing.FastImageProcessingPipeline;
import project.android.imageprocessing.input.GLTextureOutputRenderer;

/** Draws the texture it gets on the pipeline's view. */
public class ScreenEndpoint implements GLTextureInputRenderer {
    private final FastImageProcessingPipeline pipeline;

    public ScreenEndpoint(FastImageProcessingPipeline pipeline) {
        this.pipeline = pipeline;
    }

    /**
     * Draws nothing, unlike the library's endpoint, which renders the texture on the view.
     */
    @Override
    public void newTextureReady(int texture, GLTextureOutputRenderer source, boolean newData) {
    }
}
