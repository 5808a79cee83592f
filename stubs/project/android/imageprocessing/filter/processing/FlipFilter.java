// SKELETON
package project.android.imageprocessing.filter.processing;

public class FlipFilter {
}
