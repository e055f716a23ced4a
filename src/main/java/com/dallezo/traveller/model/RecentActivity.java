package com.dallezo.traveller.model;

import android.content.Context;

import com.dallezo.traveller.api.retrofit2.NetworkService;

import java.util.ArrayList;
import java.util.List;

import rx.schedulers.Schedulers;

import unnamed.bzm;
import unnamed.dgf;
import unnamed.dgg;
import unnamed.dgp;
import unnamed.dld;

/**
 * One recent-activity entry. It also holds the subject used to fetch the list.
 */
public class RecentActivity {

    @bzm(a = "events")
    public ArrayList<String> events = new ArrayList<>();

    @bzm(a = "destination")
    public String destination = "";

    @bzm(a = "agent_name")
    public String agentName = "";

    @bzm(a = "agent_logo")
    public String agentImageUrl;

    @bzm(a = "trip_id")
    public int tripId;

    @bzm(a = "time")
    public String time;

    @bzm(a = "quote_id")
    public int quoteId;

    private dld<List<RecentActivity>> subject;


    public dgf<List<RecentActivity>> getActivities() {
        // null until fetchActivities is first called, and again after reset().
        return subject;
    }

    // Creates the subject once and feeds it from the recent-activity request.
    public dgf<List<RecentActivity>> fetchActivities(Context context, int userId) {
        // Later calls return the same subject and make no new request until reset() clears it.
        if (null == subject) {
            subject = dld.h();
            subject.a(dgp.a()).b(Schedulers.io());
            NetworkService.getService().getRecentActivities(userId)
                    .b(Schedulers.io())
                    .a(dgp.a()).a((dgg) subject);
        }
        return subject;
    }

    public void reset() {
        // The next fetchActivities call creates a new subject and sends a new request.
        subject = null;
    }

}
