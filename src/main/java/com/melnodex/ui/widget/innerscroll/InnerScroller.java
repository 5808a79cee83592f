package com.melnodex.ui.widget.innerscroll;

/**
 * A page inside an {@link InnerScrollView}. Once the outer header is scrolled away the page
 * scrolls its own content; dragging down while the page is at its top scrolls the header back.
 */
public interface InnerScroller {

    /** True when the page's content is scrolled to its top. */
    boolean isAtTop();
}
