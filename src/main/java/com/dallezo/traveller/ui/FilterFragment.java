/*
 * Shows editable filters and hands them to the host activity. newInstance wraps FiltersData under
 * "filter_data"; onCreateView unwraps it and has FilterViewBinder build the filter views into
 * filterContainer. Apply passes that same FiltersData object to the host with reset set to false,
 * Reset only asks FilterViewBinder to reset the views, and the toolbar arrow finishes the
 * activity.
 */
package com.dallezo.traveller.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dallezo.traveller.R;
import com.dallezo.traveller.model.FiltersData;

import unnamed.FilterViewBinder;
import org.parceler.Parcels;

public class FilterFragment extends BaseFragment implements android.view.View.OnClickListener {
    private OnApplyFilterListener applyListener;
    private LinearLayout filterContainer;
    private FiltersData filters;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any context that doesn't implement OnApplyFilterListener fails at attach time rather
        // than on the first apply click.
        if(context instanceof OnApplyFilterListener) {
            applyListener = (OnApplyFilterListener) context;
        } else  {
            throw new RuntimeException("Context must implement OnApplyFilterListener interface");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       View view = inflater.inflate(R.layout.fragment_filter,container,false);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar_filter);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                getActivity().finish();
            }
        });
        view.findViewById(R.id.apply_btn).setOnClickListener(this);
        view.findViewById(R.id.reset_txt).setOnClickListener(this);
        // filters is reassigned from the arguments each time the view is created, and the same
        // object is later passed on by the apply button.
        filters = (FiltersData) Parcels.unwrap(getArguments().getParcelable("filter_data"));
        filterContainer = (LinearLayout) view.findViewById(R.id.filter_container);
        FilterViewBinder.bindFilters(filterContainer,filters);
        return view;
    }

    public static FilterFragment newInstance(FiltersData filters){
        FilterFragment fragment = new FilterFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("filter_data", Parcels.wrap(filters));
        fragment.setArguments(bundle);
       return fragment;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.apply_btn :
                if(applyListener != null){
                    applyListener.onApplyFilter(filters,false);
                }
                break;
            case R.id.reset_txt :
                // Reset touches only the views in filterContainer and does not notify the
                // listener.
                if(getView() !=null){
                    FilterViewBinder.resetFilters(filterContainer);
                }
                break;
        }
    }

    public interface OnApplyFilterListener {
        /**
         * This fragment always passes false for reset.
         */
        void onApplyFilter(FiltersData filters,boolean reset);
    }
}
