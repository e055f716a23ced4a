package unnamed;

import com.dallezo.traveller.utils.MAnalytics;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.reflect.MethodSignature;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * The tracking aspect. A woven TrackEvent method hands over its join point, linked to a closure
 * that holds the method's original body: the event is recorded first, then the body runs.
 */
public class AnalyticsDispatcher {

    // Tracker ids listed by the numeric TrackEvent attributes. Without any, an event goes to
    // Segment and its CleverTap destination; a listed id adds or keeps that tracker.
    private static final int TRACKER_SEGMENT = 100;
    private static final int TRACKER_FACEBOOK = 101;
    private static final int TRACKER_SINGULAR = 103;

    private static final AnalyticsDispatcher INSTANCE = new AnalyticsDispatcher();

    public static AnalyticsDispatcher aspectOf() {
        return INSTANCE;
    }

    public static AnalyticsDispatcher getInstance() {
        return INSTANCE;
    }

    /** Records the event, then runs the method's own body; what the body throws passes through. */
    public Object dispatch(ProceedingJoinPoint joinPoint) {
        Method method = ((MethodSignature) joinPoint.getSignature()).getMethod();
        TrackEvent trackEvent = method == null ? null : method.getAnnotation(TrackEvent.class);
        if (trackEvent != null) {
            record(trackEvent, method, joinPoint.getArgs());
        }
        try {
            return joinPoint.proceed();
        } catch (Throwable thrown) {
            throw AnalyticsDispatcher.<RuntimeException>rethrow(thrown);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> T rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public Object track(ProceedingJoinPoint joinPoint) throws Throwable {
        return dispatch(joinPoint);
    }

    public Object trackEvent(ProceedingJoinPoint joinPoint) throws Throwable {
        return dispatch(joinPoint);
    }

    public Object weaveJoinPoint(ProceedingJoinPoint joinPoint) throws Throwable {
        return dispatch(joinPoint);
    }

    private void record(TrackEvent trackEvent, Method method, Object[] args) {
        // Constant attributes go in first, so a parameter with the same key replaces them.
        Map<String, Object> properties = new HashMap<>();
        EventAttribute single = method.getAnnotation(EventAttribute.class);
        if (single != null) {
            putAttribute(properties, single);
        }
        EventAttributes several = method.getAnnotation(EventAttributes.class);
        if (several != null) {
            for (EventAttribute attribute : several.value()) {
                putAttribute(properties, attribute);
            }
        }
        Annotation[][] parameterAnnotations = method.getParameterAnnotations();
        for (int i = 0; i < parameterAnnotations.length && i < args.length; i++) {
            for (Annotation annotation : parameterAnnotations[i]) {
                if (annotation instanceof EventParam) {
                    EventParam param = (EventParam) annotation;
                    properties.put(firstSet(param.value(), param.name(), param.key(), param.eventParam()), args[i]);
                } else if (annotation instanceof EventObject && args[i] instanceof Trackable) {
                    Map<String, Object> attributes = ((Trackable) args[i]).getTrackableAttributes();
                    if (attributes != null) {
                        properties.putAll(attributes);
                    }
                }
            }
        }

        int[][] idLists = {trackEvent.filters(), trackEvent.priority(), trackEvent.type(), trackEvent.eventBatchSize(),
                trackEvent.flags(), trackEvent.level(), trackEvent.order(), trackEvent.code(), trackEvent.features(),
                trackEvent.screen(), trackEvent.ids(), trackEvent.id(), trackEvent.integrationType(),
                trackEvent.trackers(), trackEvent.platforms(), trackEvent.sequence()};
        boolean anyTracker = false;
        boolean segment = false;
        boolean facebook = false;
        boolean singular = false;
        for (int[] ids : idLists) {
            for (int id : ids) {
                anyTracker = true;
                segment |= id == TRACKER_SEGMENT;
                facebook |= id == TRACKER_FACEBOOK;
                singular |= id == TRACKER_SINGULAR;
            }
        }
        boolean withCleverTap = !anyTracker || segment;
        String name = firstSet(trackEvent.value(), trackEvent.name(), trackEvent.eventName(), trackEvent.action(),
                trackEvent.category(), trackEvent.funnelName());
        // Segment carries every event; the flags pick the destinations it hands the event to.
        MAnalytics.create()
                .setSegment(true)
                .setCleverTap(withCleverTap)
                .setFacebook(facebook)
                .setSingular(singular)
                .trackEvent(name, properties);
    }

    private static void putAttribute(Map<String, Object> properties, EventAttribute attribute) {
        properties.put(firstSet(attribute.key(), attribute.name()), attribute.value());
    }

    private static String firstSet(String... values) {
        for (String value : values) {
            if (!value.isEmpty()) {
                return value;
            }
        }
        return "";
    }
}
