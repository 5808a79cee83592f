package lib.core.common.callback;

/**
 * Tells whether an item is taken. Callers ask under three names and implementors answer under
 * one of them; each name falls through to the next, so every name reaches the implementation
 * (implement at least one).
 */
public interface ItemFilter<T> {

    default boolean accept(T item) {
        return matches(item);
    }

    default boolean matches(T item) {
        return test(item);
    }

    default boolean test(T item) {
        return accept(item);
    }
}
