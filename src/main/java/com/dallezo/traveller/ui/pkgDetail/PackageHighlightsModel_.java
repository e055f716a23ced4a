/*
 * Subclass of PackageHighlightsModel that adds fluent setters returning this type, and equality
 * over packageDetail and titleOffsetChangeListener. The id, show and hide overrides route through
 * setId, showModel and hideModel. Those call the superclass methods, so the chain ends in
 * EpoxyModel instead of looping back into these overrides.
 */
package com.dallezo.traveller.ui.pkgDetail;

import com.dallezo.traveller.model.PackageDetail;

import com.airbnb.epoxy.EpoxyModel;
import unnamed.TitleOffsetChangeListener;

public class PackageHighlightsModel_ extends PackageHighlightsModel {

    @Override
    public EpoxyModel id(long id) {
        return setId(id);
    }

    @Override
    public EpoxyModel show() {
        return showModel();
    }

    @Override
    public EpoxyModel hide() {
        return hideModel();
    }

    /**
     * @param packageDetail to be set for this model
     */
    public PackageHighlightsModel_ setPackageDetail(PackageDetail packageDetail) {
        this.packageDetail = packageDetail;

        return this;
    }

    public PackageHighlightsModel_ setTitleOffsetChangeListener(TitleOffsetChangeListener
                                                                           titleOffsetChangeListener) {
        this.titleOffsetChangeListener = titleOffsetChangeListener;
        return this;
    }

    public PackageHighlightsModel_ setId(long id) {
        super.id(id);
        return this;
    }

    public PackageHighlightsModel_ showModel() {
        super.show();
        return this;
    }

    public PackageHighlightsModel_ hideModel() {
        super.hide();
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Only instances of this subclass can be equal. After the superclass check, both fields
        // are compared null-safely, so a different listener object that does not override equals
        // makes two models unequal.
        if (!(o instanceof PackageHighlightsModel_)) return false;
        if (!super.equals(o)) return false;

        PackageHighlightsModel_ that = (PackageHighlightsModel_) o;

        if ((packageDetail != null ? !packageDetail.equals(that.packageDetail) : that.packageDetail
                != null))
            return false;
        if ((titleOffsetChangeListener != null ? !titleOffsetChangeListener.equals(that
                .titleOffsetChangeListener) : that.titleOffsetChangeListener != null))
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Folds both fields into the superclass hash with the factor 31, counting null as 0,
        // matching the fields equals compares.
        int result = super.hashCode();
        result = 31 * result + (packageDetail != null ? packageDetail.hashCode() : 0);
        result = 31 * result + (titleOffsetChangeListener != null ? titleOffsetChangeListener.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // The label "aPackage" names the packageDetail field.
        return "PackageHighlightsModel_{" +
                "aPackage=" + packageDetail +
                ", titleOffsetChangeListener=" + titleOffsetChangeListener +
                "}" + super.toString();
    }

}
