package unnamed;

import com.dallezo.traveller.model.ResWrapper;
import com.dallezo.traveller.model.Testimonial;

import rx.Observable;

/**
 * A page of testimonials about one item of a type, such as a "Destination".
 */
public class DestinationTestimonialRequest extends ApiRequest<ResWrapper<Testimonial.TestimonialWrapper>> {

    private final String type;
    private final int id;
    private final int page;

    public DestinationTestimonialRequest(String type, int id, int page) {
        this.type = type;
        this.id = id;
        this.page = page;
    }

    @Override
    protected Observable<ResWrapper<Testimonial.TestimonialWrapper>> createObservable() {
        return getService().getTestimonials(type, id, page);
    }
}
