/*
 * Requests one page of testimonials for a package; createObservable passes the stored name, id and
 * page number to the service call.
 */
package unnamed;

import com.dallezo.traveller.model.PackageTestimonial;

import java.util.List;

import rx.Observable;

/**
 * A page of testimonials about a package.
 */
public class PackageTestimonialsRequest extends ApiRequest<List<PackageTestimonial>> {

    private final String packageName;
    private final String packageId;
    private final int page;

    public PackageTestimonialsRequest(String packageName, String packageId, int page) {
        this.packageName = packageName;
        this.packageId = packageId;
        this.page = page;
    }

    @Override
    protected Observable<List<PackageTestimonial>> createObservable() {
        // The service takes the id before the name, the reverse of the constructor's order.
        return getService().getPackageTestimonials(packageId, packageName, page);
    }
}
