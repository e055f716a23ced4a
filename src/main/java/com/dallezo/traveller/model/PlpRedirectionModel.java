package com.dallezo.traveller.model;

import unnamed.bzk;
import unnamed.bzm;

public class PlpRedirectionModel {

    @bzk
    @bzm(a = "new_plp_redirection")
    public boolean newPlpRedirection;
    @bzk
    @bzm(a = "plp_redirection")
    public boolean plpRedirection;
    @bzk
    @bzm(a = "variation_name")
    public String variationName;
    @bzk
    @bzm(a = "experiment_name")
    public String experimentName;
}
