package lib.core.common.callback;

/**
 * Tells whether an item is taken.
 */
public interface ItemFilter<T> {

    /**
     * True takes the item; false leaves it out.
     */
    boolean accept(T item);
}
