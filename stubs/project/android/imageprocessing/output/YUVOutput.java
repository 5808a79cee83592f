// Stand-in for the GL image processing pipeline (project.android.imageprocessing): there is no GL here, so the graph of inputs, filters and outputs is kept but draws nothing.
package project.android.imageprocessing.output;

import project.android.imageprocessing.GLRenderer;
import project.android.imageprocessing.input.GLTextureOutputRenderer;

/** Reads each texture it gets back as YUV data for the callback (for recording). */
public class YUVOutput extends GLRenderer implements GLTextureInputRenderer {
    public interface YUVCallback {
        void onYuvData(byte[] data, int width, int height);
    }

    private YUVCallback callback;

    public YUVOutput(YUVCallback callback) {
        this.callback = callback;
    }

    @Override
    public void newTextureReady(int texture, GLTextureOutputRenderer source, boolean newData) {
    }

    @Override
    public void destroy() {
        super.destroy();
        callback = null;
    }
}
