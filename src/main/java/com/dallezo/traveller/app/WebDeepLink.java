package com.dallezo.traveller.app;

import com.airbnb.deeplinkdispatch.DeepLinkSpec;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A link to the website that the app opens in place of the browser. Each value is a path under
 * these prefixes; unnamed.LinkRouter lists the resulting links.
 */
@DeepLinkSpec(prefix = {"http://holidays.example", "https://holidays.example"})
@Target({ElementType.TYPE, ElementType.METHOD})
@Retention(RetentionPolicy.CLASS)
public @interface WebDeepLink {
    String[] value();
}
