package com.dallezo.traveller.app;

import com.airbnb.deeplinkdispatch.DeepLinkSpec;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A row of the app's own content provider, used as a link (local event notifications carry it
 * inside UtilFunctions.buildLocalContentUri's link). Each value is a path under these prefixes;
 * unnamed.LinkRouter lists the resulting links.
 */
@DeepLinkSpec(prefix = {"content://com.dallezo.traveller.database"})
@Target({ElementType.TYPE, ElementType.METHOD})
@Retention(RetentionPolicy.CLASS)
public @interface LocalContentDeepLink {
    String[] value();
}
