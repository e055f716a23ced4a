package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The database behind TravellerContentProvider: one table per provider path, with the columns its
 * callers read and write. Every table has an autoincrement _id, which lists order by (newest
 * last). A row that repeats another's key (notification id, wishlist id, search id and type, event
 * id) replaces it.
 */
public class TravellerDatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "traveller.db";
    private static final int DATABASE_VERSION = 1;

    public TravellerDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /** Deletes the database file; the helper using it must be closed first. */
    public static void deleteDatabase(Context context) {
        context.deleteDatabase(DATABASE_NAME);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Chat comments of the user's quotes. comment_id is the server's id (0 until a comment
        // the user wrote has been sent); status is a TravellerContract.Status ordinal.
        db.execSQL("CREATE TABLE Comments ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "comment_id INTEGER NOT NULL DEFAULT 0,"
                + "commentText TEXT,"
                + "commentable_id INTEGER,"
                + "commentable_type TEXT,"
                + "commentTime INTEGER,"
                + "title TEXT,"
                + "user_id INTEGER,"
                + "email TEXT,"
                + "trip_id INTEGER,"
                + "role TEXT,"
                + "status INTEGER NOT NULL DEFAULT 0,"
                + "retry_count INTEGER NOT NULL DEFAULT 0,"
                + "attachment_id INTEGER,"
                + "attachment_mimetype TEXT,"
                + "attachment_name TEXT,"
                + "attachment_local_url TEXT,"
                + "attachment_cloud_url TEXT)");

        // Travelers' details of an invoice, kept as the JSON the server sent, by traveler id.
        db.execSQL("CREATE TABLE TravelersDetail ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "id TEXT UNIQUE ON CONFLICT REPLACE,"
                + "json TEXT)");

        // The notification inbox: pushes stored for the user who was signed in (0 for none).
        db.execSQL("CREATE TABLE Notifications ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "id INTEGER UNIQUE ON CONFLICT REPLACE,"
                + "user_id INTEGER NOT NULL DEFAULT 0,"
                + "nt TEXT,"
                + "message TEXT,"
                + "wzrk_dl TEXT,"
                + "wzrk_bp TEXT,"
                + "ico TEXT,"
                + "mkt INTEGER NOT NULL DEFAULT 0,"
                + "utm TEXT,"
                + "action_list TEXT,"
                + "created_at INTEGER,"
                + "nsc TEXT,"
                + "data TEXT,"
                + "is_unread INTEGER NOT NULL DEFAULT 1)");

        db.execSQL("CREATE TABLE Wishlist_Destination ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "id INTEGER UNIQUE ON CONFLICT REPLACE,"
                + "json TEXT,"
                + "is_unread INTEGER NOT NULL DEFAULT 1)");

        db.execSQL("CREATE TABLE Wishlist_Package ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "id INTEGER UNIQUE ON CONFLICT REPLACE,"
                + "json TEXT,"
                + "dest_name TEXT,"
                + "is_unread INTEGER NOT NULL DEFAULT 1)");

        // Searched destinations, themes and categories; type tells them apart.
        db.execSQL("CREATE TABLE Recent_Search ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "id INTEGER,"
                + "json TEXT,"
                + "type TEXT,"
                + "UNIQUE (id, type) ON CONFLICT REPLACE)");

        // Scheduled local events (AnalyticsTracker): time in epoch millis, data a JSON object.
        db.execSQL("CREATE TABLE Local_Events ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "event_id TEXT UNIQUE ON CONFLICT REPLACE,"
                + "name TEXT,"
                + "time INTEGER,"
                + "time_zone TEXT,"
                + "data TEXT)");

        // Downloaded files (vouchers): download_id is the file downloader's task id.
        db.execSQL("CREATE TABLE Downloads ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "item_id INTEGER,"
                + "download_id INTEGER,"
                + "remote_url TEXT,"
                + "localPath TEXT,"
                + "lastModified TEXT,"
                + "retryCount INTEGER NOT NULL DEFAULT 0,"
                + "type TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
