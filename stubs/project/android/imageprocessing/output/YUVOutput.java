// SKELETON
package project.android.imageprocessing.output;

public class YUVOutput {
}
