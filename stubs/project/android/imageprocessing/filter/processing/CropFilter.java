// Stand-in for the GL image processing pipeline (project.android.imageprocessing): there is no GL here, so the graph of inputs, filters and outputs is kept but draws nothing.
package project.android.imageprocessing.filter.processing;

import project.android.imageprocessing.filter.BasicFilter;

/** Crops (and turns) the image. */
public class CropFilter extends BasicFilter {
    private int curRotation;

    public void resetCurRotation() {
        curRotation = 0;
    }
}
