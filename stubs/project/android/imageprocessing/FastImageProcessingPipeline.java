// SKELETON
package project.android.imageprocessing;

public class FastImageProcessingPipeline {
}
