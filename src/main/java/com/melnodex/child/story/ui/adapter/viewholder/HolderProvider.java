/*
 * Supplies holder instances of type T on request through newHolder.
 */
package com.melnodex.child.story.ui.adapter.viewholder;

/**
 * 提供列表项使用的holder
 */
public interface HolderProvider<T extends InflatableHolder> {
    T newHolder();
}
