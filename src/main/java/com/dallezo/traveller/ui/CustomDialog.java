/*
 * Shows a dialog with a single-choice list of radio options read from a string-array resource,
 * where an option may carry a spinner of sub-options and a free-text field. The arguments come
 * from the nested Builder, which normalises and checks the hint and sub-option arrays. Picking a
 * radio updates which sub views are visible, and the positive button asks the Listener for an
 * ApiRequest, which runs under a progress dialog. The result goes back through the Listener. A
 * request in flight is kept in pendingRequest, so a stop/start cycle re-subscribes to it instead
 * of losing it.
 */
package com.dallezo.traveller.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.dallezo.traveller.BaseActivity;
import com.dallezo.traveller.R;
import com.dallezo.traveller.model.APIResponse;
import com.dallezo.traveller.view.TTButton;
import com.dallezo.traveller.view.TTEditText;
import com.dallezo.traveller.view.TTRadioButton;
import com.dallezo.traveller.view.TTTextView;

import unnamed.ApiCallback;
import unnamed.ApiClient;
import unnamed.ApiError;
import unnamed.ApiRequest;
import rx.Subscription;

public class CustomDialog extends BaseDialogFragment {

    private static final String EXTRAS = "EXTRAS";
    private static final String ARG_OPTIONS = "arg_options";
    private static final String ARG_TITLE = "arg_title";
    private static final String ARG_POSITIVE_BUTTON = "arg_positive_button";
    private static final String ARG_NEGATIVE_BUTTON = "arg_negative_button";
    private static final String ARG_HINTS = "arg_hints";
    private static final String ARG_SUB_OPTIONS = "arg_sub_options";

    protected View rootView;
    protected String title;
    private Context context;
    private String[] options;
    private int optionCount;
    private LinearLayout optionsContainer;
    private TTRadioButton selectedRadio;
    private String positiveButtonText;
    private String negativeButtonText;
    /**
     * Per-option string-array resource ids, with 0 meaning that option has no spinner; index i
     * belongs to option i.
     */
    private int[] subOptions = null;
    /**
     * String-array resource ids for hints; a single entry means one array with one hint per
     * option, otherwise one id per option.
     */
    private int[] hints = null;
    private Listener listener;
    private ProgressDialog progressDialog;
    /**
     * Held from the positive click until the callback or the progress dialog's dismissal clears
     * it; onStart uses it to decide whether to re-execute.
     */
    private ApiRequest pendingRequest;
    private Subscription subscription;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Relies on the fragment being attached; onCreate runs after onAttach, so getActivity is
        // set here.
        context = getActivity();
        Bundle bundle = getArguments();
        options = context.getResources().getStringArray(bundle.getInt(ARG_OPTIONS));
        optionCount = options.length;
        title = bundle.getString(ARG_TITLE);
        positiveButtonText = bundle.getString(ARG_POSITIVE_BUTTON, null);
        negativeButtonText = bundle.getString(ARG_NEGATIVE_BUTTON, null);
        // These arrays are only non-null when the dialog was built through Builder.buildInto,
        // which replaces missing arrays with empty ones; setupOptions reads their lengths without
        // null checks.
        hints = bundle.getIntArray(ARG_HINTS);
        subOptions = bundle.getIntArray(ARG_SUB_OPTIONS);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_custom, container, false);
        setupViews();
        return rootView;
    }

    protected void setupViews() {
        // Must run before the dialog's content is set, which is why it happens during onCreateView
        // rather than later.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        TTTextView tvTitle = (TTTextView) rootView.findViewById(R.id.title);
        tvTitle.setText(title);
        final TTButton positiveButton = (TTButton) rootView.findViewById(R.id.positive);
        positiveButton.setText(positiveButtonText);
        positiveButton.setOnClickListener(clickListener);
        final TTButton negativeButton = (TTButton) rootView.findViewById(R.id.negative);
        // Without negative text the button keeps whatever label the layout gives it, but it still
        // dismisses.
        if (negativeButtonText != null) {
            negativeButton.setText(negativeButtonText);
        }
        negativeButton.setOnClickListener(clickListener);
        setupOptions();
    }

    public void setupOptions() {
        optionsContainer = (LinearLayout) rootView.findViewById(R.id.container);
        String[] hintTexts = new String[]{};
        // Single-hint mode: the one hint array is indexed by option position, so it needs at least
        // as many entries as there are options.
        if (hints.length != 0 && hints.length == 1 && subOptions.length == 0) {
            hintTexts = context.getResources().getStringArray(hints[0]);
        }

        for (int index = 0; index < optionCount; index++) {
            View option = LayoutInflater.from(context).inflate(R.layout.dg_item, null, false);
            option.setTag(index);
            final TTRadioButton rButton = (TTRadioButton) option.findViewById(R.id.name);
            rButton.setText(options[index]);
            rButton.setOnClickListener(clickListener);
            Spinner spinner = (Spinner) option.findViewById(R.id.spinner);
            TTEditText subEditOption = (TTEditText) option.findViewById(R.id.edit_text);
            subEditOption.setVisibility(View.GONE);
            // The radio button carries its sub views and its position as tags
            rButton.setTag(R.id.sub_option_others_view, subEditOption);
            rButton.setTag(R.id.sub_option__view, spinner);
            rButton.setTag(R.id.option_position, index);

            // Multi-hint mode stores the hint array id as the radio's plain tag, separate from the
            // keyed tags; spinnerListener reads it back to find the hint for a sub-option.
            if (hints.length != 0 && hints.length > 1 && subOptions.length != 0) {
                rButton.setTag(hints[index]);
            } else if (hints.length != 0 && hints.length == 1 && subOptions.length == 0) {
                if (hintTexts.length != 0 && !hintTexts[index].trim().isEmpty()) {
                    subEditOption.setHint(hintTexts[index]);
                }
            } else
                spinner.setVisibility(View.GONE);

            // A zero entry means the option has no sub-options; for example subOptions {R.array.a,
            // 0} gives option 0 a spinner filled from R.array.a and hides option 1's spinner.
            if (subOptions.length != 0) {
                if (subOptions[index] == 0)
                    spinner.setVisibility(View.GONE);
                else {
                    setSpinnerAdapter(spinner, subOptions[index]);
                    spinner.setOnItemSelectedListener(spinnerListener);
                }
            }
            optionsContainer.addView(option, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    private void setSpinnerAdapter(Spinner parent, int array) {
        ArrayAdapter genericAdapter = new ArrayAdapter(getActivity(),
                R.layout.sp_text_view, android.R.id.text1,
                getResources().getStringArray(array));
        parent.setAdapter(genericAdapter);
    }

    /**
     * Hides the spinner and text field of every row first, so only the row at position can show
     * sub views after a new selection.
     */
    private void updateSubOptionVisibility(int position) {
        for (int index = 0; index < optionsContainer.getChildCount(); index++) {
            View option = optionsContainer.getChildAt(index);
            option.findViewById(R.id.edit_text).setVisibility(View.GONE);
            option.findViewById(R.id.spinner).setVisibility(View.GONE);
        }
        if (subOptions.length != 0 && subOptions[position] != 0) {
            Spinner spinner = ((Spinner) selectedRadio.getTag(R.id.sub_option__view));
            TTEditText subEditOption = ((TTEditText) selectedRadio.getTag(R.id.sub_option_others_view));
            spinner.setVisibility(View.VISIBLE);
            // The hint shown depends on the spinner's current item; e.g. with item 2 selected,
            // entry 2 of hints[position] decides whether the text field appears.
            int subOptionPosition = spinner.getSelectedItemPosition();
            if (hints.length != 0 && hints[position] != 0) {
                String subOptionOthersText = context.getResources().getStringArray(
                        hints[position])[subOptionPosition];
                if (!subOptionOthersText.isEmpty()) {
                    subEditOption.setVisibility(View.VISIBLE);
                } else {
                    subEditOption.setVisibility(View.GONE);
                }
            }
        }
        // Single-hint mode keys the hint array by option position instead of spinner position, so
        // a non-empty entry at that index shows the text field.
        if (hints.length == 1) {
            TTEditText subEditOption = ((TTEditText) selectedRadio.getTag(R.id.sub_option_others_view));
            String subOptionOthersText = context.getResources().getStringArray(hints[0])[position];
            if (!subOptionOthersText.isEmpty()) {
                subEditOption.setVisibility(View.VISIBLE);
            } else {
                subEditOption.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A target fragment that implements Listener takes priority; the host activity is used
        // only as a fallback, and listener stays null if neither implements it.
        Fragment fragment = getTargetFragment();
        if (fragment != null && fragment instanceof Listener) {
            this.listener = (Listener) fragment;
        } else if (activity instanceof Listener) {
            listener = (Listener) activity;
        }
    }

    // Shows the free-text field when the chosen sub-option has a hint
    private AdapterView.OnItemSelectedListener spinnerListener
            = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            TTEditText subEditOption = (TTEditText) selectedRadio.getTag(R.id.sub_option_others_view);
            int optionPosition = (int) selectedRadio.getTag();
            // The name notwithstanding, this value is compared with 0 and then used as a resource
            // id.
            if (optionPosition == 0) {
                subEditOption.setVisibility(View.GONE);
            } else {
                String hintTexts[] = context.getResources().getStringArray(optionPosition);
                if (hintTexts[position].isEmpty()) {
                    subEditOption.setVisibility(View.GONE);
                } else {
                    subEditOption.setVisibility(View.VISIBLE);
                    subEditOption.setHint(hintTexts[position]);
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.positive:
                    // Without a listener the positive button does nothing, because only the
                    // listener can build the request.
                    if (listener != null) {
                        if (selectedRadio == null) {
                            Toast.makeText(context, R.string.tt_mob_please_select_valid_option, Toast.LENGTH_SHORT).show();
                        } else {
                            int optionSelectedPosition = (int) selectedRadio.getTag(R.id.option_position);
                            Spinner spinner = (Spinner) selectedRadio.getTag(R.id.sub_option__view);
                            TTEditText subEditOption = (TTEditText) selectedRadio.getTag(R.id.sub_option_others_view);
                            // Defaults reach createRequest when sub views are hidden: position -1,
                            // count 0 and null text.
                            int subOptionSelectedPosition = -1;
                            int subOptionCount = 0;
                            String subOptionText = null;
                            if (spinner.getVisibility() == View.VISIBLE) {
                                subOptionSelectedPosition = spinner.getSelectedItemPosition();
                                subOptionCount = spinner.getAdapter().getCount();
                            }
                            if (subEditOption.getVisibility() == View.VISIBLE) {
                                subOptionText = subEditOption.getText().toString();
                            }
                            progressDialog = ProgressDialog.show(context, "",
                                    "Please wait...", true, true);
                            progressDialog.setCanceledOnTouchOutside(false);
                            // Dismissing the progress dialog, whether by the back key (it is
                            // cancelable) or by a callback, drops the pending request and the
                            // subscription, so onStart will not resend it.
                            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialogInterface) {
                                    pendingRequest = null;
                                    if (subscription != null)
                                        subscription.unsubscribe();
                                }
                            });

                            // Reads the Bundle that the Builder stored (an empty one unless
                            // setExtras replaced it), so it is non-null for Builder-made dialogs.
                            Bundle extras = getArguments().getBundle(EXTRAS);
                            extras.putInt("optionPosition", optionSelectedPosition);
                            extras.putInt("subOptionPosition", subOptionSelectedPosition);

                            // Copies the chosen positions to the top level of the arguments as
                            // well, while the same values stay in the EXTRAS bundle that
                            // onResponse later receives.
                            getArguments().putAll(extras);

                            // pendingRequest stays set until a callback or dismissing the progress
                            // dialog clears it, so onStart
                            // re-sends it if onStop dropped the subscription first.
                            pendingRequest = listener.createRequest(getTargetRequestCode(), optionSelectedPosition,
                                    subOptionSelectedPosition, subOptionCount, subOptionText, extras);
                            // The callback and the execute call use the same key, so onSuccess
                            // clears exactly the cache entry this request used.
                            callback.setCacheKey("CACHE_KEY" + getTargetRequestCode());
                            subscription = getRequestManager().
                                    execute(pendingRequest, "CACHE_KEY" + getTargetRequestCode(),
                                            120000, callback);
                        }
                    }
                    break;
                case R.id.negative:
                    dismiss();
                    break;
                default:
                    // Rows share clickListener, and any id other than the two buttons counts as a
                    // radio; the previous radio is unchecked only when a different option was
                    // clicked, so a radio never unchecks itself.
                    if (selectedRadio != null && (int) (selectedRadio.getTag(R.id.option_position))
                            != (int) (view.getTag(R.id.option_position))) {
                        selectedRadio.setChecked(false);
                    }
                    selectedRadio = (TTRadioButton) view;
                    updateSubOptionVisibility((int) view.getTag(R.id.option_position));
                    break;
            }
        }
    };

    private ApiCallback<APIResponse> callback = new ApiCallback<APIResponse>() {
        @Override
        public void onSuccess(APIResponse response) {
            // Clears the cached result for this request code, so a later positive click runs a new
            // request rather than receiving this one again.
            getRequestManager().clearCache(getCacheKey());
            pendingRequest = null;
            listener.onResponse(getTargetRequestCode(), response, getArguments().getBundle(EXTRAS));
            // Dismissal comes last and triggers the dismiss listener, which also unsubscribes;
            // pendingRequest is already null by then.
            progressDialog.dismiss();
        }

        @Override
        public void onError(ApiError reason) {
            pendingRequest = null;
            // Casts the host to BaseActivity, so this path needs the dialog to be hosted by one to
            // format the error.
            Toast.makeText(getActivity(), ((BaseActivity) getActivity()).getErrorMessage(reason), Toast.LENGTH_SHORT).show();
            progressDialog.dismiss();
        }
    };


    /**
     * createRequest receives the selections and the same extras bundle that onResponse later gets
     * back, so the implementer can pair a response with its request through requestCode and
     * extras.
     */
    public interface Listener {
        ApiRequest createRequest(int requestCode, int optionSelectedPosition, int subOptionSelectedPosition, int subOptionCount, String subOptionText, Bundle extras);

        void onResponse(int requestCode, APIResponse response, Bundle extras);
    }

    @Override
    public void onStart() {
        super.onStart();
        // pendingRequest is non-null only when no callback and no dismissal have cleared it, so it
        // is re-executed under the same cache key.
        if (pendingRequest != null) {
            subscription = getRequestManager().execute(pendingRequest,
                    "CACHE_KEY" + getTargetRequestCode(), 120000, callback);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // pendingRequest is left as is here, which is what lets onStart re-execute it.
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    @Override
    public void onDestroyView() {
        // Dismissing here fires the dismiss listener, so tearing down the view also drops any
        // pending request.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroyView();
    }

    protected ApiClient getRequestManager() {
        return ApiClient.getInstance();
    }


    public static class Builder {

        private Context context;
        private Bundle arguments;

        /**
         * options is a string-array resource id. An empty EXTRAS bundle is stored up front so the
         * positive click can write positions into it even when setExtras is never called.
         */
        public Builder(Context context, int options, String title, String positiveButtonText) {
            this.context = context;
            arguments = new Bundle();
            arguments.putBundle(EXTRAS, new Bundle());
            arguments.putInt(ARG_OPTIONS, options);
            arguments.putString(ARG_TITLE, title);
            arguments.putString(ARG_POSITIVE_BUTTON, positiveButtonText);
        }

        public Builder setExtras(Bundle extras) {
            arguments.putBundle(EXTRAS, extras);
            return this;
        }

        /**
         * Sizes are not checked here; buildInto checks them once both arrays are known.
         */
        public Builder setHints(int... hints) throws IllegalStateException {
            arguments.putIntArray(ARG_HINTS, hints);
            return this;
        }

        public Builder setSubOptions(int... subOptions) throws IllegalStateException {
            arguments.putIntArray(ARG_SUB_OPTIONS, subOptions);
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText) {
            arguments.putString(ARG_NEGATIVE_BUTTON, negativeButtonText);
            return this;
        }

        public CustomDialog build() {
            return buildInto(new CustomDialog());
        }

        /**
         * Passing an existing instance lets a subclass of CustomDialog receive the same arguments
         * and checks.
         */
        public CustomDialog buildInto(CustomDialog dialog) {
            int[] hints = arguments.getIntArray(ARG_HINTS);
            int[] subOptions = arguments.getIntArray(ARG_SUB_OPTIONS);
            // Missing arrays become empty ones in the arguments themselves, because onCreate and
            // setupOptions read their lengths without null checks.
            if (hints == null) {
                hints = new int[]{};
                arguments.putIntArray(ARG_HINTS, hints);
            }
            if (subOptions == null) {
                subOptions = new int[]{};
                arguments.putIntArray(ARG_SUB_OPTIONS, subOptions);
            }

            String options[] = context.getResources().getStringArray(arguments.getInt(ARG_OPTIONS));
            // Checks apply only when both arrays are non-empty. For example, with three options,
            // subOptions of length 3 and hints of length 1, this throws, so single-hint mode only
            // works with subOptions left empty. A subOptions array of length 2 with three options
            // fails the second check.
            if (hints.length != 0 && subOptions.length != 0 && hints.length != subOptions.length)
                throw new IllegalStateException("Hint array size not matching with SubOptions array size");
            else if (subOptions.length != 0 && options.length != 0 && subOptions.length != options.length)
                throw new IllegalStateException("Options array size not matching with SubOptions array size");

            dialog.setArguments(arguments);
            return dialog;
        }
    }
}
