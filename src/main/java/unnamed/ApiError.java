package unnamed;

import com.dallezo.traveller.model.ResWrapper;
import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * A failed call of the web API: no network, an HTTP error from the server, or anything else that
 * went wrong on the way.
 */
public class ApiError extends RuntimeException {

    public enum ErrorKind {
        NETWORK, HTTP, UNEXPECTED
    }

    private final ErrorKind kind;
    private final Response<?> response;
    private final byte[] errorBody;

    private ApiError(String message, Throwable cause, ErrorKind kind, Response<?> response, byte[] errorBody) {
        super(message, cause);
        this.kind = kind;
        this.response = response;
        this.errorBody = errorBody;
    }

    public static ApiError from(Throwable throwable) {
        if (throwable instanceof ApiError) {
            return (ApiError) throwable;
        }
        if (throwable instanceof HttpException) {
            Response<?> response = ((HttpException) throwable).response();
            byte[] body = new byte[0];
            MediaType type = null;
            if (response.errorBody() != null) {
                type = response.errorBody().contentType();
                try {
                    body = response.errorBody().bytes();
                } catch (IOException e) {
                    // The status line is still there to go by.
                }
            }
            // The body is read once here and served again on every read, since several helpers
            // parse it for their own shape.
            Response<?> readable = Response.error(new BufferedBody(type, body), response.raw());
            return new ApiError(response.code() + " " + response.message(), throwable, ErrorKind.HTTP, readable, body);
        }
        if (throwable instanceof IOException) {
            return new ApiError(throwable.getMessage(), throwable, ErrorKind.NETWORK, null, null);
        }
        return new ApiError(throwable.getMessage(), throwable, ErrorKind.UNEXPECTED, null, null);
    }

    public ErrorKind getKind() {
        return kind;
    }

    /** The server's answer for an HTTP error, else null. */
    public Response<?> getResponse() {
        return response;
    }

    /** The error body in the app's envelope, or null when there is none or it is not JSON. */
    public ResWrapper getBody() {
        if (errorBody == null || errorBody.length == 0) {
            return null;
        }
        try {
            return new Gson().fromJson(new String(errorBody, "UTF-8"), ResWrapper.class);
        } catch (Exception e) {
            return null;
        }
    }

    private static class BufferedBody extends ResponseBody {
        private final MediaType type;
        private final byte[] bytes;

        BufferedBody(MediaType type, byte[] bytes) {
            this.type = type;
            this.bytes = bytes;
        }

        @Override
        public MediaType contentType() {
            return type;
        }

        @Override
        public long contentLength() {
            return bytes.length;
        }

        @Override
        public BufferedSource source() {
            return new Buffer().write(bytes);
        }
    }
}
