package lib.common.core.callback;

/**
 * Takes a value and an extra argument and returns the value to use, possibly another one.
 * Callers invoke it and implementors answer under several method names; each name falls
 * through to the next, so every name reaches the implementation (implement at least one).
 */
public interface Callback<T> {

    default T call(T data, Object extra) {
        return apply(data, extra);
    }

    default T apply(T data, Object extra) {
        return process(data, extra);
    }

    default T process(T data, Object extra) {
        return onResult(data, extra);
    }

    default T onResult(T data, Object extra) {
        return invoke(data, extra);
    }

    default T invoke(T data, Object extra) {
        return onParsed(data, extra);
    }

    default T onParsed(T data, Object extra) {
        return transform(data, extra);
    }

    default T transform(T data, Object extra) {
        return convert(data, extra);
    }

    default T convert(T data, Object extra) {
        return call(data, extra);
    }
}
