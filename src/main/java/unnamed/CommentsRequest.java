package unnamed;

import com.dallezo.traveller.model.Comment;

import rx.Observable;

/**
 * The chat comments of one quote of the user's trip, oldest first.
 */
public class CommentsRequest extends ApiRequest<Comment.List> {

    private final int tripId;
    private final int quoteId;

    public CommentsRequest(int tripId, int quoteId) {
        this.tripId = tripId;
        this.quoteId = quoteId;
    }

    @Override
    protected Observable<Comment.List> createObservable() {
        return getService().getComments(tripId, quoteId);
    }
}
