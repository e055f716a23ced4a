/*
 * Adds chained setters for FaqModel's fields and bases equality and hash code on them, on top of
 * the superclass's own checks.
 */
package unnamed;

import android.view.View;

import com.dallezo.traveller.model.Package;

import java.util.Arrays;
import java.util.List;

/**
 * Generated-style subclass of FaqModel: chained setters and equality over the attributes.
 */
public class FaqModel_ extends FaqModel {

    public FaqModel_ faqs(List<Package.Faq> faqs) {
        this.faqs = faqs;
        return this;
    }

    public FaqModel_ eventOriginUri(String eventOriginUri) {
        this.eventOriginUri = eventOriginUri;
        return this;
    }

    public FaqModel_ pageFullName(String pageFullName) {
        this.pageFullName = pageFullName;
        return this;
    }

    public FaqModel_ clickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }

    private Object[] attributes() {
        // The listener counts only by whether it is set, so two models with different non-null
        // listeners still compare equal; faqs compare by the list's own equals.
        return new Object[]{faqs, eventOriginUri, pageFullName, clickListener != null};
    }

    @Override
    public boolean equals(Object o) {
        return o == this || (o instanceof FaqModel_ && super.equals(o)
                && Arrays.equals(attributes(), ((FaqModel_) o).attributes()));
    }

    @Override
    public int hashCode() {
        // Built from the same attributes as equals, so equal models hash alike.
        return 31 * super.hashCode() + Arrays.hashCode(attributes());
    }
}
