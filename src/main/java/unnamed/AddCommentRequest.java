package unnamed;

import com.dallezo.traveller.model.Comment;

import rx.Observable;

/**
 * Sends a comment the user wrote on a quote; the answer is the comment as stored, with its
 * server id.
 */
public class AddCommentRequest extends ApiRequest<Comment> {

    private final Comment comment;

    public AddCommentRequest(Comment comment) {
        this.comment = comment;
    }

    @Override
    protected Observable<Comment> createObservable() {
        return getService().addComment(comment.email + "post", comment.tripId, comment.commentableId, comment);
    }
}
