package network;

/**
 * Why a network request failed: a code and a message for logs and the user.
 */
public class NetworkError {

    /**
     * Both fields are set once in the constructor. Nothing here checks message for null.
     */
    public final int code;
    public final String message;

    public NetworkError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
