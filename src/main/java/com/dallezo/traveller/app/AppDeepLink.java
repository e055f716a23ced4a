package com.dallezo.traveller.app;

import com.airbnb.deeplinkdispatch.DeepLinkSpec;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A link in the app's own tt scheme, on the web host and on the links host of mailers. Each value
 * is a path under these prefixes; unnamed.LinkRouter lists the resulting links.
 */
@DeepLinkSpec(prefix = {"tt://holidays.example", "tt://links.example"})
@Target({ElementType.TYPE, ElementType.METHOD})
@Retention(RetentionPolicy.CLASS)
public @interface AppDeepLink {
    String[] value();
}
