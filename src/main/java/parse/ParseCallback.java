package parse;

import lib.common.core.callback.Callback;

/**
 * A {@link Callback} for parsed items.
 */
public interface ParseCallback<T> extends Callback<T> {
}
