/*
 * Shows a dialog listing currencies fetched from the server, highlights the currency passed to
 * newInstance, and reports a tapped row to an OnCurrencySelectListener. onAttach takes the
 * listener from the parent fragment first and falls back to the host context, throwing if neither
 * implements the interface. onViewCreated starts the request: success installs a CurrencyAdapter,
 * and an error shows a toast and dismisses the dialog. onDestroyView cancels the request and
 * onDetach clears the listener.
 */
package com.dallezo.traveller.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dallezo.traveller.R;
import com.dallezo.traveller.model.CurrencyDetail;
import com.dallezo.traveller.utils.NetworkUtils;
import com.dallezo.traveller.utils.UtilFunctions;

import java.util.List;

import unnamed.ApiCallback;
import unnamed.ApiClient;
import unnamed.ApiError;
import unnamed.CurrencyListRequest;
import rx.Subscription;

/**
 * Dialog that loads the available currencies and reports the one the user picks.
 */
public class CurrencyListDialogFragment extends BaseDialogFragment {

    /**
     * Bundle key under which newInstance stores the preselected currency.
     */
    private static final String ARG_COLUMN_COUNT = "column-count";

    private List<CurrencyDetail> currencies;
    /**
     * When arguments exist, their value replaces this default. That value is null if the key is
     * absent, and then no row is highlighted.
     */
    private String selectedCurrency = "Rupee";
    private View loadingView;

    private ListView currencyListView;
    private OnCurrencySelectListener listener;
    private Subscription request = null;

    public static CurrencyListDialogFragment newInstance(String currency) {
        CurrencyListDialogFragment fragment = new CurrencyListDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_COLUMN_COUNT, currency);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            selectedCurrency = getArguments().getString(ARG_COLUMN_COUNT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The no-title feature has to be requested before the dialog's content is set up.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.fragment_currency_list, container, false);

        currencyListView = (ListView) view.findViewById(R.id.currency_list);
        loadingView = view.findViewById(R.id.loading_progress);
        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // The subscription is kept so that onDestroyView can cancel it.
        request = ApiClient.getInstance().execute(new CurrencyListRequest(),
                new ApiCallback<List<CurrencyDetail>>() {
                    @Override
                    protected void onSuccess(List<CurrencyDetail> s) {
                        super.onSuccess(s);
                        loadingView.setVisibility(View.GONE);
                        currencies = s;
                        // The adapter captures the listener as it is at this moment; if that is
                        // null, taps on rows do nothing.
                        currencyListView.setAdapter(new CurrencyAdapter(getActivity(), currencies, selectedCurrency, listener));
                    }

                    @Override
                    protected void onError(ApiError apiError) {
                        super.onError(apiError);
                        loadingView.setVisibility(View.GONE);
                        Toast.makeText(getActivity().getBaseContext(),
                                NetworkUtils.buildErrorResponse(getActivity(), apiError, false).error, Toast.LENGTH_SHORT).show();
                        // The dialog closes after any load error, so the user never sees an empty
                        // list.
                        dismiss();
                    }
                }
        );
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (request != null) {
            request.unsubscribe();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A parent fragment that implements the interface wins over the host activity.
        if (getParentFragment() != null && getParentFragment() instanceof OnCurrencySelectListener) {
            listener = (OnCurrencySelectListener) getParentFragment();
        } else if (context instanceof OnCurrencySelectListener) {
            listener = (OnCurrencySelectListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnCurrencySelectListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    public interface OnCurrencySelectListener {
        void onCurrencySelected(List<CurrencyDetail> currencyDetails, int pos);
    }

    /**
     * It is an inner class so that row clicks can call the dialog's dismiss().
     */
    public class CurrencyAdapter extends BaseAdapter {

        private Context context;
        private final List<CurrencyDetail> currencies;
        private String selectedCurrency;
        private final OnCurrencySelectListener listener;

        @Override
        public Object getItem(int i) {
            return getCurrency(i);
        }

        public CurrencyAdapter(Context context, List<CurrencyDetail> currencies, String selectedCurrency, OnCurrencySelectListener listener) {
            this.context = context;
            this.currencies = currencies;
            this.selectedCurrency = selectedCurrency;
            this.listener = listener;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            View itemView;
            CurrencyViewHolder holder;
            if (convertView == null) {
                itemView = LayoutInflater.from(context).inflate(R.layout.currency_view_item, viewGroup, false);
                holder = new CurrencyViewHolder(itemView);
                itemView.setTag(holder);
            } else {
                itemView = convertView;
                holder = (CurrencyViewHolder) itemView.getTag();
            }
            final int position = i;
            CurrencyDetail currencyDetail = currencies.get(i);
            // A row counts as selected only when its currency string exactly equals
            // selectedCurrency.
            boolean isSelected = currencyDetail.currency.equals(selectedCurrency);
            holder.symbolView.setText(UtilFunctions.getCurrencyName(getContext(),currencyDetail.currency));
            holder.nameView.setText(currencyDetail.currency);
            // The check icon and background are set on every bind because recycled rows may carry
            // another row's selected look.
            holder.nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, isSelected ? R.drawable.ic_check_gray : 0, 0);
            if (isSelected) {
                holder.rootView.setBackgroundColor(getContext().getResources().getColor(R.color.light_green));
            } else {
                holder.rootView.setBackgroundResource(R.drawable.white_ripple_with_border);
            }
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A selection reports the whole list plus the tapped index, then closes the
                    // dialog. Without a listener the tap is ignored and the dialog stays open.
                    if (listener != null) {
                        listener.onCurrencySelected(currencies, position);
                        dismiss();
                    }
                }
            });
            return holder.rootView;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        public CurrencyDetail getCurrency(int i) {
            return currencies.get(i);
        }

        @Override
        public int getCount() {
            return currencies.size();
        }


        public class CurrencyViewHolder {
            public final View rootView;
            public final TextView nameView;
            public final TextView symbolView;

            public CurrencyViewHolder(View view) {
                this.rootView = view;
                nameView = (TextView) view.findViewById(R.id.currency_name);
                symbolView = (TextView) view.findViewById(R.id.currency_symbol);
            }
        }
    }
}
