/*
 * Gson model of page usage timing, holding open times, time spent, user, device, page name and
 * extra values.
 */
package com.dallezo.traveller.model;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ServerAnalytics {

	/**
	 * Capacity 2 only sizes the backing array; the list starts empty.
	 */
	@Expose
	@SerializedName("open_time")
	public ArrayList<String> startTime = new ArrayList<String>(2);

	@Expose
	@SerializedName("time_spend")
	public ArrayList<String> timeSpent = new ArrayList<String>(2);

	@Expose
	public String userId;

	@Expose
	public String deviceID;

	@Expose
	@SerializedName("pageName")
	public String pageName;

	@Expose
	@SerializedName("extra_array")
	public List<String> extra_attr;
}
