package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.dallezo.traveller.R;
import com.dallezo.traveller.model.Comment;
import com.dallezo.traveller.model.User;
import com.dallezo.traveller.utils.UtilFunctions;
import com.dallezo.traveller.view.AttachmentLayout;

import java.util.ArrayList;
import java.util.Map;

/**
 * The rows of the chat with an agent: the signed-in user's comments on one side with their
 * delivery state, everyone else's on the other with the sender's name. A comment with a file
 * shows it in an AttachmentLayout, which follows the file's upload or download.
 */
public class CommentsAdapter extends BaseAdapter {

    private static final int TYPE_SENT = 0;
    private static final int TYPE_RECEIVED = 1;

    private final LayoutInflater inflater;
    private final User agent;
    private final User currentUser;
    private final ArrayList<Comment> comments;
    private final Map<Integer, TransferObserver> transferObservers;

    /**
     * The list and the map are the caller's own: the caller refills the list and then calls
     * notifyDataSetChanged, and records each upload it starts in the map.
     */
    public CommentsAdapter(Context context, User agent, User currentUser, ArrayList<Comment> comments,
                           Map<Integer, TransferObserver> transferObservers) {
        inflater = LayoutInflater.from(context);
        this.agent = agent;
        this.currentUser = currentUser;
        this.comments = comments;
        this.transferObservers = transferObservers;
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public Comment getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return comments.get(position)._id;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return currentUser != null && getItem(position).userId == currentUser.id ? TYPE_SENT : TYPE_RECEIVED;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Comment comment = getItem(position);
        boolean sent = getItemViewType(position) == TYPE_SENT;
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(sent ? R.layout.item_comment_sent : R.layout.item_comment_received, parent, false);
        }
        ((TextView) view.findViewById(R.id.comment_text)).setText(comment.comment);
        ((TextView) view.findViewById(R.id.comment_time)).setText(comment.displayTime);

        if (sent) {
            // A comment stays "sending" until the server has it (its attachment uploaded first).
            boolean delivered = comment.status == TravellerContract.Status.SENT;
            view.findViewById(R.id.comment_status).setVisibility(delivered ? View.GONE : View.VISIBLE);
        } else {
            String name = TextUtils.isEmpty(comment.userName) && agent != null
                    ? UtilFunctions.getDisplayName(agent) : comment.userName;
            ((TextView) view.findViewById(R.id.comment_user_name)).setText(name);
        }

        AttachmentLayout attachmentLayout = (AttachmentLayout) view.findViewById(R.id.layout);
        if (comment.hasAttachment()) {
            attachmentLayout.setVisibility(View.VISIBLE);
            attachmentLayout.bindAttachment(comment, transferObservers);
        } else {
            attachmentLayout.setVisibility(View.GONE);
        }
        return view;
    }
}
