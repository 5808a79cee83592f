package base.common.core.callback;

import lib.common.core.callback.JsonCallback;

/**
 * A {@link JsonCallback} for a request's data.
 */
public interface DataCallback<T> extends JsonCallback<T> {
}
