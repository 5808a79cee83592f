// Stand-in for the GL image processing pipeline (project.android.imageprocessing): there is no GL here, so the graph of inputs, filters and outputs is kept but draws nothing.
package project.android.imageprocessing.input;

import android.opengl.GLSurfaceView;

/** An input fed with YUV frames; keeps the latest one and asks the view to draw. */
public class YUVInput extends GLTextureOutputRenderer {
    private final GLSurfaceView view;
    private byte[] yuvData;

    public YUVInput(GLSurfaceView view) {
        this.view = view;
    }

    public void setYuvData(byte[] data, int width, int height) {
        synchronized (getLockObject()) {
            yuvData = data;
            setRenderSize(width, height);
        }
        view.requestRender();
    }
}
