/*
 * Models a set of filters, each holding options a user can select, and turns the current selection
 * into HTTP query parameters, analytics attributes and a count of selected options. Fields marked
 * @Expose are the ones Gson maps. setOptionSelected changes the selection, and each Filter's
 * getSelectedValues feeds both getHttpQueryParamsMap and the sort entry of getTrackableAttributes.
 * clone builds a copy down to each Option, so changing selections on the copy leaves the original
 * untouched.
 */
package com.dallezo.traveller.model;

import android.text.TextUtils;

import com.dallezo.traveller.utils.Analytics;
import com.dallezo.traveller.utils.QueryHashMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import unnamed.Trackable;

public class FiltersData implements Trackable, Analytics, Cloneable {

    @Expose
    public String filter_type;

    @Expose
    @SerializedName("filters")
    public Filter[] filters;

    @Override
    public FiltersData clone() throws CloneNotSupportedException {
        final FiltersData clonedFiltersData = new FiltersData();
        clonedFiltersData.filter_type = this.filter_type;
        if (this.filters != null) {
            clonedFiltersData.filters = new Filter[filters.length];
            for (int i = 0; i < filters.length; i++) {
                clonedFiltersData.filters[i] = filters[i].copy();
            }
        }
        return clonedFiltersData;
    }

    @Override
    public Map<String, Object> getTrackableAttributes() {
        // The sort entry holds the sort filter's comma-joined selected values, or an empty string
        // when no filter has display_type sort. The filters entry is the query parameter map
        // rendered as a JSON object string.
        Map<String, Object> map = new HashMap<>(2);
        Filter sortFilter = getSortFilter();
        map.put("sort", sortFilter != null ? sortFilter.getSelectedValues() : "");
        map.put("filters", new JSONObject(getHttpQueryParamsMap()).toString());
        return map;
    }

    public QueryHashMap<String, String> getHttpQueryParamsMap() {
        // result_type is always put with filter_type. A filter adds its param_name only when it
        // has a selected option; for example, param_name stars with values 4 and 5 selected adds
        // stars=4,5.
        QueryHashMap<String, String> map = new QueryHashMap<>();
        map.put("result_type", filter_type);
        if (filters != null) {
            for (int i = 0; i < filters.length; i++) {
                Filter filter = filters[i];
                String selectedValues = filter.getSelectedValues();
                if (!TextUtils.isEmpty(selectedValues)) {
                    map.put(filter.param_name, selectedValues);
                }
            }
        }
        return map;
    }

    public int getSelectedFiltersCount() {
        int count = 0;
        if (filters != null) {
            for (int i = 0; i < filters.length; i++) {
                Filter filter = filters[i];
                // Sort and none filters are excluded. For example, a check filter with two
                // selected options plus a sort filter with one selected gives a count of 2.
                if (!Filter.DTYPE_SORT.equals(filter.display_type) && !Filter.DTYPE_NONE.equals(filter.display_type)) {
                    count = count + filter.getSelectedOptions().size();
                }
            }
        }
        return count;
    }

    public Filter getSortFilter() {
        if (filters != null) {
            for (int i = 0; i < filters.length; i++) {
                Filter filter = filters[i];
                if (Filter.DTYPE_SORT.equals(filter.display_type)) {
                    return filter;
                }
            }
        }
        return null;
    }


    /**
     * Option holds only strings and a boolean, so the shallow field copy that Object.clone makes
     * in copy() yields an independent Option.
     */
    public static class Option implements Cloneable {


        @Expose
        public String title;

        @Expose
        public String icon_name;

        @Expose
        public boolean selected;

        @Expose
        public String value;

        @Override
        protected Object clone() throws CloneNotSupportedException {
            return copy();
        }

        protected Option copy() throws CloneNotSupportedException {
            return (Option) super.clone();
        }
    }


    public static class Filter implements Cloneable {


        public static final String DTYPE_NONE = "none";
        public static final String DTYPE_RATING = "rating";
        public static final String DTYPE_CHECK = "check";
        public static final String DTYPE_BOX_CHECK = "box_check";

        public static final String DTYPE_RADIO = "radio";
        public static final String DTYPE_SORT = "sort";
        public static final String DTYPE_DROP_DOWN = "drop_down";

        @Expose
        public boolean isSingleChoice;

        @Expose
        public String display_type;

        @Expose
        public String orientation;

        @Expose
        public int column_count;

        @Expose
        @SerializedName("options")
        public Option[] options;

        @Expose
        public String title;

        @Expose
        public String param_name;

        public Filter() {

        }

        @Override
        public Object clone() throws CloneNotSupportedException {
            return copy();
        }

        public Filter copy() throws CloneNotSupportedException {
            // super.clone copies fields shallowly, so the options array is replaced with
            // per-element copies. Without this, both filters would share and mutate the same
            // Option objects.
            Filter newClone = (Filter) super.clone();
            if (options != null) {
                newClone.options = new Option[options.length];
                for (int i = 0; i < options.length; i++) {
                    newClone.options[i] = options[i].copy();
                }
            }
            return newClone;
        }

        private List<Option> getSelectedOptions() {
            // Collects the options whose selected flag is set, in array order. A null options
            // array yields an empty list.
            final List<Option> selectedFilters = new ArrayList<>();
            if (options != null) {
                for (int i = 0; i < options.length; i++) {
                    if (options[i].selected) {
                        selectedFilters.add(options[i]);
                    }
                }
            }
            return selectedFilters;
        }

        public String getSelectedValues() {
            // Joins the selected option values with commas and no spaces; for example, values 1
            // and 3 selected give 1,3. With nothing selected the result is empty.
            StringBuilder sb = new StringBuilder();
            List<Option> selectedOptions = getSelectedOptions();
            for (int i = 0; i < selectedOptions.size(); i++) {
                sb.append(selectedOptions.get(i).value);
                if (i < selectedOptions.size() - 1) {
                    sb.append(",");
                }
            }
            if (!isSingleChoice && selectedOptions.size() > 0) {
                return String.format("%s", sb.toString());
            }
            return sb.toString();
        }

        public String getSelectedTitles() {
            StringBuilder sb = new StringBuilder();
            List<Option> selectedOptions = getSelectedOptions();
            for (int i = 0; i < selectedOptions.size(); i++) {
                if (selectedOptions.get(i).selected) {
                    sb.append(selectedOptions.get(i).title);
                    if (i < selectedOptions.size() - 1) {
                        sb.append(",");
                    }
                }
            }
            return sb.toString();
        }

        /**
         * Option does not override equals, so the match is by identity. When isSingleChoice is
         * set, every other option is cleared; multi-choice filters leave the other options as they
         * were.
         */
        public void setOptionSelected(Option option, boolean selected) {
            if (options != null) {
                for (int i = 0; i < options.length; i++) {
                    if (options[i].equals(option)) {
                        options[i].selected = selected;
                    } else if (isSingleChoice) {
                        options[i].selected = false;
                    }
                }
            }
        }
    }
}
