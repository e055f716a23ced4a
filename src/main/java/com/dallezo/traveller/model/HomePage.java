package com.dallezo.traveller.model;

import java.util.ArrayList;
import java.util.List;

import unnamed.bzk;
import unnamed.bzm;

/**
 * Home screen sections. Each section type carries its own order field, so sections of different
 * types can be ranked together through ViewType.
 */
public class HomePage {
    @bzm(a = "fixed-element_callUs")
    @bzk
    public FixedElementCallUs fixedElementCallUs;
    @bzm(a = "search")
    @bzk
    public Search search;
    @bzm(a = "dest_group_2")
    @bzk
    public List<DestinationGroupTwo> destinationGroupTwo;
    @bzm(a = "category_list")
    @bzk
    public CategoryList categoryList;
    @bzm(a = "fixed-element")
    @bzk
    public FixedElement fixedElement;
    @bzm(a = "dest_group_1")
    @bzk
    public List<DestinationGroupOne> destinationGroupOne;

    /**
     * Both destination group lists start empty rather than null. A page rebuilt from a parcel can
     * still hold null here when a negative count was read.
     */
    public HomePage() {
        this.destinationGroupOne = new ArrayList<>();
        this.destinationGroupTwo = new ArrayList<>();
    }

    /**
     * Sections compare by getOrder alone, so any mix of implementations can be sorted in one list.
     */
    public interface ViewType extends Comparable<ViewType> {
        public int getOrder();
    }

    /**
     * Holds one page together with the experiment and variation names that came with it. data
     * stays null until assigned.
     */
    public static class HomePageData {
        @bzm(a = "experiment_name")
        @bzk
        public String experimentName;
        @bzm(a = "data")
        @bzk
        public HomePage data;
        @bzm(a = "variation_name")
        @bzk
        public String variationName;
    }

    public static class FixedElementCallUs implements ViewType {
        @bzm(a = "order")
        @bzk
        public int order;
        @bzm(a = "section_name")
        @bzk
        public String sectionName;
        @bzm(a = "contact")
        @bzk
        public String contact;

        /**
         * Only order is compared, so two sections with equal order compare as 0 even when their
         * content differs.
         */
        @Override
        public int compareTo(ViewType foo) {
            return compareOrder(foo);
        }

        @Override
        public int getOrder() {
            return order;
        }

        /**
         * Returns the difference of the two orders. Order 2 against order 5 gives -3, so lower
         * orders sort first.
         */
        public int compareOrder(ViewType foo) {
            return order - foo.getOrder();
        }
    }

    public static class Search implements ViewType {
        @bzm(a = "order")
        @bzk
        public int order;
        @bzm(a = "section_name")
        @bzk
        public String sectionName;
        @bzm(a = "bg")
        @bzk
        public String bg;
        @bzm(a = "style")
        @bzk
        public String style;
        @bzm(a = "title")
        @bzk
        public String title;
        @bzm(a = "search_hint")
        @bzk
        public String searchHint;
        @bzm(a = "gravity")
        @bzk
        public String gravity;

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

    public static class DestinationGroupTwo implements ViewType {
        @bzm(a = "order")
        @bzk
        public int order;
        @bzm(a = "destinations")
        @bzk
        public List<Destination> destinations;
        @bzm(a = "section_name")
        @bzk
        public String sectionName;
        @bzm(a = "deeplink", b = "cta_deeplink")
        @bzk
        public String ctaDeeplink;
        @bzm(a = "bg")
        @bzk
        public String bg;
        @bzm(a = "subtitle")
        @bzk
        public String subtitle;
        @bzm(a = "title")
        @bzk
        public String title;

        /**
         * Starts with an empty destination list. CategoryList and DestinationGroupOne do the same
         * for their lists.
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

    public static class CategoryList implements ViewType {
        @bzm(a = "order")
        @bzk
        public int order;
        @bzm(a = "section_name")
        @bzk
        public String sectionName;
        @bzm(a = "category")
        @bzk
        public List<Category> category;
        @bzm(a = "title")
        @bzk
        public String title;

        /**
         * The category list starts empty, so a new instance can be iterated before any data is
         * set.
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

    public static class FixedElement implements ViewType {
        @bzm(a = "order")
        @bzk
        public int order;
        @bzm(a = "section_name")
        @bzk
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
        @bzm(a = "order")
        @bzk
        public int order;
        @bzm(a = "destinations")
        @bzk
        public List<Destination> destinations;
        @bzm(a = "section_name")
        @bzk
        public String sectionName;
        @bzm(a = "button_deeplink", b = "cta_deeplink")
        @bzk
        public String ctaDeeplink;
        @bzm(a = "button_text", b = "cta_text")
        @bzk
        public String ctaText;
        @bzm(a = "title")
        @bzk
        public String title;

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
