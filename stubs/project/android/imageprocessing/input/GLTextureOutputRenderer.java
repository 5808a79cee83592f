// SKELETON
package project.android.imageprocessing.input;

public class GLTextureOutputRenderer {
}
