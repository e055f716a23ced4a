package unnamed;

import com.dallezo.traveller.model.DestinationBlogs;

import rx.Observable;

/**
 * Blog posts about a destination for a party of the given size.
 */
public class DestinationBlogsRequest extends ApiRequest<DestinationBlogs> {

    private final String destination;
    private final int travellers;

    public DestinationBlogsRequest(String destination, int travellers) {
        this.destination = destination;
        this.travellers = travellers;
    }

    @Override
    protected Observable<DestinationBlogs> createObservable() {
        return getService().getBlogs(destination, travellers);
    }
}
