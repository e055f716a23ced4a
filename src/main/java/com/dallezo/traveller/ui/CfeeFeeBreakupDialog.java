/*
 * Shows a modal dialog listing convenience-fee breakup rows together with two optional explanatory
 * texts. newInstance stores the map, a GST flag and the two strings in the arguments; onCreate
 * reads them back along with the currency symbol. onCreateView inflates the binding and calls
 * renderBreakup, which adds a row per map entry through addBreakupRow. When the GST flag is set or
 * no map is given, only the texts show, under a changed title.
 */
package com.dallezo.traveller.ui;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallezo.traveller.R;
import com.dallezo.traveller.utils.UtilFunctions;

import java.util.HashMap;
import java.util.LinkedHashMap;

import android.databinding.DataBindingUtil;
import android.support.v4.content.ContextCompat;
import unnamed.EbsBreakupDialogBinding;
import org.parceler.Parcels;

public class CfeeFeeBreakupDialog extends BaseDialogFragment {

    /**
     * Rows are rendered in this map's iteration order, one per entry.
     */
    private LinkedHashMap<String, Double> breakupMap; // breakup label to amount
    private String currencyHtml;
    private EbsBreakupDialogBinding binding;
    private boolean gstIncluded;
    private String feeText;
    private String checkoutCharges;

    /**
     * The map is parceled as passed in, while onCreate casts the unwrapped value to LinkedHashMap.
     */
    public static CfeeFeeBreakupDialog newInstance(HashMap<String, Double> breakupMap, boolean gstIncluded, String cfeeText, String checkoutCharges) {

        Bundle args = new Bundle();

        args.putParcelable("arg_breakup_hashmap", Parcels.wrap(breakupMap));
        args.putBoolean("ARG_GST", gstIncluded);
        args.putString("ARG_CFEE_TEXT", cfeeText);
        args.putString("ARG_CHECKOUT_CHARGES", checkoutCharges);
        CfeeFeeBreakupDialog fragment = new CfeeFeeBreakupDialog();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If unwrapping yields any map type other than LinkedHashMap, this cast throws
        // ClassCastException as the dialog is created.
        this.breakupMap = (LinkedHashMap<String, Double>)
                Parcels.unwrap(getArguments().
                        getParcelable("arg_breakup_hashmap"));
        this.gstIncluded = getArguments().getBoolean("ARG_GST");
        this.feeText = getArguments().getString("ARG_CFEE_TEXT");
        this.checkoutCharges = getArguments().getString("ARG_CHECKOUT_CHARGES");
        // HTML snippet for the currency sign, parsed again for every row in addBreakupRow.
        this.currencyHtml = UtilFunctions.getCurrencySymbol(getActivity(), "Rupee");
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = (EbsBreakupDialogBinding)
                DataBindingUtil.inflate(inflater, R.layout.ebs_breakup_dialog, container, false);
        // A window feature only takes effect before the dialog window gets its content, which is
        // why it is requested here in onCreateView.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        renderBreakup();
        binding.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return binding.getRoot();
    }

    private void renderBreakup() {
        // A null map or included GST hides the row container entirely, and the title changes so
        // the dialog reads as an explanation only.
        if (breakupMap == null || gstIncluded) {
            binding.breakupContainer.setVisibility(View.GONE);
            binding.titleText.setText("About Convenience Fee");
        } else {
            binding.breakupContainer.setVisibility(View.VISIBLE);
            for (String label : breakupMap.keySet()) {
                addBreakupRow(label, breakupMap.get(label));
            }
        }
        binding.cfeeText.setText(feeText);
        // Null or empty texts are hidden rather than left as blank lines.
        binding.cfeeText.setVisibility(TextUtils.isEmpty(feeText) ? View.GONE : View.VISIBLE);
        binding.checkoutChargesText.setText(checkoutCharges);
        binding.checkoutChargesText.setVisibility(TextUtils.isEmpty(checkoutCharges) ? View.GONE : View.VISIBLE);

    }



    private void addBreakupRow(String label, double amount) {
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.breakup_entry, binding.breakupContainer, false);
        TextView labelTv = (TextView) v.findViewById(R.id.btEntryTitle);
        labelTv.setText(label);
        TextView amountTv = (TextView) v.findViewById(R.id.btEntryAmount);
        // Joins the parsed currency sign with the double's default text, so 150.0 shows the sign
        // followed by "150.0" and 99.5 by "99.5".
        amountTv.setText("" + Html.fromHtml(currencyHtml) + amount);
        // Only a row labelled exactly "Total" is highlighted, with a green background and bold
        // label and amount.
        if (label.equals("Total")) {
            v.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.primary_green_lite));
            amountTv.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
            labelTv.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
        }
        binding.breakupContainer.addView(v, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }



}
