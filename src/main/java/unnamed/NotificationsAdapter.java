package unnamed;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The stored notifications (the loader's cursor, newest first): the title, bold while unread, over
 * the message. The loader owns the cursor, so a new one is swapped in without closing the old.
 */
public class NotificationsAdapter extends CursorAdapter {

    public NotificationsAdapter(Activity activity, Cursor cursor) {
        super(activity, cursor, 0);
    }

    public void updateCursor(Cursor cursor) {
        swapCursor(cursor);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView title = (TextView) view.findViewById(android.R.id.text1);
        TextView message = (TextView) view.findViewById(android.R.id.text2);
        title.setText(cursor.getString(cursor.getColumnIndex("nt")));
        boolean unread = cursor.getInt(cursor.getColumnIndex("is_unread")) == 1;
        title.setTypeface(unread ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        message.setText(cursor.getString(cursor.getColumnIndex("message")));
    }
}
