package lib.base.util.callback;

/**
 * Receives an item of a list.
 */
public interface ItemCallback<T> {
}
