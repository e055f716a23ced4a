package unnamed;

import android.database.Cursor;

/**
 * The during-trip feedback reminders, stored as Local_Events rows: the data column holds the
 * reminder's parameters (destination_name, day, citiesList) as one JSON object.
 */
public class FeedbackData {

    public static class Row {
        public String json;

        public Row(Cursor cursor) {
            json = cursor.getString(cursor.getColumnIndexOrThrow("data"));
        }
    }
}
