package com.dallezo.traveller.model;

import unnamed.JsonName;

public class DeviceInfo {

    @JsonName(value = "gcm_id")
    public String gcmId;

    @JsonName(value = "clevertap_id")
    public String clevertapId;

}
