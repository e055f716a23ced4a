/*
 * Turns a failed API call into an error object: buildErrorWrapper fills a ResWrapper and
 * buildErrorResponse fills an APIResponse. Both pick a message string resource and a status code
 * by the same rules. A NETWORK error gets code 700, and an HTTP error with a response keeps its
 * HTTP status. Anything else throws in debug builds, or gets code 700 and the generic message in
 * release builds. The showTechnicalErrors flag picks between two variants of most messages.
 */
package com.dallezo.traveller.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.dallezo.traveller.model.APIResponse;
import com.dallezo.traveller.model.ResWrapper;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import unnamed.ApiError;
import unnamed.BuildFlags;
import retrofit2.Response;

/**
 * Static helper methods for the network
 */

public class NetworkUtils {

    /**
     * The active NetworkInfo is null when no network is active, so callers must check for null, as
     * isNetworkAvailable does.
     */
    public static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo;
    }

    /**
     * Check if there is any connectivity
     *
     * @return Is a network is connected
     */
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo ni = getActiveNetworkInfo(context);
        return ni != null && ni.isConnected();
    }

    public static ResWrapper buildErrorWrapper(Context context, ApiError apiError, boolean showTechnicalErrors) {
        ResWrapper wrapper;
        Response response = apiError.getResponse();
        ApiError.ErrorKind errorKind = apiError.getKind();
        // The network kind is tested first, so it wins even when a response object is present.
        if (errorKind.equals(ApiError.ErrorKind.NETWORK)) {//No network
            siMsg:
            {
                String siError = showTechnicalErrors ? getStringResource(context, 2131755318) : getStringResource(context, 2131755317);
                wrapper = addErrorToWrapper(apiError, response, 700, siError);
            }
        } else if (response != null && errorKind.equals(ApiError.ErrorKind.HTTP)) {// Server Says error
            errorMsg:
            {
                String retMsg = showTechnicalErrors ? getStringResource(context, 2131755339) : getStringResource(context, 2131755338);
                // 401 and 403 each map to one message whatever showTechnicalErrors says, and 404
                // has its own pair of variants. Every other status uses retMsg, so a 500 with the
                // flag off gets the same message as the release fallback below.
                String siError = response.code() == HttpURLConnection.HTTP_UNAUTHORIZED ?
                        getStringResource(context, 2131755341) :
                        response.code() == HttpURLConnection.HTTP_NOT_FOUND ?
                                showTechnicalErrors ? getStringResource(context, 2131755326) : getStringResource(context, 2131755325) :
                                response.code() == HttpURLConnection.HTTP_FORBIDDEN ?
                                        getStringResource(context, 2131755343) : retMsg;
                wrapper = addErrorToWrapper(apiError, response, response.code(), siError);
            }
        } else {
            // This branch is reached by an HTTP error without a response, or by any other kind.
            // Debug builds throw IllegalStateException; release builds return an error object with
            // code 700 and no response.
            if (BuildFlags.DEBUG)
                throw new IllegalStateException("Invalid API call pls see stacktrace Response:" + response + " Kind:" + errorKind);
            else {
                wrapper = addErrorToWrapper(apiError, null, 700, showTechnicalErrors ? getStringResource(context, 2131755339) : getStringResource(context, 2131755338));
            }
        }
        return wrapper;
    }

    /**
     * Reuses the body already parsed into apiError when there is one. msg is added only if that
     * body carries no errors, so server messages take priority. The code is always overwritten
     * with statusCode.
     */
    private static ResWrapper addErrorToWrapper(ApiError apiError, Response response, int statusCode, String msg) {
        ResWrapper wrapper = apiError.getBody();
        if (wrapper == null) {
            wrapper = new ResWrapper<>();
        }
        if (wrapper.errors == null) wrapper.errors = new ArrayList<>();
        if (wrapper.errors.size() == 0) {
            wrapper.errors.add(msg);
        }
        wrapper.code = statusCode;
        return wrapper;
    }

    public static APIResponse buildErrorResponse(Context context, ApiError apiError, boolean showTechnicalErrors) {
        APIResponse apiResponse;
        Response response = apiError.getResponse();
        ApiError.ErrorKind errorKind = apiError.getKind();
        if (errorKind.equals(ApiError.ErrorKind.NETWORK)) {//No network
            siMsg:
            {
                String siError = showTechnicalErrors ? getStringResource(context, 2131755318) : getStringResource(context, 2131755317);
                apiResponse = parseApiResponse(apiError, response, 700, siError);
            }
        } else if (response != null && errorKind.equals(ApiError.ErrorKind.HTTP)) {// Server Says error
            errorMsg:
            {
                String retMsg = showTechnicalErrors ? getStringResource(context, 2131755339) : getStringResource(context, 2131755338);
                String siError = response.code() == HttpURLConnection.HTTP_UNAUTHORIZED ?
                        getStringResource(context, 2131755341) :
                        response.code() == HttpURLConnection.HTTP_NOT_FOUND ?
                                showTechnicalErrors ? getStringResource(context, 2131755326) : getStringResource(context, 2131755325) :
                                response.code() == HttpURLConnection.HTTP_FORBIDDEN ?
                                        getStringResource(context, 2131755343) : retMsg;
                apiResponse = parseApiResponse(apiError, response, response.code(), siError);
            }
        } else {
            if (BuildFlags.DEBUG)
                throw new IllegalStateException("Invalid API call pls see stacktrace Response:" + response + " Kind:" + errorKind);
            else {
                apiResponse = parseApiResponse(apiError, null, 700, showTechnicalErrors ? getStringResource(context, 2131755339) : getStringResource(context, 2131755338));
            }
        }
        return apiResponse;
    }

    private static APIResponse parseApiResponse(ApiError apiError, Response response, int statusCode, String msg) {
        APIResponse apiResponse = null;
        // The error body is parsed only when one exists and the status is not 500 or 403; for
        // those two statuses the local message is used. Reading the body with string() consumes
        // it.
        if(response != null && response.errorBody() != null && statusCode != 500 && statusCode != 403) {
            try {
                Gson gson = new Gson();
                String body = response.errorBody().string();
                // Malformed JSON lands in the catch and leaves apiResponse null, so the fallback
                // below creates an empty one.
                apiResponse = GsonInstrumentation.fromJson(gson, body, APIResponse.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if(apiResponse == null)
            apiResponse = new APIResponse();

        // Server error text wins, and msg only fills an empty or missing one; a 404 body with its
        // own error keeps that error.
        if(TextUtils.isEmpty(apiResponse.error))
            apiResponse.error = msg;

        apiResponse.httpCode = statusCode;

        return apiResponse;
    }

    private static String getStringResource(Context context, int resourceId) {
        return context.getResources().getString(resourceId);
    }
}
