package unnamed;

/**
 * Why an RtmsClient call failed: the HTTP status (0 when the server was not reached) and the
 * message.
 */
public class RtmsError {

    public final int statusCode;
    public final String message;

    public RtmsError(int statusCode, String message) {
        this.statusCode = statusCode;
        this.message = message;
    }

    @Override
    public String toString() {
        return "RtmsError{" + statusCode + ", " + message + '}';
    }
}
