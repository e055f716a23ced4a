/*
 * Reads the link from the activity's intent and takes the entry of the first loader that matches
 * it. It merges path values, query values and the link into a copy of the intent's extras. It then
 * builds the target intent from the entry's class or by calling the entry's static method, fills
 * in a missing action or data from the source intent, and starts it. Each return goes through
 * notify, which broadcasts the outcome before returning it.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.airbnb.deeplinkdispatch.DeepLink;
import com.airbnb.deeplinkdispatch.DeepLinkEntry;
import com.airbnb.deeplinkdispatch.DeepLinkHandler;
import com.airbnb.deeplinkdispatch.DeepLinkResult;
import com.airbnb.deeplinkdispatch.DeepLinkUri;
import com.airbnb.deeplinkdispatch.Parser;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * Opens the screen a link in an activity's intent names, as DeepLinkDispatch's generated delegate
 * does: path placeholders and query parameters become string extras, along with the link itself
 * (DeepLink.URI) and DeepLink.IS_DEEP_LINK. A method target is called with (Context) or
 * (Context, Bundle) and returns the intent to start. Every outcome is announced with a local
 * DeepLinkHandler.ACTION broadcast.
 */
public class DeepLinkDispatcher {

    /**
     * Tried in the order given; the first loader that parses the link wins.
     */
    private final Parser[] loaders;

    public DeepLinkDispatcher(Parser... loaders) {
        this.loaders = loaders;
    }

    public DeepLinkResult dispatch(Activity activity) {
        Intent sourceIntent = activity.getIntent();
        Uri uri = sourceIntent.getData();
        if (uri == null) {
            return notify(activity, false, null, "No Uri in given activity's intent.");
        }
        String uriString = uri.toString();
        DeepLinkEntry entry = findEntry(uriString);
        if (entry == null) {
            return notify(activity, false, uri, "No registered entity to handle deep link: " + uriString);
        }
        // The entry's path placeholders, by name.
        Map<String, String> parameters = entry.getParameters(uriString);
        DeepLinkUri deepLinkUri = DeepLinkUri.parse(uriString);
        for (String name : deepLinkUri.queryParameterNames()) {
            for (String value : deepLinkUri.queryParameterValues(name)) {
                // Repeated names keep the last value, so ?a=1&a=2 yields a=2, and a query value
                // replaces a path value of the same name.
                parameters.put(name, value);
            }
        }
        // Written last, so it replaces any parameter of the same name.
        parameters.put(DeepLink.URI, uriString);
        // Works on a copy, which leaves the source intent's extras unchanged; link parameters
        // replace existing extras with the same key.
        Bundle extras = sourceIntent.getExtras() != null ? new Bundle(sourceIntent.getExtras()) : new Bundle();
        for (Map.Entry<String, String> parameter : parameters.entrySet()) {
            extras.putString(parameter.getKey(), parameter.getValue());
        }
        try {
            Intent intent;
            Class<?> target = entry.getActivityClass();
            if (entry.getType() == DeepLinkEntry.Type.CLASS) {
                intent = new Intent(activity, target);
            } else {
                Method method;
                try {
                    // The (Context) signature is tried first; the Class passed as receiver is
                    // ignored because the method is static.
                    method = target.getMethod(entry.getMethod(), Context.class);
                    intent = (Intent) method.invoke(target, activity);
                } catch (NoSuchMethodException e) {
                    // Fallback signature; when it is also missing, this NoSuchMethodException
                    // reaches the outer catch.
                    method = target.getMethod(entry.getMethod(), Context.class, Bundle.class);
                    intent = (Intent) method.invoke(target, activity, extras);
                }
            }
            // An action or data the target method already set is kept.
            if (intent.getAction() == null) {
                intent.setAction(sourceIntent.getAction());
            }
            if (intent.getData() == null) {
                intent.setData(sourceIntent.getData());
            }
            // Added after the method ran, so these extras replace any the method put under the
            // same keys, including for the (Context) variant, which never saw them.
            intent.putExtras(extras);
            intent.putExtra(DeepLink.IS_DEEP_LINK, true);
            if (activity.getCallingActivity() != null) {
                // setFlags replaces all flags with FORWARD_RESULT, so a result the target sets
                // goes back to the activity that started this one for a result.
                intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            }
            activity.startActivity(intent);
            return notify(activity, true, uri, null);
        } catch (NoSuchMethodException e) {
            return notify(activity, false, uri, "Deep link to non-existent method: " + entry.getMethod());
        } catch (IllegalAccessException e) {
            return notify(activity, false, uri, "Could not deep link to method: " + entry.getMethod());
        } catch (InvocationTargetException e) {
            return notify(activity, false, uri, "Could not deep link to method: " + entry.getMethod());
        }
    }

    private DeepLinkEntry findEntry(String uri) {
        for (Parser loader : loaders) {
            DeepLinkEntry entry = loader.parseUri(uri);
            if (entry != null) {
                return entry;
            }
        }
        return null;
    }

    /**
     * The broadcast carries an empty string as the URI when there is none, while the returned
     * result carries null; the error message is added to the broadcast only on failure.
     */
    private static DeepLinkResult notify(Activity activity, boolean successful, Uri uri, String error) {
        Intent intent = new Intent(DeepLinkHandler.ACTION);
        intent.putExtra(DeepLinkHandler.EXTRA_SUCCESSFUL, successful);
        intent.putExtra(DeepLinkHandler.EXTRA_URI, uri != null ? uri.toString() : "");
        if (!successful) {
            intent.putExtra(DeepLinkHandler.EXTRA_ERROR_MESSAGE, error);
        }
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        return new DeepLinkResult(successful, uri != null ? uri.toString() : null, error);
    }
}
