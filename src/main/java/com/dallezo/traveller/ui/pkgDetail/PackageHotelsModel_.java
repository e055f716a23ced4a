/*
 * Subclass of PackageHotelsModel with fluent setters for packageDetail and hotelClickListener that
 * return this type. id, show and hide route through setId, showModel and hideModel, whose super
 * calls reach EpoxyModel. equals and hashCode add both fields to the superclass comparison.
 */
package com.dallezo.traveller.ui.pkgDetail;

import android.view.View;

import com.dallezo.traveller.model.PackageDetail;

import com.airbnb.epoxy.EpoxyModel;

public class PackageHotelsModel_ extends PackageHotelsModel {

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
    public PackageHotelsModel_ setPackageDetail(PackageDetail packageDetail) {
        this.packageDetail = packageDetail;
        return this;
    }

    public PackageHotelsModel_ setHotelClickListener(View.OnClickListener
            hotelClickListener) {
        this.hotelClickListener = hotelClickListener;
        return this;
    }

    public PackageHotelsModel_ setId(long id) {
        super.id(id);
        return this;
    }

    public PackageHotelsModel_ showModel() {
        super.show();
        return this;
    }

    public PackageHotelsModel_ hideModel() {
        super.hide();
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Only this subclass compares equal. The listener counts too, so the same hotel data with
        // a different listener object that does not override equals gives unequal models.
        if (!(o instanceof PackageHotelsModel_)) return false;
        if (!super.equals(o)) return false;

        PackageHotelsModel_ that = (PackageHotelsModel_) o;

        if ((packageDetail != null ? !packageDetail.equals(that.packageDetail) : that.packageDetail
                != null))
            return false;
        if ((hotelClickListener != null ? !hotelClickListener.equals(that.hotelClickListener) :
                that.hotelClickListener != null))
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (packageDetail != null ? packageDetail.hashCode() : 0);
        // 31-based fold of both fields with null as 0, consistent with the fields equals compares.
        result = 31 * result + (hotelClickListener != null ? hotelClickListener.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // "aPackage" labels packageDetail and "onClickListener" labels hotelClickListener.
        return "PackageHotelsModel_{" +
                "aPackage=" + packageDetail +
                ", onClickListener=" + hotelClickListener +
                "}" + super.toString();
    }
}
