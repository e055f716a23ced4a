/*
 * Describes one entry of a trip's recent activity as mapped from JSON, and also holds a
 * BehaviorSubject that caches a fetched activity list. fetchActivities starts the network request
 * only while the subject is null and returns the same subject on later calls. reset clears it so
 * the next fetch requests again. getActivities returns the subject, or null before any fetch.
 */
package com.dallezo.traveller.model;

import android.content.Context;

import com.dallezo.traveller.api.retrofit2.NetworkService;

import java.util.ArrayList;
import java.util.List;

import rx.schedulers.Schedulers;

import com.google.gson.annotations.SerializedName;
import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.BehaviorSubject;

public class RecentActivity {

    @SerializedName(value = "events")
    public ArrayList<String> events = new ArrayList<>();

    @SerializedName(value = "destination")
    public String destination = "";

    @SerializedName(value = "agent_name")
    public String agentName = "";

    @SerializedName(value = "agent_logo")
    public String agentImageUrl;

    @SerializedName(value = "trip_id")
    public int tripId;

    @SerializedName(value = "time")
    public String time;

    @SerializedName(value = "quote_id")
    public int quoteId;

    /**
     * Being transient keeps the subject out of Gson's default serialization, and the parcel writer
     * does not write it either.
     */
    private transient BehaviorSubject<List<RecentActivity>> subject;


    public Observable<List<RecentActivity>> getActivities() {
        return subject;
    }

    // Creates the subject once and feeds it from the recent-activity request.
    public Observable<List<RecentActivity>> fetchActivities(Context context, int tripId) {
        if (null == subject) {
            subject = BehaviorSubject.create();
            subject.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io());
            // The request runs on the io scheduler and delivers on the main thread; a
            // BehaviorSubject replays the latest list to subscribers that arrive after it was
            // emitted.
            NetworkService.getService().getRecentActivities(tripId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe((Observer) subject);
        }
        return subject;
    }

    /**
     * Drops the cached subject; the subscription already made to it is not cancelled here.
     */
    public void reset() {
        subject = null;
    }

}
