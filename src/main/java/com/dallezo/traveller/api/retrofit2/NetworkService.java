/*
 * Builds and holds the one Retrofit client for the backend and declares every endpoint in Api.
 * getService lazily creates an OkHttp client with a 10 MiB disk cache and two interceptors, and
 * rebuilds both whenever baseUrl has changed since the last build. AppHeaders runs on every call,
 * including those answered from the cache. It adds the session cookie, optional authorization, app
 * id, version, user agent and the TT-Mobile digest, and saves cookies from network answers to
 * SessionStore. KeepForRequestedAge sees only network answers and makes a successful one cacheable
 * for the max-age the call asked for. Results come back as Observables subscribed on the io
 * scheduler.
 */
package com.dallezo.traveller.api.retrofit2;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.dallezo.traveller.app.TravellerApplication;
import com.dallezo.traveller.model.APIResponse;
import com.dallezo.traveller.model.AppConfig;
import com.dallezo.traveller.model.ApplyCouponResponse;
import com.dallezo.traveller.model.CancelRequest;
import com.dallezo.traveller.model.CardInfo;
import com.dallezo.traveller.model.Comment;
import com.dallezo.traveller.model.Category;
import com.dallezo.traveller.model.Coupon;
import com.dallezo.traveller.model.CurrencyDetail;
import com.dallezo.traveller.model.CustomizeTripOptions;
import com.dallezo.traveller.model.Destination;
import com.dallezo.traveller.model.DestinationBlogs;
import com.dallezo.traveller.model.DeviceInfo;
import com.dallezo.traveller.model.FiltersData;
import com.dallezo.traveller.model.HotelAcceptData;
import com.dallezo.traveller.model.HowToReach;
import com.dallezo.traveller.model.Invoice;
import com.dallezo.traveller.model.InvoiceDetail;
import com.dallezo.traveller.model.LoginAPIResponse;
import com.dallezo.traveller.model.LoginInfo;
import com.dallezo.traveller.model.NewTripCreated;
import com.dallezo.traveller.model.Offer;
import com.dallezo.traveller.model.Package;
import com.dallezo.traveller.model.PackageDetail;
import com.dallezo.traveller.model.PackageTestimonial;
import com.dallezo.traveller.model.ParsedAttractionList;
import com.dallezo.traveller.model.PaymentInfo;
import com.dallezo.traveller.model.QuoteHotelList;
import com.dallezo.traveller.model.RecentActivity;
import com.dallezo.traveller.model.RequestCallBackDetail;
import com.dallezo.traveller.model.RequestCallback;
import com.dallezo.traveller.model.RequestedTripCreateData;
import com.dallezo.traveller.model.ResWrapper;
import com.dallezo.traveller.model.SocialUser;
import com.dallezo.traveller.model.Testimonial;
import com.dallezo.traveller.model.Theme;
import com.dallezo.traveller.model.TimeZoneDetail;
import com.dallezo.traveller.model.TravelerResidenceInfo;
import com.dallezo.traveller.model.TravelerUpload;
import com.dallezo.traveller.model.TripAdvisorData;
import com.dallezo.traveller.model.TripDays;
import com.dallezo.traveller.model.TripFeedback;
import com.dallezo.traveller.model.User;
import com.dallezo.traveller.model.UserRequestedTrip;
import com.dallezo.traveller.model.WeatherDetail;
import com.dallezo.traveller.model.slider.RequestedTripPrefs;
import com.dallezo.traveller.model.slider.RequestCreateUserData;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cache;
import okhttp3.Cookie;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import rx.Observable;
import rx.schedulers.Schedulers;
import unnamed.ApiResult;
import unnamed.BuildFlags;
import unnamed.SessionStore;
import unnamed.TripCreateResult;

/**
 * The app's web API. Its host is the one setting that points the app at a backend: the system
 * property traveller.api.url, else the production host.
 * <p>
 * Every call carries the app's headers (the session cookie, the TT-Mobile user digest, the app's
 * name and version) and a session cookie the server sets is kept. Calls run on the io scheduler.
 */
public class NetworkService {

    /**
     * Public and mutable: changing it makes the next getService call build a new client for the
     * new host. Api paths are relative, so a "/" is appended when building.
     */
    public static String baseUrl = System.getProperty("traveller.api.url", "https://holidays.example");

    /**
     * A copy taken when the class loads; it does not follow later changes to baseUrl.
     */
    public static final String BASE_URL = baseUrl;

    /** Asks for an answer from the HTTP cache no older than this many seconds. */
    private static final String HEADER_MAX_AGE = "Cache-Max-Age";

    private static Api service;
    private static String serviceUrl;
    private static Cache cache;

    /** The service for the current baseUrl; a host that points baseUrl elsewhere gets a new one. */
    public static synchronized Api getService() {
        // Rebuilds when there is no service yet or when baseUrl differs from the host the current
        // service was built for. The method is synchronized, so two threads cannot build two
        // clients and two caches on the same directory at once.
        if (service == null || !baseUrl.equals(serviceUrl)) {
            serviceUrl = baseUrl;
            if (cache != null) {
                try {
                    // The old cache is closed first, because the new one opens the same api
                    // directory.
                    cache.close();
                } catch (IOException e) {
                    // The new cache takes over the directory.
                }
            }
            // 10 * 1024 * 1024 = 10,485,760 bytes is the most the cache may keep under
            // cacheDir/api. Past that, the least recently used entries are evicted.
            cache = new Cache(new File(TravellerApplication.getInstance().getCacheDir(), "api"), 10 * 1024 * 1024);
            // AppHeaders is an application interceptor, so it runs once per call even when the
            // cache answers. KeepForRequestedAge is a network interceptor, so it only sees answers
            // fetched from the server, before the cache stores them.
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(new AppHeaders())
                    .addNetworkInterceptor(new KeepForRequestedAge())
                    .cache(cache)
                    .build();
            // Gson serializes the social sign-in body with SocialUser's own serializer. The RxJava
            // adapter subscribes each call on Schedulers.io, so results arrive on an io thread
            // unless the caller switches threads.
            service = new Retrofit.Builder()
                    .baseUrl(baseUrl + "/")
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create(new GsonBuilder()
                            .registerTypeAdapter(SocialUser.class, new SocialUser.SocialSerializer())
                            .create()))
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io()))
                    .build()
                    .create(Api.class);
        }
        return service;
    }

    public static Api getInstance() {
        return getService();
    }

    /** Drops every cached answer, such as the previous user's trips after a logout. */
    public static synchronized void clearCache() {
        // Nothing to clear before the first getService call, since the cache is created there.
        if (cache != null) {
            try {
                // evictAll removes the stored entries but leaves the cache open for later answers.
                cache.evictAll();
            } catch (IOException e) {
                // Whatever stays is replaced by the next answers.
            }
        }
    }

    /** The app's headers, for pages the app opens outside its HTTP client (web views). */
    public static Map<String, String> getDefaultHeaders() {
        Map<String, String> headers = new LinkedHashMap<>();
        // Rebuilt on every call, so a session saved from an earlier answer goes out with the next
        // call.
        String cookie = SessionStore.getInstance().getSessionCookie();
        // With no session, no Cookie header is sent at all, rather than an empty one.
        if (!TextUtils.isEmpty(cookie)) {
            headers.put("Cookie", cookie);
        }
        // Depends on a build flag and carries the same session value.
        if (BuildFlags.authEnabled) {
            headers.put("Authorization", getAuthorizationHeader());
        }
        Context context = TravellerApplication.getInstance();
        headers.put("AppIdentifier", context.getPackageName());
        // Version is left out when the package info cannot be read.
        String version = getAppVersion(context);
        if (version != null) {
            headers.put("Version", version);
        }
        return headers;
    }

    public static String getAuthorizationHeader() {
        return "Token token=" + SessionStore.getInstance().getSessionCookie();
    }

    public static String getUserAgent() {
        Context context = TravellerApplication.getInstance();
        return "Traveller/" + getAppVersion(context) + " (Android; " + context.getPackageName() + ") "
                + System.getProperty("http.agent");
    }

    /**
     * The TT-Mobile header's value: a SHA-256 of the session cookie and what the call names (its
     * key, such as the user's email and "post", or its URL), so the server can tie it to the user.
     */
    public static String getUserDigest(String value) {
        String cookie = SessionStore.getInstance().getSessionCookie();
        try {
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            // A missing cookie counts as empty, so the digest covers just the value. Cookie and
            // value are joined with no separator before UTF-8 encoding.
            byte[] digest = sha.digest(((cookie == null ? "" : cookie) + value).getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder();
            // Each of the 32 digest bytes becomes two lower-case hex digits, giving 64 characters.
            // %02x keeps the leading zero, so 0x0a gives "0a", and a negative byte such as -1
            // prints as "ff".
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }

    private static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** Adds the app's headers to each call and keeps the session cookie the server sets. */
    private static class AppHeaders implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            Request.Builder builder = request.newBuilder();
            // builder.header replaces any header of the same name the call set itself.
            for (Map.Entry<String, String> header : getDefaultHeaders().entrySet()) {
                builder.header(header.getKey(), header.getValue());
            }
            builder.header("User-Agent", getUserAgent());
            // A call that names a key sends it in TT-Mobile; it is digested like a URL is.
            String key = request.header("TT-Mobile");
            builder.header("TT-Mobile", getUserDigest(key != null ? key : request.url().toString()));
            // Calls that pass Cache-Max-Age (similar packages, search) get it rewritten as a
            // standard Cache-Control request header, so the cache accepts a stored answer no older
            // than that.
            String maxAge = request.header(HEADER_MAX_AGE);
            if (maxAge != null) {
                builder.removeHeader(HEADER_MAX_AGE).header("Cache-Control", "max-age=" + maxAge);
            }
            Response response = chain.proceed(builder.build());
            // Cookies are parsed against the original request URL, so their domain and path rules
            // are checked against it.
            List<Cookie> cookies = Cookie.parseAll(request.url(), response.headers());
            // Only answers that came from the network can change the session; a cached answer's
            // stored Set-Cookie headers are not applied.
            if (response.networkResponse() != null && !cookies.isEmpty()) {
                // The cookies the server sets replace the session; expired ones (a sign-out) end it.
                List<String> pairs = new ArrayList<>();
                for (Cookie cookie : cookies) {
                    // Expired or empty-valued cookies are dropped. For example, one live session
                    // cookie plus one expired cookie yields just "name=value".
                    if (cookie.expiresAt() > System.currentTimeMillis() && !cookie.value().isEmpty()) {
                        pairs.add(cookie.name() + "=" + cookie.value());
                    }
                }
                // If no cookie survives, the session becomes null and ends. Otherwise the pairs
                // are joined with "; " into one Cookie header value.
                SessionStore.getInstance().setNewSession(pairs.isEmpty() ? null : TextUtils.join("; ", pairs));
            }
            return response;
        }
    }

    /**
     * The server does not mark its answers cacheable; an answer to a call that asks for a
     * max-age is stored for that long, so the next such call within it is answered from the cache.
     */
    private static class KeepForRequestedAge implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            // The answer reaches this point only when it came from the server, before the cache
            // decides whether to store it.
            Response response = chain.proceed(request);
            String cacheControl = request.header("Cache-Control");
            // Changes only successful answers to requests whose Cache-Control mentions max-age.
            // These are getCurrentTrip and getWeather when they pass one, and the calls AppHeaders
            // rewrote from Cache-Max-Age.
            if (response.isSuccessful() && cacheControl != null && cacheControl.contains("max-age")) {
                return response.newBuilder().removeHeader("Pragma").header("Cache-Control", cacheControl).build();
            }
            return response;
        }
    }

    /**
     * Every method returns an rx Observable, and nothing is sent until it is subscribed. A key
     * parameter goes out as the TT-Mobile header, which AppHeaders replaces with its digest. A
     * Cache-Control or Cache-Max-Age parameter sets how old a cached answer the call accepts.
     */
    public interface Api {

        // Users and sessions

        @POST("api/v1/users/sign_in")
        Observable<LoginAPIResponse> signIn(@Body LoginInfo loginInfo);

        /** The account's provider ("google_oauth2", "facebook") travels in the body. */
        @POST("api/v1/users/auth")
        Observable<LoginAPIResponse> socialSignIn(@Body SocialUser user);

        /**
         * The link's parameters are passed through as query parameters, exactly as given.
         */
        @POST("api/v1/users/link_auth")
        Observable<LoginAPIResponse> linkSignIn(@QueryMap Map<String, String> linkParams);

        @POST("api/v1/users/impersonate")
        Observable<LoginAPIResponse> impersonate(@Query("email") String email);

        @DELETE("api/v1/users/sign_out")
        Observable<APIResponse> signOut(@Query("email") String email);

        @POST("api/v1/users/password")
        Observable<ApiResult> sendPasswordReset(@Query("email") String email);

        /**
         * The reset key goes in TT-Mobile, and the new password goes in the JSON body.
         */
        @PUT("api/v1/users/password")
        Observable<APIResponse> resetPassword(@Header("TT-Mobile") String key, @Body JsonObject reset);

        @PUT("api/v1/users/me/password")
        Observable<APIResponse> changePassword(@Body JsonObject change);

        @PUT("api/v1/users/me")
        Observable<User.UpdateUser> updateUser(@Body User.UpdateUser user);

        @GET("api/v1/requested_trips/{trip_id}/recent_activities")
        Observable<List<RecentActivity>> getRecentActivities(@Path("trip_id") int tripId);

        /**
         * cacheControl is sent as the whole Cache-Control header, such as "max-age=60", which also
         * makes KeepForRequestedAge store the answer.
         */
        @GET("api/v1/users/{user_id}/current_trip")
        Observable<JsonObject> getCurrentTrip(@Header("Cache-Control") String cacheControl, @Path("user_id") int userId);

        @POST("api/v1/devices")
        Observable<APIResponse> registerDevice(@Header("TT-Mobile") String key, @Body DeviceInfo device);

        @GET("api/v1/agents/{agent_id}")
        Observable<User.AgentCompanyProfile> getAgentProfile(@Path("agent_id") int agentId);

        /**
         * userId and agentId are Integer so either can be null; Retrofit leaves a null query
         * parameter out, so the reviews are filtered by the other.
         */
        @GET("api/v1/reviews")
        Observable<List<Testimonial.Review>> getReviews(@Query("user_id") Integer userId, @Query("agent_id") Integer agentId,
                                                        @Query("page") int page);

        // App settings and lists

        @GET("api/v1/config")
        Observable<AppConfig> getAppConfig();

        @GET("api/v1/currencies")
        Observable<List<CurrencyDetail>> getCurrencies();

        @GET("api/v1/offers")
        Observable<ArrayList<Offer>> getOffers();

        @GET("api/v1/themes")
        Observable<Theme.ThemeResponse> getThemes();

        @GET("api/v1/categories")
        Observable<Category.CategoryResponse> getCategories();

        @POST("api/v1/callback_requests")
        Observable<APIResponse> requestCallback(@Header("TT-Mobile") String key, @Body RequestCallback request);

        // Destinations, packages and the catalogue search

        @GET("api/v1/destinations")
        Observable<Destination.DestinationResponse> getDestinations();

        @GET("api/v1/destinations/{id}")
        Observable<ResWrapper<Destination.DestinationWrapper>> getDestination(@Path("id") int destinationId);

        @GET("api/v1/destinations/{id}/attractions")
        Observable<ResWrapper<ParsedAttractionList>> getAttractions(@Path("id") int destinationId);

        @GET("api/v1/destinations/{id}/how_to_reach")
        Observable<HowToReach> getHowToReach(@Path("id") int destinationId);

        @GET("api/v1/blogs")
        Observable<DestinationBlogs> getBlogs(@Query("destination") String destination, @Query("travellers") int travellers);

        @GET("api/v1/testimonials")
        Observable<ResWrapper<Testimonial.TestimonialWrapper>> getTestimonials(@Query("type") String type,
                                                                               @Query("id") int id, @Query("page") int page);

        /** By id, or by name (its slug) when there is no id, as a package link gives. */
        @GET("api/v1/packages")
        Observable<ResWrapper<PackageDetail.PackageDetailWrapper>> getPackageDetail(@Query("id") String packageId,
                                                                                     @Query("name") String packageName);

        /**
         * maxAgeSeconds goes out in Cache-Max-Age, and AppHeaders turns it into max-age. For
         * example, 3600 accepts, and stores, an answer up to an hour old.
         */
        @GET("api/v1/packages/{id}/similar")
        Observable<JsonObject> getSimilarPackages(@Header(HEADER_MAX_AGE) long maxAgeSeconds, @Path("id") String packageId);

        @GET("api/v1/packages/{id}/testimonials")
        Observable<List<PackageTestimonial>> getPackageTestimonials(@Path("id") String packageId,
                                                                    @Query("name") String packageName, @Query("page") int page);

        @GET("api/v1/packages/{id}/faqs")
        Observable<ArrayList<Package.Faq>> getFaqs(@Path("id") String packageId, @Query("name") String packageName);

        /** The filters for a catalogue query (filter_type, link ...), with their current choices. */
        @GET("api/v1/search/filters")
        Observable<FiltersData> getFilters(@QueryMap Map<String, String> params);

        /** One page of catalogue results; result_type says which catalogue it holds. */
        @GET("api/v1/search")
        Observable<JsonObject> fetchCached(@Header(HEADER_MAX_AGE) long maxAgeSeconds, @QueryMap Map<String, String> params);

        @GET("api/v1/hotels/{id}/trip_advisor")
        Observable<TripAdvisorData> getTripAdvisorData(@Path("id") int hotelId);

        /**
         * As with getCurrentTrip, the caller passes the full Cache-Control value.
         */
        @GET("api/v1/weather")
        Observable<WeatherDetail> getWeather(@Header("Cache-Control") String cacheControl, @Query("q") String query);

        /**
         * The caller supplies the API key for this lookup as a query parameter.
         */
        @GET("api/v1/timezone")
        Observable<TimeZoneDetail> getTimeZone(@Query("location") String location, @Query("timestamp") String timestamp,
                                               @Query("key") String apiKey);

        // Requested trips and their quotes

        @GET("api/v1/requested_trips")
        Observable<UserRequestedTrip.List> getTrips(@Query("bookings") boolean bookings, @Query("currency") String currency);

        @GET("api/v1/requested_trips/{id}")
        Observable<UserRequestedTrip> getTrip(@Path("id") int tripId, @Query("currency") String currency);

        /**
         * key is the value whose digest goes in TT-Mobile, as for every method with a TT-Mobile
         * parameter.
         */
        @POST("api/v1/requested_trips")
        Observable<NewTripCreated> createTrip(@Header("TT-Mobile") String key, @Body RequestedTripCreateData trip);

        @PUT("api/v1/requested_trips/{id}")
        Observable<NewTripCreated> updateTrip(@Header("TT-Mobile") String key, @Path("id") int tripId,
                                              @Body RequestedTripCreateData trip);

        /**
         * The saved draft is the body. This call passes no TT-Mobile key, so its URL is digested
         * instead.
         */
        @POST("api/v1/requested_trips/saved")
        Observable<ResWrapper<TripCreateResult>> submitSavedTrip(@Body RequestCreateUserData savedTrip);

        @GET("api/v1/requested_trips/slider_questions")
        Observable<RequestedTripPrefs> getTripPrefs(@Query("to_loc") String destinations);

        @GET("api/v1/requested_trips/customize_options")
        Observable<CustomizeTripOptions> getCustomizeOptions(@Query("destination_ids") String destinationIds,
                                                             @Query("from") String fromLocation);

        @PUT("api/v1/requested_trips/{id}/cancel")
        Observable<APIResponse> cancelTrip(@Header("TT-Mobile") String key, @Path("id") int tripId, @Body CancelRequest cancel);

        @PUT("api/v1/requested_trips/{id}/reactivate")
        Observable<APIResponse> reactivateTrip(@Header("TT-Mobile") String key, @Path("id") int tripId);

        @POST("api/v1/requested_trips/{id}/resend_confirmation")
        Observable<JsonObject> resendConfirmation(@Path("id") int tripId);

        @POST("api/v1/requested_trips/{id}/feedback")
        Observable<APIResponse> sendTripFeedback(@Header("TT-Mobile") String key, @Path("id") int tripId,
                                                 @Body JsonObject feedback);

        @POST("api/v1/requested_trips/{id}/agent_feedback")
        Observable<APIResponse> sendAgentFeedback(@Header("TT-Mobile") String key, @Path("id") int tripId,
                                                  @Body TripFeedback feedback);

        @PUT("api/v1/requested_trips/{id}/residence_info")
        Observable<APIResponse> saveResidenceInfo(@Header("TT-Mobile") String key, @Path("id") int tripId,
                                                  @Body TravelerResidenceInfo info);

        @GET("api/v1/requested_trips/{id}/coupons")
        Observable<Coupon.CouponList> getCoupons(@Path("id") int tripId);

        @POST("api/v1/requested_trips/{id}/coupon")
        Observable<ApplyCouponResponse> applyCoupon(@Path("id") int tripId, @Query("offer_type") String offerType,
                                                    @Query("code") String couponCode);

        @DELETE("api/v1/requested_trips/{id}/coupon")
        Observable<ApplyCouponResponse> removeCoupon(@Path("id") int tripId);

        @POST("api/v1/requested_trips/{trip_id}/quotes/{id}/callback_requests")
        Observable<APIResponse> requestQuoteCallback(@Path("trip_id") int tripId, @Path("id") int quoteId,
                                                     @Body RequestCallBackDetail detail);

        @PUT("api/v1/requested_trips/{trip_id}/quotes/{id}/book")
        Observable<JsonObject> bookQuote(@Path("trip_id") int tripId, @Path("id") int quoteId, @Query("status") int status);

        /** action: "decline" or "reactivate". */
        @PUT("api/v1/requested_trips/{trip_id}/quotes/{id}/{action}")
        Observable<APIResponse> changeQuoteStatus(@Path("trip_id") int tripId, @Path("id") int quoteId,
                                                  @Path("action") String action, @Body JsonObject status);

        @PUT("api/v1/requested_trips/{trip_id}/quotes/{id}/best_price")
        Observable<APIResponse> answerBestPrice(@Path("trip_id") int tripId, @Path("id") int quoteId,
                                                @Query("accepted") boolean accepted);

        @GET("api/v1/requested_trips/{trip_id}/quotes/{id}/hotels")
        Observable<List<QuoteHotelList>> getQuoteHotels(@Path("trip_id") int tripId, @Path("id") int quoteId);

        @PUT("api/v1/quotes/{id}/hotels")
        Observable<APIResponse> updateQuoteHotels(@Header("TT-Mobile") String key, @Path("id") int quoteId,
                                                  @Body HotelAcceptData hotels);

        @GET("api/v1/quotes/{id}/trip_days")
        Observable<TripDays> getTripDays(@Path("id") int quoteId);

        @GET("api/v1/requested_trips/{trip_id}/quotes/{id}/comments")
        Observable<Comment.List> getComments(@Path("trip_id") int tripId, @Path("id") int quoteId);

        @POST("api/v1/requested_trips/{trip_id}/quotes/{id}/comments")
        Observable<Comment> addComment(@Header("TT-Mobile") String key, @Path("trip_id") int tripId,
                                       @Path("id") int quoteId, @Body Comment comment);

        // Payments, invoices and vouchers

        @GET("api/v1/payments/{id}")
        Observable<PaymentInfo> getPaymentInfo(@Path("id") String paymentId, @Query("trip_id") String tripId,
                                               @Query("quote_id") String quoteId, @Query("amount") String amount,
                                               @Query("currency") String currency);

        /**
         * Ids and amounts are strings, sent as they are in the query string.
         */
        @GET("api/v1/payments")
        Observable<PaymentInfo> getQuotePaymentInfo(@Query("trip_id") String tripId, @Query("quote_id") String quoteId,
                                                    @Query("amount") String amount, @Query("currency") String currency);

        /**
         * The card details travel in the POST body with a TT-Mobile key, not in the URL.
         */
        @POST("api/v1/payments/card_info")
        Observable<PaymentInfo.CardInfo> getCardInfo(@Header("TT-Mobile") String key, @Body CardInfo card);

        @GET("api/v1/invoices/{id}")
        Observable<InvoiceDetail> getInvoice(@Path("id") int invoiceId);

        @GET("api/v1/invoices/{id}/travelers")
        Observable<TravelerUpload> getTravelers(@Path("id") int invoiceId);

        @PUT("api/v1/invoices/{id}/travelers")
        Observable<TravelerUpload> uploadTravelers(@Header("TT-Mobile") String key, @Path("id") int invoiceId,
                                                   @Body TravelerUpload travelers);

        @GET("api/v1/invoices/{id}/vouchers")
        Observable<List<Invoice.Voucher>> getVouchers(@Path("id") int invoiceId);

        /**
         * A PUT with a JSON body to the voucher's status path, carrying a TT-Mobile key.
         */
        @PUT("api/v1/vouchers/{voucher_id}/status")
        Observable<APIResponse> getVoucherStatus(@Header("TT-Mobile") String key, @Path("voucher_id") int voucherId,
                                                 @Body JsonObject body);
    }
}
