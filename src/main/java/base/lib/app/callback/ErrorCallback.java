package base.lib.app.callback;

import lib.core.common.callback.ResultCallback;

/**
 * Success or an error code. The error is reported and implemented under the names onError and
 * fail (and error); each falls through to the other, so implement at least one of them.
 */
public interface ErrorCallback extends ResultCallback<Object> {

    @Override
    default void onError(int errorCode) {
        fail(errorCode);
    }

    default void fail(int errorCode) {
        onError(errorCode);
    }

    default void error(int errorCode) {
        onError(errorCode);
    }

    @Override
    default void onFail(int errorCode) {
        onError(errorCode);
    }
}
