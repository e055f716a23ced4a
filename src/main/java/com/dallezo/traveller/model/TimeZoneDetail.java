package com.dallezo.traveller.model;

import unnamed.bzk;
import unnamed.bzm;

/**
 * Offsets are Integer, not int, so a missing value stays null rather than reading as 0.
 */
public class TimeZoneDetail {
    @bzm(a = "dstOffset")
    @bzk
    public Integer dstOffset;

    @bzm(a = "rawOffset")
    @bzk
    public Integer rawOffset;

    @bzm(a = "status")
    @bzk
    public String status;

    @bzm(a = "timeZoneId")
    @bzk
    public String timeZoneId;

    @bzm(a = "timeZoneName")
    @bzk
    public String timeZoneName;

    @bzm(a = "errorMessage")
    public String errorMessage;

}
