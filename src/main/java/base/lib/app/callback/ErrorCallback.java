package base.lib.app.callback;

import lib.core.common.callback.ResultCallback;

/**
 * Success or an error code.
 */
public interface ErrorCallback extends ResultCallback<Object> {

    /**
     * Redeclared abstract, so every ErrorCallback has to implement onError(int).
     */
    @Override
    void onError(int errorCode);
}
