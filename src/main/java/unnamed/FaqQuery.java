/*
 * Fetches the FAQs of one package by passing its id and name to getService().getFaqs.
 */
package unnamed;

import com.dallezo.traveller.model.Package;

import java.util.ArrayList;

import rx.Observable;

/**
 * The questions and answers of a package.
 */
public class FaqQuery extends ApiRequest<ArrayList<Package.Faq>> {

    private final String packageName;
    private final String packageId;

    public FaqQuery(String packageName, String packageId) {
        this.packageName = packageName;
        this.packageId = packageId;
    }

    @Override
    protected Observable<ArrayList<Package.Faq>> createObservable() {
        // getFaqs takes the id first and the name second, the reverse of the constructor's order.
        return getService().getFaqs(packageId, packageName);
    }
}
