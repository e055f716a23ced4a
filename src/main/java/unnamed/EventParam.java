package unnamed;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A parameter of a TrackEvent method whose value is sent as one event property. The property key
 * is whichever attribute the call site sets.
 */
@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.RUNTIME)
public @interface EventParam {
    String value() default "";

    String name() default "";

    String key() default "";

    String eventParam() default "";
}
