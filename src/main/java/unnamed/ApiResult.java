package unnamed;

import com.dallezo.traveller.model.APIResponse;

/** The server's plain answer to a request that returns no data, such as a password reset mail. */
public class ApiResult extends APIResponse {
}
