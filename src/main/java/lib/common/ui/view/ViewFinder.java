/*
 * ViewFinder looks up views either against the root it was built with or against any root given to
 * the static methods.
 */
package lib.common.ui.view;

import android.view.View;

/**
 * Finds views by id under a root view, typed as the caller needs.
 */
public class ViewFinder {

    /**
     * Fixed at construction; a null root makes every instance lookup throw.
     */
    private final View root;

    public ViewFinder(View root) {
        this.root = root;
    }

    public <T extends View> T find(int id) {
        return find(root, id);
    }

    public <T extends View> T findView(int id) {
        return find(root, id);
    }

    public <T extends View> T findViewById(int id) {
        return find(root, id);
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T find(View root, int id) {
        // The cast is unchecked, so a wrong target type fails with ClassCastException at the
        // caller's assignment; an unknown id gives null.
        return (T) root.findViewById(id);
    }

    public static <T extends View> T findView(View root, int id) {
        return find(root, id);
    }
}
