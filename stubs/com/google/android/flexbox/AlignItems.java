// Stand-in for the flexbox layout library (com.google.android.flexbox): a RecyclerView layout manager that lays items in rows, wrapping to a new row when one is full.
package com.google.android.flexbox;

public interface AlignItems {
    /**
     * Lacks the library's BASELINE and STRETCH.
     */
    int FLEX_START = 0, FLEX_END = 1, CENTER = 2;
}
