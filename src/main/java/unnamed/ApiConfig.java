package unnamed;

import com.dallezo.traveller.api.retrofit2.NetworkService;

/** Web pages of the app's site, all on the one API host (NetworkService.baseUrl). */
public final class ApiConfig {

    public static final String BASE_URL = NetworkService.baseUrl;
    public static final String baseUrl = BASE_URL;
    public static final String myTripUrl = BASE_URL + "/travellers/dashboard";
    public static final String webAppUrl = BASE_URL + "/";
    public static final String aboutUsUrl = BASE_URL + "/about_us";

    private ApiConfig() {
    }
}
