/*
 * Builds every uri the content provider serves: a table uri is the base uri plus the table name,
 * and a row uri appends the row id as a second path segment. Each nested contract wraps one shared
 * Table instance, and its getId relies on that two-segment shape. isSilent reads a query flag on
 * any uri, and Status maps the stored ordinals back to states.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;

import com.dallezo.traveller.R;

/**
 * Contract of the app's content provider, authority com.dallezo.traveller.database.
 */
public final class TravellerContract {

    public static final String AUTHORITY = "com.dallezo.traveller.database";
    /**
     * Every table uri, and the clear uri, derive from this base.
     */
    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    /** Deleting this uri drops and recreates the whole database. */
    public static final Uri CLEAR_URI = BASE_CONTENT_URI.buildUpon().appendPath("clear").build();

    /** Local event rows double as deep links that open the during-trip page. */
    public static final Table LOCAL_EVENTS = new Table("Local_Events");

    private static final String PARAM_SILENT = "silent";

    private TravellerContract() {
    }

    /** A change through a silent uri notifies no observers. */
    public static boolean isSilent(Uri uri) {
        // Android reads a missing parameter as the default false and the values "false" or "0" as
        // false, and any other value as true, e.g. "?silent=1" is silent.
        return uri.getBooleanQueryParameter(PARAM_SILENT, false);
    }

    /**
     * Delivery state of a comment; stored by ordinal in the status column.
     */
    public enum Status {
        /**
         * Stored by ordinal, so reordering or inserting constants changes what rows already saved
         * mean.
         */
        SENT, PENDING, WAITING;

        /**
         * Cached array so code can map a stored ordinal back with VALUES[ordinal] without values()
         * copying each time.
         */
        public static final Status[] VALUES = values();
    }

    /** One table of the provider: its uri, and the uri of one row by its id. */
    public static class Table {
        public final Uri CONTENT_URI;

        Table(String path) {
            // E.g. "Comments" gives the base uri followed by /Comments.
            CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(path).build();
        }

        public Uri buildUri(String id) {
            // E.g. buildUri("42") on the Comments table gives its uri followed by /42.
            return CONTENT_URI.buildUpon().appendPath(id).build();
        }

        /** Whether the intent's data is a row of this table. */
        public boolean matches(Intent intent) {
            Uri data = intent.getData();
            // Needs this authority, exactly two path segments and this table's name as the first:
            // a row uri of Local_Events matches LOCAL_EVENTS, while the bare table uri (one
            // segment) and null data do not.
            return data != null && AUTHORITY.equals(data.getAuthority())
                    && data.getPathSegments().size() == 2
                    && CONTENT_URI.getLastPathSegment().equals(data.getPathSegments().get(0));
        }
    }

    public static class CommentsContract {
        public static final Table TABLE = new Table("Comments");
        public static final Uri CONTENT_URI = TABLE.CONTENT_URI;

        public static Uri buildUri(String id) {
            return TABLE.buildUri(id);
        }

        /**
         * Same uri as buildUri.
         */
        public static Uri getCommentUri(String id) {
            return TABLE.buildUri(id);
        }

        public static String getId(Uri uri) {
            // The id is the second path segment; a bare table uri has only one, so get(1) throws.
            return uri.getPathSegments().get(1);
        }
    }

    public static class NotificationsContract {
        public static final Table TABLE = new Table("Notifications");
        public static final Uri CONTENT_URI = TABLE.CONTENT_URI;

        public static Uri buildUri(String id) {
            return TABLE.buildUri(id);
        }

        public static Uri buildNotificationUri(String id) {
            return TABLE.buildUri(id);
        }

        public static String getId(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    public static class WishlistDestinationContract {
        public static final Table TABLE = new Table("Wishlist_Destination");
        public static final Uri CONTENT_URI = TABLE.CONTENT_URI;
        /** Toolbar icon that opens the wishlist. */
        public static final int WISHLIST_ICON = R.drawable.ic_action_wishlist;

        public static Uri buildUri(String id) {
            return TABLE.buildUri(id);
        }

        public static String getId(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    public static class WishlistPackageContract {
        public static final Table TABLE = new Table("Wishlist_Package");
        public static final Uri CONTENT_URI = TABLE.CONTENT_URI;

        public static Uri buildUri(String id) {
            return TABLE.buildUri(id);
        }

        public static String getId(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    public static class RecentSearchContract {
        public static final Table TABLE = new Table("Recent_Search");
        public static final Uri CONTENT_URI = TABLE.CONTENT_URI;

        public static Uri buildUri(String id) {
            return TABLE.buildUri(id);
        }

        public static String getId(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    public static class LocalEventsContract {
        /**
         * Uses the top-level LOCAL_EVENTS rather than its own Table, so LOCAL_EVENTS.matches
         * recognises the row uris built here.
         */
        public static final Uri CONTENT_URI = LOCAL_EVENTS.CONTENT_URI;

        public static Uri buildUri(String eventId) {
            return LOCAL_EVENTS.buildUri(eventId);
        }

        public static String getId(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    public static class DownloadsContract {
        public static final Table TABLE = new Table("Downloads");
        public static final Uri CONTENT_URI = TABLE.CONTENT_URI;

        public static Uri buildUri(String id) {
            return TABLE.buildUri(id);
        }

        public static String getId(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }
}
