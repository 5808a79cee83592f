// Stand-in for the GL image processing pipeline (project.android.imageprocessing): there is no GL here, so the graph of inputs, filters and outputs is kept but draws nothing.
package project.android.imageprocessing;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

/** The surface the pipeline would draw on. */
public class FastImageProcessingView extends GLSurfaceView {
    private FastImageProcessingPipeline pipeline;

    public FastImageProcessingView(Context context) {
        super(context);
    }

    public FastImageProcessingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPipeline(FastImageProcessingPipeline pipeline) {
        this.pipeline = pipeline;
    }

    public FastImageProcessingPipeline getPipeline() {
        return pipeline;
    }
}
