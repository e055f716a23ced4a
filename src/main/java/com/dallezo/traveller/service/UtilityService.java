/*
 * Handles two kinds of queued work under job id 102: resending stored analytics events, and firing
 * one stored local event named by a content URI. URI events run only while the remote flag
 * "during_trip_feedback" is on. The event row is read through the content resolver. If the row is
 * marked for request creation, its saved trip data is submitted to the server: the event is pushed
 * back 30 minutes while the app is in the foreground, and rescheduled with growing delays on
 * failure. Any other event is turned into a push-style Bundle for a PushHandler and then deleted
 * from storage.
 */
package com.dallezo.traveller.service;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.JobIntentService;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.singular.sdk.Singular;
import com.singular.sdk.SingularConfig;
import com.singular.sdk.internal.SingularInstance;
import com.dallezo.traveller.BaseActivity;
import com.dallezo.traveller.R;
import com.dallezo.traveller.SliderReqCreationActivity;
import com.dallezo.traveller.model.ResWrapper;
import com.dallezo.traveller.model.slider.RequestedUserData;
import com.dallezo.traveller.utils.Autils;
import com.dallezo.traveller.utils.Convert;
import com.dallezo.traveller.utils.LogUtils;
import com.dallezo.traveller.utils.NetworkUtils;
import com.dallezo.traveller.utils.PrefUtils;
import com.dallezo.traveller.utils.UtilFunctions;

import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

import unnamed.AnalyticsTracker;
import unnamed.ApiCallback;
import unnamed.ApiError;
import unnamed.EventParam;
import unnamed.RemoteConfig;
import unnamed.PushHandler;
import unnamed.PushHandlerFactory;
import unnamed.TrackEvent;
import unnamed.TripCreateRequest;
import unnamed.TripCreateResult;

/**
 * An {@link JobIntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class UtilityService extends JobIntentService {

  /**
   * The body is empty; the error details exist only as annotated parameters of this call, made
   * when a trip submission fails.
   */
  @TrackEvent("Error")
  public void onError(@EventParam("label") String label, @EventParam("value") int value, @EventParam("error_code") String error_code
          , @EventParam("error_msg") String error_msg, @EventParam("page_fullname") String page_fullname
          , @EventParam("event_origin_uri") String event_origin_uri) {
  }

  public UtilityService() {
  }

  /**
   * Both enqueue methods share job id 102, since JobIntentService needs one id per service class.
   */
  public static void enqueueEventRestore(Context context) {
    final Intent intent = new Intent(context, UtilityService.class);
    intent.setAction(ACTION_RESTORE_PENDING_EVENTS);
    enqueueWork(context, UtilityService.class, 102, intent);
  }

  /**
   * No action is set, so onHandleWork treats this intent as a URI event.
   */
  public static void enqueueUriEvent(Context context, Uri uri) {
    final Intent intent = new Intent(context, UtilityService.class);
    intent.setData(uri);
    enqueueWork(context, UtilityService.class, 102, intent);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // Create Singular Config with the API key and secret
    if (SingularInstance.getInstance() == null) {
      SingularConfig config = new SingularConfig("YOUR_SINGULAR_API_KEY",
              "YOUR_SINGULAR_SECRET");
      // Add any additional parameters to the config and start Singular
      config.facebookAppId = getResources().getString(R.string.facebook_app_id);
      Singular.init(getApplicationContext(), config);
    }
    LogUtils.debug("UtilityService", "created ## ");
  }

  private static final String ACTION_RESTORE_PENDING_EVENTS = "com.dallezo.traveller.service.action.event_restore";

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  @Override
  protected void onHandleWork(Intent intent) {
    if (intent != null) {
      LogUtils.debug("UtilityService", "URI ## " + intent.getData());
      final String action = intent.getAction();
      // The flag is read for every intent but only gates the URI path.
      final boolean isFeatureEnabled = RemoteConfig.getInstance().getBoolean("during_trip_feedback");
      if (ACTION_RESTORE_PENDING_EVENTS.equals(action)) {
        final Context context = getApplicationContext();
        new AnalyticsTracker(context).sendStoredEvents();
      } else {//implicit event
        // Only content URIs are handled; a null URI or another scheme leaves the intent with no
        // effect.
        if (isFeatureEnabled && intent.getData() != null && intent.getData().getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
          LogUtils.debug("tripCreate", "inside1");
          Cursor cursor = null;
          try {
            cursor = getContentResolver().query(intent.getData(), null, null, null, null);
            LogUtils.debug("UtilityService", "event create with event_id " + intent.getData().toString());
            // Only the first row of the query result is used.
            if (cursor.moveToNext()) {
              final AnalyticsTracker.StoredEvent localEvent = new AnalyticsTracker.StoredEvent(cursor);
              final JSONObject localEventData = new JSONObject(localEvent.data);
              // Only the presence of FOR_REQ_CREATION is checked, not its value.
              if (localEventData.has("FOR_REQ_CREATION")) {
                LogUtils.debug("tripCreate", "inside2");
                String redisKey = localEventData.getString("REDIS_KEY");
                final RequestedUserData tripData = PrefUtils.getTripData(getApplicationContext());

                // A stored event whose redis key differs from the saved trip data is neither
                // submitted nor deleted.
                if (tripData.redisKey.equals(redisKey)) {
                  LogUtils.debug("tripCreate", "inside3");
                  // While the app is in the foreground, the same event is stored again to fire 30
                  // minutes later rather than submitted now. For example, handled at 10:00, it
                  // becomes due at 10:30.
                  if (BaseActivity.isInForeground()) {
                    LogUtils.debug("tripCreate", "isInForeground inside3");
                    final Calendar time = Calendar.getInstance();
                    time.add(Calendar.MINUTE, 30);
                    Type type = new TypeToken<HashMap<String, String>>() {
                    }.getType();
                    HashMap<String, String> map = new Gson().fromJson(localEvent.data, type);
                    final AnalyticsTracker tracker = new AnalyticsTracker(getApplicationContext());
                    tracker.storeEvent(tracker.createEvent(localEvent.name, localEvent.id, null, time.getTimeInMillis(), map), true);
                  } else {
                    LogUtils.debug("tripCreate", "inside4");
                    new TripCreateRequest(tripData).build().subscribe(new ApiCallback() {

                      @Override
                      protected void onSuccess(Object response) {
                        ResWrapper wrapper = (ResWrapper) response;
                        handleWrapper(wrapper);
                      }

                      @Override
                      protected void onFailure(ApiError apiError) {
                        super.onFailure(apiError);
                        LogUtils.debug("tripCreate", "onRequestFailure");
                        try {
                          // A missing SYNC_COUNT throws into the catch below, so the event is then
                          // neither rescheduled nor deleted.
                          int syncCount = Convert.parseInt(localEventData.getString("SYNC_COUNT"));
                          ResWrapper resWrapper = NetworkUtils.buildErrorWrapper(getApplication(), apiError, true);
                          String pageFullName = Autils.pageFullName("");
                          UtilityService.this.onError("Trip Redis Submit Failed", syncCount, String.valueOf(resWrapper.code)
                                  , UtilFunctions.joinNonEmpty(",", (List) resWrapper.errors), pageFullName
                                  , Autils.buildEventOriginUri(pageFullName, null, null, null));
                          // reschedule the event with a growing delay until the retry limit is reached
                          if (syncCount != -1 && syncCount < 3) {
                            syncCount = syncCount + 1;
                            final Calendar time = Calendar.getInstance();
                            time.add(Calendar.MINUTE, syncCount * 10);
                            Type type = new TypeToken<HashMap<String, String>>() {
                            }.getType();
                            HashMap<String, String> map = new Gson().fromJson(localEvent.data, type);
                            // The raised count is written back into the event data so the next
                            // failure continues from it.
                            map.put("SYNC_COUNT", String.valueOf(syncCount));
                            final AnalyticsTracker tracker = new AnalyticsTracker(getApplicationContext());
                            tracker.storeEvent(tracker.createEvent(localEvent.name, localEvent.id, null, time.getTimeInMillis(), map), true);
                          } else {
                            LogUtils.debug("tripCreate", "onRequestFailure2");
                            LogUtils.debug("UtilityService", "Event Fired " + new AnalyticsTracker(getApplicationContext()).deleteEvent(
                                    localEvent.id) + Thread.currentThread());
                          }
                        } catch (Exception e) {
                          e.printStackTrace();
                        }
                      }

                      // On success the stored event is deleted before the two open calls, which
                      // pass the segment props, then the trip options with the created trip id.
                      protected void handleWrapper(ResWrapper<TripCreateResult> wrapper) {
                        super.onSuccess(wrapper);
                        final AnalyticsTracker tracker = new AnalyticsTracker(getApplicationContext());
                        tracker.deleteEvent(localEvent.id);
                        LogUtils.error("UtilityService", "Event Fired with redis key " + tripData.redisKey);
                        SliderReqCreationActivity.open(tripData.segmentProps);
                        SliderReqCreationActivity.open(tripData.cardData.reqTripOptions, wrapper.data.id, null);
                      }
                    });
                    LogUtils.debug("tripCreate", "inside5 ");
                  }
                }
              } else {
                // The stored event is serialised with Gson, then given the title fields nt and nm
                // from its own data. A missing nt or nm throws into the catch, leaving the event
                // stored.
                final JSONObject serverData = new JSONObject(new Gson().toJson(localEvent, AnalyticsTracker.StoredEvent.class));
                serverData.put("nt", localEventData.getString("nt"));
                serverData.put("nm", localEventData.getString("nm"));
                // The deep link is built from this same event URI, along with flags marking the
                // push as local and not persisted.
                serverData.put("wzrk_dl", UtilFunctions.buildLocalContentUri(intent.getData().toString()));
                serverData.put("l_local_event", true);
                serverData.put("persist", false);
                final Bundle data = new Bundle();
                // Every JSON value is copied into the Bundle as a string.
                for (Iterator iter = serverData.keys(); iter.hasNext(); ) {//fields
                  String key = (String) iter.next();
                  data.putString(key, serverData.getString(key));
                }
                LogUtils.debug("UtilityService", "showing local event #######" + serverData.toString());
                // The factory picks a handler from the Bundle contents; with none, the event is
                // only logged.
                PushHandler message = PushHandlerFactory.getHandler(getApplicationContext(), data);
                if (message != null) {
                  message.handlePush(getApplicationContext(), data);
                } else {
                  Log.e("UtilityService", "Ignoring this local event messages");
                }
                // The event is deleted whether or not a handler was found.
                Log.e("UtilityService", "Event Fired " + new AnalyticsTracker(getApplicationContext()).deleteEvent(
                        localEvent.id));
              }
            } else {
              Log.e("UtilityService", "No event found ");
            }
          } catch (Exception e) {
            e.printStackTrace();
          } finally {
            // The cursor is closed on every path, including after exceptions.
            if (cursor != null)
              cursor.close();
          }
        }
      }
    }
  }
}
