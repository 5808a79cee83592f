// Stand-in for the GL image processing pipeline (project.android.imageprocessing): there is no GL here, so the graph of inputs, filters and outputs is kept but draws nothing.
package project.android.imageprocessing.filter;

import project.android.imageprocessing.input.GLTextureOutputRenderer;
import project.android.imageprocessing.output.GLTextureInputRenderer;

/** A filter passes each texture it gets on to its targets. */
public class BasicFilter extends GLTextureOutputRenderer implements GLTextureInputRenderer {
    @Override
    public void newTextureReady(int texture, GLTextureOutputRenderer source, boolean newData) {
        synchronized (getLockObject()) {
            for (GLTextureInputRenderer target : getTargets()) target.newTextureReady(texture, this, newData);
        }
    }
}
