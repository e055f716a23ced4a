package unnamed;

/**
 * Build-time switches. An interface, since some screens implement it to read the constants
 * unqualified. All off: this is the release configuration.
 */
public interface BuildFlags {
    boolean DEBUG = false;
    boolean isDebug = DEBUG;
    boolean LOGS_ENABLED = DEBUG;
    boolean isStaging = false;
    boolean authEnabled = false;
    boolean showEndpointAlert = false;
    // PayuConstants.PRODUCTION_ENV
    int PAYU_ENVIRONMENT = 0;
}
