/*
 * Shows a referral invite dialog. On view creation it asks the hosting BaseActivity to fetch the
 * app config and keeps a loading view visible until the callback hides it or shows an alert. The
 * user id is Base64-encoded into a referral code that is shown in the dialog and cached in
 * referralCode, and both the copy button and shareTo read that cache, so setupViews must run
 * before either. Tapping share queries plain-text ACTION_SEND targets, keeps them in shareTargets
 * and hands a copy to a ShareBottomSheet. The sheet's onItemClick callback indexes back into that
 * same list, which is why the list is saved and restored when the fragment is recreated.
 */
package com.dallezo.traveller.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.facebook.share.model.ShareLinkContent;
import com.dallezo.traveller.BaseActivity;
import com.dallezo.traveller.R;
import com.dallezo.traveller.api.retrofit2.NetworkService;
import com.dallezo.traveller.model.APIResponse;
import com.dallezo.traveller.model.AppConfig;
import com.dallezo.traveller.model.User;
import com.dallezo.traveller.utils.Analytics;
import com.dallezo.traveller.utils.NetworkUtils;
import com.dallezo.traveller.utils.PrefUtils;
import com.dallezo.traveller.utils.UtilFunctions;
import com.dallezo.traveller.view.TTTextView;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import unnamed.ApiCallback;
import unnamed.ApiError;
import unnamed.ShareBottomSheet;
import com.facebook.share.widget.ShareDialog;

public class ReferralDialog extends BaseDialogFragment implements View.OnClickListener, AlertDialogFragment.ButtonClickListener,Analytics, ShareBottomSheet.ShareBottomSheetListener {

    /**
     * Base64 form of the current user's id, set once by getEncodedReferralId; it stays null when
     * there is no current user.
     */
    private String referralCode;
    private String userName;
    private View loadingView;
    /**
     * Activities that accept a plain-text ACTION_SEND. Positions reported by the bottom sheet
     * index into this list, so it must keep the order the sheet was given.
     */
    private List<ResolveInfo> shareTargets;

    /**
     * Callback passed to fetchAppConfig. Both paths return early when the fragment no longer has a
     * view, because the response can arrive after the view is gone.
     */
    private ApiCallback<AppConfig> configCallback = new ApiCallback<AppConfig>() {

        @Override
        protected void onSuccess(AppConfig config) {
            handleConfig(config);
        }

        // Persists the config to prefs and to the shared static BaseActivity.appConfig. When
        // referrals are disabled it shows an alert and leaves the loading view up; that alert's OK
        // button dismisses the whole dialog through onButtonClicked.
        protected void handleConfig(AppConfig config) {
            super.onSuccess(config);

            if (getView() == null) return;
            PrefUtils.saveAppConfig(getContext(), config);
            BaseActivity.appConfig = config;
            if(!config.isRefererEnabled){
                showMessage("This feature is unavailable");
                return;
            }

            setLoadingVisible(false);
        }

        @Override
        protected void onError(ApiError error) {
            super.onError(error);
            if (getView() == null) return;
            // Builds a displayable message from the API error and shows it in the same OK alert,
            // so a failed fetch also ends in dismissal.
            APIResponse apiResponse = NetworkUtils.buildErrorResponse(getActivity(), error, true);
            showMessage(apiResponse.error);
        }
    };

    /**
     * Factory that attaches an empty argument bundle.
     */
    public static ReferralDialog newInstance() {
        Bundle args = new Bundle();
        ReferralDialog fragment = new ReferralDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       // Restores the share targets saved in onSaveInstanceState, so a bottom sheet restored by
       // the child fragment manager can still resolve item positions.
       if(savedInstanceState!=null){
           shareTargets = savedInstanceState.getParcelableArrayList("ARG_DATA");
       }

        setStyle(DialogFragment.STYLE_NO_TITLE,
                2131820558);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(2131427550, container, false);
        loadingView=v.findViewById(R.id.loading_view);
        // The config fetch starts only when an API service exists; otherwise the loading view set
        // below stays visible.
        if(BaseActivity.getApiService()!=null)
            ((BaseActivity) getActivity()).fetchAppConfig(configCallback);
        setLoadingVisible(true);
        setupViews(v);
        return v;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    private void setupViews(View v) {
        v.findViewById(R.id.btn_share_dialog).setOnClickListener(this);
        v.findViewById(R.id.tv_copy).setOnClickListener(this);
        v.findViewById(R.id.iv_close).setOnClickListener(this);
        TTTextView referralTitle = (TTTextView) v.findViewById(R.id.tv_are_you_happy);
        referralTitle.setText(AppConfig.REFERRAL_TITLE);

        final TTTextView referralTv = (TTTextView) v.findViewById(R.id.tv_directions);
        // Reads referralText from the static appConfig, so appConfig must already be set before
        // this view is built.
        referralTv.setText(BaseActivity.appConfig.referralText);

        // The text is read back from the view with a trailing space added, so the terms spans
        // start right after it. For example, a 20-character referral text gives a length of 21,
        // and the spans cover 21 to 27, the six characters of " T & C".
        String referral = referralTv.getText()+" ";

        SpannableStringBuilder ssb = new SpannableStringBuilder(referral);

        String terms = " T & C";

        ssb.append(terms);

        int colorAccent = getResources().getColor(2131099672);

        ssb.setSpan(new ForegroundColorSpan(colorAccent), referral.length(), referral.length()+ terms.length(), 0);
        ssb.setSpan(new StyleSpan(Typeface.BOLD), referral.length(), referral.length()+ terms.length(), 0);
        ssb.setSpan(new UnderlineSpan(),referral.length(), referral.length()+terms.length(),0);

        referralTv.setMovementMethod(LinkMovementMethod.getInstance());

        // Makes the T & C suffix clickable; the LinkMovementMethod set above is what routes taps
        // to this span. A tap opens the terms page under the network base URL in a viewer
        // activity.
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse(NetworkService.baseUrl+"/referers/terms_and_conditions"));
                startActivity(intent);
            }
        }, referral.length(), referral.length()+ terms.length(), 0);

        referralTv.setText(ssb);
        User user=((BaseActivity) getActivity()).getCurrentUser();
        if(user!=null){
            TextView referralIdView=(TextView)v.findViewById(R.id.tv_referral_id);
            // The numeric id is turned into a string and encoded. Because getEncodedReferralId
            // caches its result, later calls return this first code.
            referralIdView.setText(getEncodedReferralId(user.id+""));
            userName=UtilFunctions.getDisplayName(user);
        }
    }

    /**
     * Encodes with the default charset and NO_WRAP, so no line break ends up inside the copied
     * code or the share URL. For example, id "42" encodes to "NDI=".
     */
    private String getEncodedReferralId(String id){
        if(referralCode==null)
        referralCode= Base64.encodeToString(id.getBytes(Charset.defaultCharset()),Base64.NO_WRAP);

        return referralCode;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_share_dialog:
                // Resolves every activity that accepts plain-text sends. A copy of that list goes
                // to the bottom sheet under the same key used for saved state.
                PackageManager pm = getActivity().getPackageManager();

                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");

                shareTargets = pm.queryIntentActivities(i, 0);
                Bundle data=new Bundle();
                data.putParcelableArrayList("ARG_DATA",new ArrayList<ResolveInfo>(shareTargets));
                ShareBottomSheet bottomSheetFragment =
                        ShareBottomSheet.newInstance(data);

                getChildFragmentManager().beginTransaction().add(bottomSheetFragment, "ShareBottom").commit();
                return;
            case R.id.tv_copy:
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the cached referral code, then swaps the copy link for a confirmation
                // view; the link stays hidden for the life of this view.
                clipboard.setPrimaryClip(ClipData.newPlainText("referral code", referralCode));
                getView().findViewById(R.id.referral_toast).setVisibility(View.VISIBLE);
                v.setVisibility(View.GONE);
                break;
            case R.id.iv_close:
                dismiss();
                break;
            default:
                break;
        }
    }

    private void showMessage(String message) {
        Bundle args = new Bundle();
        args.putString("arg_message", message);
        args.putString("arg_positive_button", "OK");
        AlertDialogFragment newFragment = AlertDialogFragment.newInstance(args);
        showDialogFragment(newFragment, "AlertDialogFragment");
    }

    /**
     * Toggles the loading overlay; it needs onCreateView to have bound loadingView first.
     */
    private void setLoadingVisible(boolean show) {
        loadingView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onResume() {
        // Stretches the dialog window to full screen width on every resume, before calling through
        // to the superclass.
        ViewGroup.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setAttributes((android.view.WindowManager.LayoutParams) params);
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves a copy of the share targets only once share has been tapped, matching the restore
        // in onCreate.
        if(shareTargets!=null){
            outState.putParcelableArrayList("ARG_DATA",new ArrayList<ResolveInfo>(shareTargets));
        }
    }

    /**
     * Builds a sign-up URL that carries the referral code, then picks the text and channel
     * parameter by matching substrings of the target's package name, where the first match wins.
     * For example, a package containing "twitter" gets the share text plus a URL ending
     * "&channel=twitter" without the closing text, while unmatched targets keep the default
     * "&channel=direct" message.
     */
    public void shareTo(ResolveInfo resolveInfo){

           String url = NetworkService.baseUrl+ "/users/sign_up?tt_rid=" + referralCode+"&ref=ma";

         String textToShare = String.format("%s %s\n%s",BaseActivity.appConfig.referralShareText,url+"&channel=direct", AppConfig.REFERRAL_SHARE_LAST_TEXT);

        String pkg=resolveInfo.activityInfo.packageName;
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, textToShare);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "You have been invited by " + userName);
        shareIntent.setComponent(new ComponentName(pkg,resolveInfo.activityInfo.name));

        if (pkg.contains("twitter")) {
            String forTwitter = String.format("%s %s",BaseActivity.appConfig.referralShareText,url+"&channel=twitter");
            shareIntent.putExtra(Intent.EXTRA_TEXT
                    , forTwitter);
        } else if (pkg.contains("facebook")) {

            // Packages containing "facebook" bypass the intent and open the library's ShareDialog
            // with a link card. The method returns before startActivity.
            String forFacebook = String.format("%s \n%s",BaseActivity.appConfig.referralShareText, AppConfig.REFERRAL_SHARE_LAST_TEXT);
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentTitle("You have been invited by " + userName) .setContentDescription(forFacebook)
                    .setContentUrl(Uri.parse(url+"&channel=facebook")).build();
            ShareDialog linkDialog = new ShareDialog(getActivity());
            linkDialog.show(linkContent, ShareDialog.Mode.AUTOMATIC);

            return;

        } else if (pkg.contains("google.android.apps.plus")) {
            String forGoogle = String.format("%s %s\n%s",BaseActivity.appConfig.referralShareText,url+"&channel=gplus", AppConfig.REFERRAL_SHARE_LAST_TEXT);
            shareIntent.putExtra(Intent.EXTRA_TEXT
                    , forGoogle);
        } else if (pkg.contains("whatsapp")) {
            String forWhatsApp = String.format("%s %s\n%s",BaseActivity.appConfig.referralShareText,url+"&channel=whatsapp", AppConfig.REFERRAL_SHARE_LAST_TEXT);
            shareIntent.putExtra(Intent.EXTRA_TEXT
                    , forWhatsApp);
        }else if (pkg.contains("android.email") || pkg.contains("com.google.android.gm")) {
            // For email clients the intent is also pinned to the package, on top of the explicit
            // component set above.
            shareIntent.setPackage(pkg);
            String forEmail = String.format("%s %s\n%s",BaseActivity.appConfig.referralShareText,url+"&channel=email", AppConfig.REFERRAL_SHARE_LAST_TEXT);
            shareIntent.putExtra(Intent.EXTRA_TEXT
                    , forEmail);
        }

        startActivity(shareIntent);
    }


    @Override
    public void onItemClick(int position) {
        // The position comes from the bottom sheet and indexes shareTargets. After sharing, the
        // sheet is removed by the tag it was added under.
        Log.d("ReferralDialog", "onItemClick: "+position);
        shareTo(shareTargets.get(position));
        FragmentManager manager=getChildFragmentManager();
        Fragment  fragment =manager.findFragmentByTag("ShareBottom");
        if(fragment!=null){
            manager.beginTransaction().remove(fragment).commit();
        }
    }

    @Override
    public boolean onButtonClicked(String tag, Bundle arguments, int which) {
        switch (which) {
            case AlertDialog.BUTTON_POSITIVE:
                dismiss();
                break;
        }
        return false;
    }
}
