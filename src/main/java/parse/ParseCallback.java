package parse;

import lib.common.core.callback.Callback;

/**
 * A {@link Callback} for parsed items, also answering under the name parse.
 */
public interface ParseCallback<T> extends Callback<T> {

    @Override
    default T convert(T data, Object extra) {
        return parse(data, extra);
    }

    default T parse(T data, Object extra) {
        return call(data, extra);
    }
}
