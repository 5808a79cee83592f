package com.melnodex.child.story.base.http;

/**
 * The outcome of an API request: success with the body, or the error code and message.
 */
public class ApiError {
    public boolean success;
    public int code;
    public String message;
    public String detail;
    public byte[] data;

    public boolean isSuccess() {
        return success;
    }

    public String describe() {
        // When there is no body, size is reported as 0.
        return "success=" + success + " code=" + code + " message=" + message
                + " size=" + (data == null ? 0 : data.length);
    }

    /**
     * A null result gives a failed ApiError with code 0 and null message, detail and data.
     */
    public static ApiError from(HttpResult r) {
        ApiError e = new ApiError();
        if (r != null) {
            e.success = r.isSuccess();
            e.code = r.code;
            e.message = r.errorMessage;
            e.detail = r.getSummary();
            e.data = r.data;
        }
        return e;
    }
}
