/*
 * Gson model of the redirection flags together with the experiment and variation names that go
 * with them. Each field is exposed and read from its snake_case JSON key.
 */
package com.dallezo.traveller.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PlpRedirectionModel {

    @Expose
    @SerializedName(value = "new_plp_redirection")
    public boolean newPlpRedirection;
    @Expose
    @SerializedName(value = "plp_redirection")
    public boolean plpRedirection;
    @Expose
    @SerializedName(value = "variation_name")
    public String variationName;
    @Expose
    @SerializedName(value = "experiment_name")
    public String experimentName;
}
