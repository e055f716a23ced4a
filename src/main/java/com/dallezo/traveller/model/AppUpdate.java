package com.dallezo.traveller.model;

/**
 * An update offered by push. It is not read from the backend: it is saved to prefs as Gson JSON
 * keyed by these field names and read back on launch, so dialogShownCount survives restarts.
 */
public class AppUpdate {

    public boolean isUpdateAvailable;
    public boolean isForceUpdate;
    public String newAppVersion;
    public String title;
    public String message;
    public int dialogShownCount;
}
