/*
 * Builds the navigation and settings screen, switching it between a signed-out layout (login and
 * sign-up buttons) and a signed-in layout (profile card, logout, bookings) depending on whether a
 * login token is stored. Two local broadcast receivers are registered in onCreate and removed in
 * onDestroy. A logged-in broadcast reruns refreshUserState and refetches the app config, whose
 * callback stores it in BaseActivity.appConfig and toggles the referral and offer rows. A
 * config-change broadcast toggles those rows from the stored config. One onClick routes every row
 * tap by view id, and debug builds add endpoint switching and user impersonation to the same
 * screen.
 */
package com.dallezo.traveller.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dallezo.traveller.AllBookingsActivity;
import com.dallezo.traveller.BaseActivity;
import com.dallezo.traveller.HomeActivity;
import com.dallezo.traveller.InAppBrowserActivity;
import com.dallezo.traveller.LoginActivity;
import com.dallezo.traveller.LoginBaseActivity;
import com.dallezo.traveller.OffersActivity;
import com.dallezo.traveller.ProfileActivity;
import com.dallezo.traveller.R;
import com.dallezo.traveller.SignUpActivity;
import com.dallezo.traveller.WishlistActivity;
import com.dallezo.traveller.api.retrofit2.NetworkService;
import com.dallezo.traveller.model.AppConfig;
import com.dallezo.traveller.model.LoginAPIResponse;
import com.dallezo.traveller.model.User;
import com.dallezo.traveller.utils.Autils;
import com.dallezo.traveller.utils.PrefUtils;
import com.dallezo.traveller.utils.UtilFunctions;
import com.dallezo.traveller.view.ChatHeadImageView;
import com.dallezo.traveller.view.NotificationWidget;
import com.dallezo.traveller.view.TTEditText;
import com.dallezo.traveller.view.TTTextView;

import unnamed.EventParam;
import unnamed.TrackEvent;
import unnamed.BuildFlags;
import unnamed.ApiConfig;
import unnamed.ImpersonateRequest;
import unnamed.ApiCallback;
import unnamed.ApiError;
import unnamed.TravellerContract;
import rx.Subscription;
import android.support.v4.content.LocalBroadcastManager;
import com.dallezo.traveller.app.TravellerApplication;

public class SettingsFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

  private Button loginButton;
  private Button signUpButton;
  private TTTextView logoutView;
  private View rootView;
  private TTTextView nameText, emailText, phoneText;
  private ChatHeadImageView avatar;
  /**
   * Null while signed out; setReferralVisible reads it, so the referral row can only appear for a
   * loaded user.
   */
  private User user;
  /**
   * Holds the latest impersonation call so onStop can unsubscribe it; only one request is tracked
   * at a time.
   */
  private Subscription pendingRequest;
  /**
   * Created once per view in onCreateView and reused by showProgress and both impersonation
   * callbacks.
   */
  private ProgressDialog progressDialog;
  private EditText impersonateEmail;
  private SwitchCompat soundSwitch;

  public static SettingsFragment newInstance() {
    SettingsFragment fragment = new SettingsFragment();
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setPageName(Autils.buildPageName("Navigation Menu Page"));

    // Registered for the fragment's whole lifetime rather than the view's, so broadcasts can
    // arrive while no view exists; the receivers and the visibility setters check isAdded or
    // getView for that reason.
    LocalBroadcastManager.getInstance(getActivity()).registerReceiver(loginReceiver, new IntentFilter("com.dallezo.traveler.action.logged_in"));
    LocalBroadcastManager.getInstance(getActivity()).registerReceiver(configReceiver, new IntentFilter("com.dallezo.traveler.action.app_config_change"));
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(loginReceiver);
    LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(configReceiver);
  }

  private BroadcastReceiver configReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      // Ignores the broadcast when detached or when no config has been loaded yet, because both
      // setters read flags from the shared static config.
      if (!isAdded() || BaseActivity.appConfig == null) {
        return;
      }

      setReferralVisible(BaseActivity.appConfig.isRefererEnabled);
      setOffersVisible(BaseActivity.appConfig.isOfferEnabled);
    }
  };

  /**
   * Derives the whole signed-in or signed-out layout from the presence of a stored login token and
   * reloads the cached user from preferences. It is called on view creation, on the logged-in
   * broadcast and after the profile screen returns RESULT_OK.
   */
  private void refreshUserState() {
    if (PrefUtils.getLoginToken(getActivity()) == null) {
      // Clearing user here also makes setReferralVisible hide the referral row for a signed-out
      // session.
      user = null;
      loginButton.setVisibility(View.VISIBLE);
      loginButton.setText(R.string.login_title);
      signUpButton.setVisibility(View.VISIBLE);
      rootView.findViewById(R.id.profile_card).setVisibility(View.GONE);
      logoutView.setVisibility(View.GONE);
      rootView.findViewById(R.id.refer_friend_item).setVisibility(View.GONE);
      rootView.findViewById(R.id.impersonate_layout).setVisibility(View.GONE);
      rootView.findViewById(R.id.button_all_bookings).setVisibility(View.GONE);
    } else {
      user = PrefUtils.getUser(getActivity());
      loginButton.setVisibility(View.GONE);
      signUpButton.setVisibility(View.GONE);
      logoutView.setVisibility(View.VISIBLE);
      // Referral visibility needs both the config flag and a non-null user, which was assigned
      // just above.
      if (BaseActivity.appConfig != null) setReferralVisible(BaseActivity.appConfig.isRefererEnabled);

      rootView.findViewById(R.id.profile_card).setVisibility(View.VISIBLE);
      String name = UtilFunctions.getDisplayName(user);

      nameText.setText(name);
      // A missing email or phone is shown as an empty string instead of leaving stale text in the
      // view.
      emailText.setText(user.email != null ? user.email : "");
      phoneText.setText(user.phoneNumber != null ? user.phoneNumber : "");
      avatar.setUrlAndName(user.picFileName, name);

      // Impersonation controls are offered only when BuildFlags.isDebug is set.
      if (BuildFlags.isDebug) {
        rootView.findViewById(R.id.impersonate_layout).setVisibility(View.VISIBLE);
      } else {
        rootView.findViewById(R.id.impersonate_layout).setVisibility(View.GONE);
      }

      rootView.findViewById(R.id.button_all_bookings).setVisibility(View.VISIBLE);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                           Bundle savedInstanceState) {

    // Inflated without attaching; the fragment manager adds the returned view to the container.
    rootView = inflater.inflate(R.layout.fragment_settings, container, false);
    loginButton = (Button) rootView.findViewById(R.id.button_login);
    signUpButton = (Button) rootView.findViewById(R.id.button_signup);
    logoutView = (TTTextView) rootView.findViewById(R.id.logout_button);

    rootView.findViewById(R.id.refer_friend_item).setOnClickListener(this);
    rootView.findViewById(R.id.review_view).setOnClickListener(this);
    rootView.findViewById(R.id.blog_view).setOnClickListener(this);
    rootView.findViewById(R.id.item_web_app).setOnClickListener(this);
    rootView.findViewById(R.id.item_how_it_works).setOnClickListener(this);
    rootView.findViewById(R.id.button_all_bookings).setOnClickListener(this);
    rootView.findViewById(R.id.item_offer).setOnClickListener(this);
    rootView.findViewById(R.id.profile_card).setOnClickListener(this);
    rootView.findViewById(R.id.item_impersonate).setOnClickListener(this);
    rootView.findViewById(R.id.customerSupport_view).setOnClickListener(this);
    rootView.findViewById(R.id.rateUs_view).setOnClickListener(this);
    rootView.findViewById(R.id.about_us_view).setOnClickListener(this);
    impersonateEmail = (EditText) rootView.findViewById(R.id.impersonate_email);

    soundSwitch = (SwitchCompat) rootView.findViewById(R.id.sounds_switch);
    // The preference stores "muted" while the switch shows "sound on", so the value is inverted
    // here and again in onCheckedChanged.
    final boolean muted = PrefUtils.getBoolean(TravellerApplication.getInstance(), "sound_muted");
    soundSwitch.setChecked(!muted);
    // The listener is attached after setChecked, so setting the initial state does not write back
    // to preferences.
    soundSwitch.setOnCheckedChangeListener(this);

    NotificationWidget widget = (NotificationWidget) rootView.findViewById(R.id.wishlist_button);
    // Binds the wishlist widget to the wishlist destination content URI so it can follow changes
    // to that data.
    widget.setObservableData(NotificationWidget.ObservedUri.create(TravellerContract.WishlistDestinationContract.CONTENT_URI));
    widget.setOnClickListener(this);

    if (BuildFlags.isDebug) {
      rootView.findViewById(R.id.LinearLayout_buildVatiant).setVisibility(View.VISIBLE);
      ((TTTextView) rootView.findViewById(R.id.buildEnv_textview)).setText("Current Endpoint : " + NetworkService.baseUrl);
      rootView.findViewById(R.id.button_setEndpoint).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          String url = ((TTEditText) rootView.findViewById(R.id.editText_endPoint)).getText().toString().trim();
          if (!TextUtils.isEmpty(url) && (url.contains("http://") || url.contains("https://"))) {
            PrefUtils.setEndpoint(getActivity(), url);
            Toast.makeText(getActivity(), "Please Kill the app for reflecting the EndPoint changes", Toast.LENGTH_LONG).show();
          } else {
            Toast.makeText(getActivity(), "Please enter EndPoint correctly.It should Contain (http://)", Toast.LENGTH_LONG).show();
          }
        }
      });
      rootView.findViewById(R.id.button_exit).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Ends the whole process immediately, which goes with the restart prompt shown after
          // saving an endpoint.
          System.exit(0);
        }
      });
    }


    // These views must be bound before refreshUserState runs, because it writes the name, email,
    // phone and avatar into them.
    nameText = (TTTextView) rootView.findViewById(R.id.username_text);
    emailText = (TTTextView) rootView.findViewById(R.id.email_text);
    phoneText = (TTTextView) rootView.findViewById(R.id.phone_text);
    avatar = (ChatHeadImageView) rootView.findViewById(R.id.image_avatar);
    refreshUserState();

    loginButton.setOnClickListener(this);
    signUpButton.setOnClickListener(this);
    logoutView.setOnClickListener(this);
    // Its message is a default; showProgress replaces it before each show.
    progressDialog = new ProgressDialog(getActivity());
    progressDialog.setMessage("Sending Confirmation Link");
    progressDialog.setIndeterminate(true);
    progressDialog.setCancelable(true);
    progressDialog.setCanceledOnTouchOutside(false);

    if (BaseActivity.appConfig != null)
      setOffersVisible(BaseActivity.appConfig.isOfferEnabled);

    return rootView;
  }


  private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      // Skips the broadcast when detached. Otherwise it rebuilds the layout for the new login
      // state and, when a config provider exists, refetches the config so configCallback can apply
      // the referral and offer flags.
      if (!isAdded()) return;
      refreshUserState();
      if (BaseActivity.getConfigProvider() != null)
        ((BaseActivity) getActivity()).fetchAppConfig(configCallback);
    }
  };

  @Override
  public void onResume() {
    super.onResume();
    trackScreen("H_Settings");
  }

  @Override
  public void onStart() {
    super.onStart();
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onStop() {
    super.onStop();
    // Cancels an in-flight impersonation call so its callback does not run after the fragment has
    // stopped.
    if (pendingRequest != null)
      pendingRequest.unsubscribe();
  }

  @Override
  public void onClick(View view) {
    // The label is the tapped view's text when it is a TextView and empty otherwise; it becomes
    // the last part of the event origin for login, sign-up and how-it-works tracking.
    String lable = "";
    if (view instanceof TextView)
      lable = ((TextView) view).getText().toString();

    switch (view.getId()) {
      case R.id.profile_card:
        // 65281 is the request code that onActivityResult matches to refresh the layout when the
        // profile screen returns RESULT_OK.
        startActivityForResult(new Intent(getActivity(), ProfileActivity.class),
            65281);
        break;
      case R.id.review_view:
        Intent intent = new Intent(getActivity(), InAppBrowserActivity.class);
        intent.putExtra("heading_view", getString(R.string.my_trip));
        intent.putExtra("tag_webview_url",
                ApiConfig.myTripUrl);
        startActivity(intent);
        break;
      case R.id.button_login:
        lable = ((TextView) view).getText().toString();
        openLoginScreen(Autils.buildEventOrigin(getPageFullName(), "", "", lable), getPageFullName());
        break;
      case R.id.button_signup:
        openSignUpScreen(Autils.buildEventOrigin(getPageFullName(), "", "", lable), getPageFullName());
        break;
      case R.id.refer_friend_item:
        showDialog(ReferralDialog.newInstance(), "ReferralDialog");
        break;
      case R.id.logout_button:
        ((HomeActivity) getActivity()).signOut(true, (LoginBaseActivity.LogoutListener) null);
        break;
      case R.id.wishlist_button:
        startActivityWithOrigin(new Intent(getContext(), WishlistActivity.class),
            Autils.buildEventOrigin(getPageFullName(), "", "", ""));
        break;
      case R.id.button_all_bookings:
        Intent intentMyBookings = new Intent(getActivity(), AllBookingsActivity.class);
        intentMyBookings.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intentMyBookings);
        break;
      case R.id.blog_view:
        openInAppBrowser("Blog", "http://tripsite.example/blog/");
        break;
      case R.id.item_offer:
        startActivity(new Intent(getActivity(), OffersActivity.class));
        break;
      case R.id.item_how_it_works:
        openHowItWorks(Autils.buildEventOrigin(getPageFullName(), "", "", lable), getPageFullName());
        break;
      case R.id.item_impersonate:
        // The email is checked locally before any network call; an invalid address only shows a
        // toast and returns.
        String email = impersonateEmail.getText().toString();
        if (!UtilFunctions.isValidEmail(email)) {
          Toast.makeText(getContext(), getString(R.string.enter_proper_email), Toast.LENGTH_SHORT).show();
          return;
        }

        ImpersonateRequest request = new ImpersonateRequest(email);
        showProgress("Impersonating User");
        // The subscription is kept in pendingRequest so onStop can cancel it, and the progress
        // dialog is dismissed on both success and error.
        pendingRequest = getApiClient().execute(request, new ApiCallback<LoginAPIResponse>() {
          @Override
          protected void onSuccess(LoginAPIResponse response) {
            super.onSuccess(response);
            progressDialog.dismiss();
            if (response.success) {
              // Broadcasting logged_in also reaches this fragment's own loginReceiver, which
              // rebuilds the layout. The user is then handed to the activity with loginSource set
              // to email, and the input is cleared.
              Intent intent = new Intent("com.dallezo.traveler.action.logged_in");
              LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
              response.user.loginSource = "email";
              ((BaseActivity) getActivity()).onUserLoggedIn(response.user);
              impersonateEmail.setText(null);
            } else {
              Toast.makeText(getContext(), getString(R.string.try_after_sometime), Toast.LENGTH_SHORT).show();
            }
          }

          @Override
          protected void onError(ApiError error) {
            super.onError(error);
            String error_message = ((BaseActivity) getActivity()).getErrorMessage(error);
            Toast.makeText(getContext(), error_message, Toast.LENGTH_SHORT).show();
            progressDialog.dismiss();
          }
        });
        break;
      case R.id.item_web_app:
        openInAppBrowser(getString(R.string.setting_title_web_app), ApiConfig.webAppUrl);
        break;
      case R.id.customerSupport_view:
        try {
          // Dials the helpline number from the shared config; any exception, including having no
          // dialer, is caught and reported with a toast.
          startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + BaseActivity.appConfig.helpLineNumber)));
        } catch (Exception e) {
          e.printStackTrace();
          Toast.makeText(getActivity(), R.string.no_call_manager,
              Toast.LENGTH_SHORT).show();
        }
        break;
      case R.id.about_us_view:
        Intent mIntent = new Intent(getActivity(), InAppBrowserActivity.class);
        mIntent.putExtra("heading_view", getString(R.string.about_us));
        mIntent.putExtra("tag_webview_url",
            ApiConfig.aboutUsUrl);
        startActivity(mIntent);
        break;
      case R.id.rateUs_view:
        // Tries the store app through the market scheme first, and falls back to the web store
        // page when no activity handles that intent.
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
            + getActivity().getApplicationContext().getPackageName()));
        try {
          startActivity(i);
        } catch (ActivityNotFoundException e) {
          startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="
              + getActivity().getApplicationContext().getPackageName())));
        }
        break;
      default:
        break;
    }
  }

  /**
   * pageFullName is not used in the body; it is only carried as an annotated event parameter, as
   * in the sign-up and login openers below.
   */
  @TrackEvent(value = "HowItWorks Clicked")
  public void openHowItWorks(@EventParam(value = "event_origin_uri")
                             String eventOriginUri, @EventParam(value = "page_fullname") String pageFullName) {
    ((HomeActivity) getActivity()).showHowItWorks(true, eventOriginUri);
  }

  @TrackEvent(value = "Register Form Clicked")
  private void openSignUpScreen(@EventParam(value = "event_origin_uri")
                                String eventOriginUri, @EventParam(value = "page_fullname") String pageFullName) {
    startActivityWithOrigin(new Intent(getActivity(), SignUpActivity.class), eventOriginUri);
  }

  @TrackEvent(value = "Login Form Clicked")
  private void openLoginScreen(@EventParam(value = "event_origin_uri")
                               String eventOriginUri, @EventParam(value = "page_fullname") String pageFullName) {
    Intent intent = new Intent(getContext(), LoginActivity.class);
    // CLEAR_TOP brings an existing LoginActivity forward by closing the activities above it,
    // instead of stacking another copy.
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivityWithOrigin(intent, eventOriginUri);
  }

  private void openInAppBrowser(String headerText, String url) {
    Intent intent = new Intent(getActivity(), InAppBrowserActivity.class);
    intent.putExtra("heading_view", headerText);
    intent.putExtra("tag_webview_url", url);
    startActivity(intent);
  }

  private void setReferralVisible(boolean referer) {
    // Shows the row only when the flag is on and a user is loaded; it does nothing while the
    // fragment has no view.
    if (getView() != null)
      rootView.findViewById(R.id.refer_friend_item).setVisibility(referer && user != null ? View.VISIBLE : View.GONE);
  }

  private void setOffersVisible(boolean offer) {
    if (getView() != null) {
      // The offer row and its divider are always toggled together, so no stray divider is left
      // behind.
      rootView.findViewById(R.id.item_offer).setVisibility(offer ? View.VISIBLE : View.GONE);
      rootView.findViewById(R.id.divider_offer).setVisibility(offer ? View.VISIBLE : View.GONE);
    }
  }


  /**
   * Persists the fetched config and publishes it as BaseActivity.appConfig before updating the
   * rows, so later reads by configReceiver and refreshUserState see the new values. A signed-in
   * user with referrals enabled is also shown the referral dialog.
   */
  private ApiCallback<AppConfig> configCallback = new ApiCallback<AppConfig>() {
    @Override
    protected void onSuccess(AppConfig config) {
      super.onSuccess(config);
      PrefUtils.saveAppConfig(getActivity().getApplicationContext(), config);
      BaseActivity.appConfig = config;

      setReferralVisible(config.isRefererEnabled);
      setOffersVisible(config.isOfferEnabled);

      if (getView() != null && user != null && config.isRefererEnabled) {
        showDialog(ReferralDialog.newInstance(), "ReferralDialog");
      }
    }
  };

  /**
   * Reuses the single dialog, so a new message replaces the previous one.
   */
  public void showProgress(String message) {
    progressDialog.setMessage(message);
    progressDialog.show();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only a RESULT_OK return from the profile request refreshes the layout; a cancelled return
    // keeps the current state.
    if (resultCode == Activity.RESULT_OK && requestCode == 65281) {
      refreshUserState();
    }
  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    // Stores the inverse of the switch: checked means sound on, so sound_muted is written as
    // false.
    PrefUtils.putBoolean(TravellerApplication.getInstance(), "sound_muted", !isChecked);
  }
}
