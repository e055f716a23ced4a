/*
 * Shows a three-page introduction in a ViewPager with a page indicator. The boolean "arg_type"
 * argument picks one of two action areas: in login mode, login and sign-up links that open those
 * screens for a result; otherwise, a Next button that becomes Get Started on the last page. Skip,
 * Get Started, the skip-login section and a successful login or sign-up result are all handed to
 * the host's HowItWorksListener. Each onStop records through PrefUtils that the intro has been
 * viewed. Screen views and form opens are reported through the @TrackEvent-annotated methods.
 */
package com.dallezo.traveller.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallezo.traveller.BaseActivity;
import com.dallezo.traveller.HomeActivity;
import com.dallezo.traveller.LoginActivity;
import com.dallezo.traveller.R;
import com.dallezo.traveller.SignUpActivity;
import com.dallezo.traveller.utils.Autils;
import com.dallezo.traveller.utils.LogUtils;
import com.dallezo.traveller.utils.PrefUtils;
import com.dallezo.traveller.view.CirclePageIndicator;
import com.dallezo.traveller.view.TTTextView;

import unnamed.EventParam;
import unnamed.TrackEvent;

public class HowItWorksFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private Button nextButton;
    private View skipView;
    private Button getStartedButton;
    private View topView;
    private View bottomView;
    private View rootView;
    /**
     * Set only when the host implements HowItWorksListener; when it is null, Skip, Get Started and
     * the skip-login section do nothing.
     */
    private HowItWorksListener listener;

    /**
     * Copied from withLogin in onCreate, and it decides which action layout onViewCreated shows.
     */
    private boolean loginMode;
    private boolean withLogin;
    private ViewPager pager;
    private View contentView;

    /**
     * Does nothing while the fragment has no view. Otherwise it passes the flag to showProgress,
     * with no progress layout and contentView as the view to toggle.
     */
    public void setOverlayVisible(boolean withAnimation) {
        if (getView() != null) {
            showProgress(withAnimation, null, contentView);
        }
    }

    /**
     * Hides the overlay and then tells the host, just as the Get Started button would.
     */
    public void finishIntro() {
        if (getView() != null) {
            setOverlayVisible(false);
            if (listener != null) {
                listener.onGetStartedClicked();
            }
        }
    }

    public void hideOverlay() {
        if (getView() != null) {
            setOverlayVisible(false);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Index 2 is the last of the three intro pages. In login mode the button layout is gone,
        // so the visibilities are left untouched.
        if (!loginMode) {
            nextButton.setVisibility(position == 2 ? View.INVISIBLE : View.VISIBLE);
            getStartedButton.setVisibility(position == 2 ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof HowItWorksListener) {
            listener = (HowItWorksListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the arguments Bundle that newInstance always sets.
        withLogin = getArguments().getBoolean("arg_type");
        setPageName(Autils.pageFullName("HowItWorks Page"));
        loginMode = withLogin;
        LogUtils.debug("HowItWorksFragment", "withLogin = > "+ loginMode);
        // Fires on every onCreate, so a recreated fragment reports the view again.
        onHowitWorksViewed(getEventOriginUri(), getPageName());
    }

    // Tracked through the @TrackEvent annotation
    @TrackEvent(name = "HowItWorks Viewed")
    private void onHowitWorksViewed(@EventParam(name = "event_origin_uri") String eventOriginUri,
                                    @EventParam(name = "page_fullname") String pageFullname) {
    }

    @Override
    public void onStop() {
        super.onStop();
        // The intro is marked as viewed whenever the fragment stops, whether or not the user
        // reached the last page.
        PrefUtils.setIntroViewed(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_intro, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceSate) {
        super.onViewCreated(view, savedInstanceSate);
        rootView = view;
        View actionPortion = view.findViewById(R.id.actionPortion);
        contentView = view.findViewById(R.id.contentView);
        topView = view.findViewById(R.id.header);
        bottomView = view.findViewById(R.id.actions);


        // Exactly one of the two action layouts is visible: the login and sign-up actions in login
        // mode, and the Next/Get Started buttons otherwise.
        actionPortion.findViewById(R.id.actionLayout).setVisibility(loginMode ? View.VISIBLE : View.GONE);
        actionPortion.findViewById(R.id.buttonLayout).setVisibility(!loginMode ? View.VISIBLE : View.GONE);

        nextButton = (Button) view.findViewById(R.id.next_button);
        nextButton.setOnClickListener(this);

        pager = (ViewPager) view.findViewById(R.id.introViewPager);

        IntroPagerAdapter adapter = new IntroPagerAdapter(getActivity());
        pager.setAdapter(adapter);

        CirclePageIndicator pageIndicator = (CirclePageIndicator) view.findViewById(R.id.pager_indicator);
        pageIndicator.setViewPager(pager);
        pageIndicator.setOnPageChangeListener(this);
        getStartedButton = (Button) view.findViewById(R.id.getStartedButton);
        getStartedButton.setOnClickListener(this);

        View skipLoginSection = view.findViewById(R.id.skipLoginSection);
        skipLoginSection.setOnClickListener(this);

        skipView = view.findViewById(R.id.skipView);
        // The cast requires the fragment to be hosted by HomeActivity. The entry animation runs
        // when that activity reports it has not shown it yet.
        if (!((HomeActivity) getActivity()).hasShownIntroAnimation()) {
            ((BaseActivity) getActivity()).animateIntroViews(skipView, view, topView, bottomView);
        }
        if (!BaseActivity.introAnimated) {
            ((BaseActivity) getActivity()).animateIntroViews(skipView, view, topView, bottomView);
        }
        skipView.setOnClickListener(this);


        view.findViewById(R.id.signup).setOnClickListener(this);
        view.findViewById(R.id.login).setOnClickListener(this);

        // Sets the initial Next/Get Started visibility for page 0 by hand.
        onPageSelected(0);
    }

    /**
     * The event origin is stored under "e_origin_uri" only when it is non-empty.
     */
    public static HowItWorksFragment newInstance(boolean login, String eventOrgin) {
        Bundle args = new Bundle();
        args.putBoolean("arg_type", login);
        if (!TextUtils.isEmpty(eventOrgin)) {
            args.putString("e_origin_uri", eventOrgin);
        }
        HowItWorksFragment fragment = new HowItWorksFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Supplies a fixed set of three intro pages, each inflated from one layout and filled with its
     * own image, headline and detail text.
     */
    static class IntroPagerAdapter extends PagerAdapter {

        private LayoutInflater inflater;
        private ViewGroup.LayoutParams layoutParams;

        public IntroPagerAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            // Applied when each page is added to the pager, giving every page wrap-content size.
            layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View fragment = inflater.inflate(R.layout.list_item_intro_page, container, false);
            ImageView imageView = (ImageView) fragment.findViewById(R.id.introImageView);
            TTTextView title = (TTTextView) fragment.findViewById(R.id.headlineTextView);
            TTTextView detailText = (TTTextView) fragment.findViewById(R.id.detailTextView);
            // Only positions 0 to 2 arrive here because getCount returns 3.
            switch (position) {
                case 0:
                    imageView.setImageResource(R.drawable.img_intro_page_1);
                    title.setText(R.string.text_title_1_intro_view);
                    detailText.setText(R.string.text_detail_1_intro_view);
                    break;
                case 1:
                    imageView.setImageResource(R.drawable.img_intro_page_2);
                    title.setText(R.string.text_title_2_intro_view);
                    detailText.setText(R.string.text_detail_2_intro_view);
                    break;
                case 2:
                    imageView.setImageResource(R.drawable.img_intro_page_3);
                    title.setText(R.string.text_title_3_intro_view);
                    detailText.setText(R.string.text_detail_3_intro_view);
                    break;
            }
            container.addView(fragment, layoutParams);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    public interface HowItWorksListener {
        void onSignInRequested();

        void onSkipClicked();

        void onGetStartedClicked();
    }

    @Override
    public void onClick(View view) {
        // Every view wired to this listener must be a TextView, because its label is read before
        // the id is checked. The label becomes part of the login and sign-up event origins.
        String buttonName = ((TextView)view).getText().toString();
        switch (view.getId()) {
            // Next advances the pager to the following page.
            case R.id.next_button:
                // There is no upper bound check here. Outside login mode, Next is hidden on the
                // last page.
                pager.setCurrentItem(pager.getCurrentItem() + 1);
                break;
            case R.id.skipView:
                if (listener != null) {
                    listener.onSkipClicked();
                }
                break;
            case R.id.getStartedButton:
                if (listener != null) {
                    listener.onGetStartedClicked();
                }
                break;
            case R.id.login:
                openLoginScreen(Autils.buildEventOriginUri(getPageName(), "", "", buttonName), getPageName());
                break;
            case R.id.signup:
                openSignupScreen(Autils.buildEventOriginUri(getPageName(), "", "", buttonName), getPageName());
                break;
            case R.id.skipLoginSection:
                if (listener != null) {
                    listener.onSignInRequested();
                }
                break;
        }
    }


    /**
     * Opens the login screen with request code 2 and "launch_home" false. onActivityResult treats
     * an OK result for code 2 as finishing the intro.
     */
    @TrackEvent(name = "Login Form Clicked")
    private void openLoginScreen(@EventParam(name = "event_origin_uri")String eventOriginUri,
                                @EventParam(name = "page_fullname") String page_fullname) {
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        intent.putExtra("launch_home", false);
        launchForResult(intent, 2, eventOriginUri);
    }

    @TrackEvent(name = "Register Form Clicked")
    private void openSignupScreen(@EventParam(name = "event_origin_uri")String eventOriginUri,
                                  @EventParam(name = "page_fullname") String page_fullname) {
        // Same as login but with request code 1, which onActivityResult also accepts.
        Intent intent = new Intent(getActivity(), SignUpActivity.class);
        intent.putExtra("launch_home", false);
        launchForResult(intent, 1, eventOriginUri);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 2: login screen, 1: sign-up screen
        if (((requestCode == 2)
                || (requestCode == 1))
                && resultCode == Activity.RESULT_OK) {
            if (listener != null) {
                listener.onGetStartedClicked();
            }
        }
    }

}
