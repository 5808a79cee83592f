// Stand-in for the network SDK's error code table (app.util.ErrorCodes): the text for a code.
package app.util;

public class ErrorCodes {

    public static String getMessage(int errorCode) {
        return "error " + errorCode;
    }
}
