// Stand-in for the GL image processing pipeline (project.android.imageprocessing): there is no GL here, so the graph of inputs, filters and outputs is kept but draws nothing.
package project.android.imageprocessing.input;

import project.android.imageprocessing.GLRenderer;
import project.android.imageprocessing.output.GLTextureInputRenderer;

import java.util.ArrayList;
import java.util.List;

/** A node whose output goes on to its targets. */
public abstract class GLTextureOutputRenderer extends GLRenderer {
    private final List<GLTextureInputRenderer> targets = new ArrayList<>();

    public void addTarget(GLTextureInputRenderer target) {
        synchronized (getLockObject()) {
            if (!targets.contains(target)) targets.add(target);
        }
    }

    public void removeTarget(GLTextureInputRenderer target) {
        synchronized (getLockObject()) {
            targets.remove(target);
        }
    }

    public List<GLTextureInputRenderer> getTargets() {
        return targets;
    }

    @Override
    public void destroy() {
        super.destroy();
        targets.clear();
    }
}
