package unnamed;

import com.dallezo.traveller.model.Testimonial;

import java.util.List;

import rx.Observable;

/** A page of the reviews written by a user, or of those about an agent when isUserId is false. */
public class UserTestimonialRequest extends ApiRequest<List<Testimonial.Review>> {

    private final int id;
    private final boolean isUserId;
    private final int page;

    public UserTestimonialRequest(int id, boolean isUserId, int page) {
        this.id = id;
        this.isUserId = isUserId;
        this.page = page;
    }

    @Override
    protected Observable<List<Testimonial.Review>> createObservable() {
        return isUserId
                ? getService().getReviews(id, null, page)
                : getService().getReviews(null, id, page);
    }
}
