package unnamed;

import com.airbnb.deeplinkdispatch.DeepLinkModule;

/**
 * The app's deep-link module, named by HomeActivity's @DeepLinkHandler. Its links are listed by
 * LinkRouter, written out by hand since the annotation processor does not run in this build.
 */
@DeepLinkModule
public class DeepLinkRouter {
}
