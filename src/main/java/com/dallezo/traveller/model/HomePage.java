/*
 * Models the home page JSON as Gson-mapped public fields. A HomePage holds a search section, a
 * category list, two fixed elements and two lists of destination groups. HomePageData wraps a
 * HomePage together with experiment and variation name strings. Each section type implements
 * ViewType, so sections of different kinds can be compared with one another by their order value
 * alone. The matching $$Parcelable classes read and write these same public fields directly, so
 * renaming or retyping a field affects them too.
 */
package com.dallezo.traveller.model;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class HomePage {
    @SerializedName(value = "fixed-element_callUs")
    @Expose
    public FixedElementCallUs fixedElementCallUs;
    @SerializedName(value = "search")
    @Expose
    public Search search;
    /**
     * A list of DestinationGroupTwo sections, empty by default from the constructor.
     */
    @SerializedName(value = "dest_group_2")
    @Expose
    public List<DestinationGroupTwo> destinationGroupTwo;
    @SerializedName(value = "category_list")
    @Expose
    public CategoryList categoryList;
    @SerializedName(value = "fixed-element")
    @Expose
    public FixedElement fixedElement;
    @SerializedName(value = "dest_group_1")
    @Expose
    public List<DestinationGroupOne> destinationGroupOne;

    /**
     * Both group lists start empty, so a page built here, or by Gson through this constructor from
     * JSON lacking those keys, has empty lists rather than null; reading from a parcel can still
     * set them to null.
     */
    public HomePage() {
        this.destinationGroupOne = new ArrayList<>();
        this.destinationGroupTwo = new ArrayList<>();
    }

    /**
     * Shared contract for page sections: getOrder supplies the position and compareTo compares by
     * it, so a mixed list of sections sorts ascending by order.
     */
    public interface ViewType extends Comparable<ViewType> {
        public int getOrder();
    }

    /**
     * Does not implement ViewType; it carries the page under the "data" key alongside
     * experiment_name and variation_name.
     */
    public static class HomePageData {
        @SerializedName(value = "experiment_name")
        @Expose
        public String experimentName;
        @SerializedName(value = "data")
        @Expose
        public HomePage data;
        @SerializedName(value = "variation_name")
        @Expose
        public String variationName;
    }

    /**
     * The order, section_name and contact section; the order value alone decides its position
     * among the other sections.
     */
    public static class FixedElementCallUs implements ViewType {
        @SerializedName(value = "order")
        @Expose
        public int order;
        @SerializedName(value = "section_name")
        @Expose
        public String sectionName;
        @SerializedName(value = "contact")
        @Expose
        public String contact;

        @Override
        public int compareTo(ViewType foo) {
            return compareOrder(foo);
        }

        @Override
        public int getOrder() {
            return order;
        }

        /**
         * Returns this order minus the other's: order 2 against order 5 gives -3, so this section
         * sorts first, and equal orders give 0.
         */
        public int compareOrder(ViewType foo) {
            return order - foo.getOrder();
        }
    }

    /**
     * Search section with display strings such as bg, style, gravity and search_hint, positioned
     * by order.
     */
    public static class Search implements ViewType {
        @SerializedName(value = "order")
        @Expose
        public int order;
        @SerializedName(value = "section_name")
        @Expose
        public String sectionName;
        @SerializedName(value = "bg")
        @Expose
        public String bg;
        @SerializedName(value = "style")
        @Expose
        public String style;
        @SerializedName(value = "title")
        @Expose
        public String title;
        @SerializedName(value = "search_hint")
        @Expose
        public String searchHint;
        @SerializedName(value = "gravity")
        @Expose
        public String gravity;

        @Override
        public int compareTo(ViewType foo) {
            return compareOrder(foo);
        }

        @Override
        public int getOrder() {
            return order;
        }

        /**
         * Same rule as the other sections: order 7 against order 3 gives 4, so this one sorts
         * after.
         */
        public int compareOrder(ViewType foo) {
            return order - foo.getOrder();
        }
    }

    public static class DestinationGroupTwo implements ViewType {
        @SerializedName(value = "order")
        @Expose
        public int order;
        @SerializedName(value = "destinations")
        @Expose
        public List<Destination> destinations;
        @SerializedName(value = "section_name")
        @Expose
        public String sectionName;
        /**
         * Accepts either "deeplink" or "cta_deeplink" from JSON; Gson writes it back under
         * "deeplink".
         */
        @SerializedName(value = "deeplink", alternate = "cta_deeplink")
        @Expose
        public String ctaDeeplink;
        @SerializedName(value = "bg")
        @Expose
        public String bg;
        @SerializedName(value = "subtitle")
        @Expose
        public String subtitle;
        @SerializedName(value = "title")
        @Expose
        public String title;

        /**
         * The destinations list starts empty, so a group without that key has an empty list.
         */
        public DestinationGroupTwo() {
            this.destinations = new ArrayList<>();
        }

        @Override
        public int compareTo(ViewType foo) {
            return compareOrder(foo);
        }

        @Override
        public int getOrder() {
            return order;
        }

        public int compareOrder(ViewType foo) {
            return order - foo.getOrder();
        }
    }

    /**
     * Section holding Category entries plus a title, positioned by order like every other section.
     */
    public static class CategoryList implements ViewType {
        @SerializedName(value = "order")
        @Expose
        public int order;
        @SerializedName(value = "section_name")
        @Expose
        public String sectionName;
        @SerializedName(value = "category")
        @Expose
        public List<Category> category;
        @SerializedName(value = "title")
        @Expose
        public String title;

        /**
         * The category list starts empty, so an absent "category" key yields an empty list.
         */
        public CategoryList() {
            this.category = new ArrayList<>();
        }

        @Override
        public int compareTo(ViewType foo) {
            return compareOrder(foo);
        }

        @Override
        public int getOrder() {
            return order;
        }

        public int compareOrder(ViewType foo) {
            return order - foo.getOrder();
        }
    }

    /**
     * Minimal section with only a name and an order, still comparable with the richer sections.
     */
    public static class FixedElement implements ViewType {
        @SerializedName(value = "order")
        @Expose
        public int order;
        @SerializedName(value = "section_name")
        @Expose
        public String sectionName;

        @Override
        public int compareTo(ViewType foo) {
            return compareOrder(foo);
        }

        @Override
        public int getOrder() {
            return order;
        }

        public int compareOrder(ViewType foo) {
            return order - foo.getOrder();
        }
    }

    public static class DestinationGroupOne implements ViewType {
        @SerializedName(value = "order")
        @Expose
        public int order;
        @SerializedName(value = "destinations")
        @Expose
        public List<Destination> destinations;
        @SerializedName(value = "section_name")
        @Expose
        public String sectionName;
        /**
         * Reads "button_deeplink" or "cta_deeplink"; output uses "button_deeplink".
         */
        @SerializedName(value = "button_deeplink", alternate = "cta_deeplink")
        @Expose
        public String ctaDeeplink;
        /**
         * Reads "button_text" or "cta_text"; output uses "button_text".
         */
        @SerializedName(value = "button_text", alternate = "cta_text")
        @Expose
        public String ctaText;
        @SerializedName(value = "title")
        @Expose
        public String title;

        /**
         * The destinations list starts empty, as in DestinationGroupTwo.
         */
        public DestinationGroupOne() {
            this.destinations = new ArrayList<>();
        }

        @Override
        public int compareTo(ViewType foo) {
            return compareOrder(foo);
        }

        @Override
        public int getOrder() {
            return order;
        }

        public int compareOrder(ViewType foo) {
            return order - foo.getOrder();
        }
    }
}
