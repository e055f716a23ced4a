package com.dallezo.traveller.api.retrofit2;

import com.dallezo.traveller.model.APIResponse;
import com.dallezo.traveller.model.RecentActivity;
import com.google.gson.JsonObject;

import java.util.List;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import rx.Observable;

/**
 * The app's web API. Its host is the one setting that points the app at a backend: the system
 * property traveller.api.url, else the production host.
 */
public class NetworkService {

    public static String baseUrl = System.getProperty("traveller.api.url", "https://holidays.example");

    private static Api service;

    public static synchronized Api getService() {
        if (service == null) {
            service = new Retrofit.Builder()
                    .baseUrl(baseUrl + "/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build()
                    .create(Api.class);
        }
        return service;
    }

    public interface Api {

        @GET("api/v1/users/{user_id}/recent_activities")
        Observable<List<RecentActivity>> getRecentActivities(@Path("user_id") int userId);

        @PUT("api/v1/vouchers/{voucher_id}/status")
        Observable<APIResponse> getVoucherStatus(@Path("voucher_id") String voucherId, @Query("status") int status,
                                                 @Body JsonObject body);
    }
}
