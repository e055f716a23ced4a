package unnamed;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method whose call is sent as an analytics event by AnalyticsDispatcher. The event name
 * is whichever of the name attributes is set; the numeric attributes all list the trackers that
 * also receive the event (see AnalyticsDispatcher), under the names the call sites use.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface TrackEvent {
    String value() default "";

    String name() default "";

    String eventName() default "";

    String action() default "";

    String category() default "";

    String funnelName() default "";

    int[] filters() default {};

    int[] priority() default {};

    int[] type() default {};

    int[] eventBatchSize() default {};

    int[] flags() default {};

    int[] level() default {};

    int[] order() default {};

    int[] code() default {};

    int[] features() default {};

    int[] screen() default {};

    int[] ids() default {};

    int[] id() default {};

    int[] integrationType() default {};

    int[] trackers() default {};

    int[] platforms() default {};

    int[] sequence() default {};
}
