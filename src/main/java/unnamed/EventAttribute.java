package unnamed;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A constant property of every event a TrackEvent method sends. The key is key or name; a
 * parameter property with the same key replaces it.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface EventAttribute {
    String key() default "";

    String name() default "";

    String value();
}
