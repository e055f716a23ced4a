package android.databinding;

import android.view.View;

import com.dallezo.traveller.R;

import unnamed.AgentProfileStubBinding;
import unnamed.AgentShortInfoBinding;
import unnamed.BestPriceGuaranteeBinding;
import unnamed.CalendarFragmentBinding;
import unnamed.CardWeatherBinding;
import unnamed.CurrentTripBinding;
import unnamed.DialogRequestCallBackBinding;
import unnamed.EbsBreakupDialogBinding;
import unnamed.FeedbackDialogBinding;
import unnamed.FragmentTestimonialsBinding;
import unnamed.FragmentTripDayBinding;
import unnamed.GridDialogBinding;
import unnamed.HighlightsBinding;
import unnamed.HotelsBinding;
import unnamed.PackageDetail1Binding;
import unnamed.PackageItineraryBinding;
import unnamed.ReqDateInputBinding;
import unnamed.RequestPhoneBinding;

/**
 * Maps each binding layout to its binding class. The data binding compiler generates this class
 * for each app; here the bindings are written by hand in unnamed and listed below.
 */
class DataBinderMapper {

    // The app's minSdkVersion; ViewDataBinding reads it to pick its view-tree walk.
    static final int TARGET_MIN_SDK = 19;

    ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        switch (layoutId) {
            case AgentProfileStubBinding.LAYOUT:
            // The error views that RequestCallBackDialog, AgentShortInfoFragment and
            // BestPriceGuaranteeDialog inflate from their stubs and bind as this binding.
            case R.layout.stub_view_layout:
            case R.layout.extra_stub_layout:
            case R.layout.stub_retry_layout:
                return new AgentProfileStubBinding(bindingComponent, view);
            case AgentShortInfoBinding.LAYOUT:
                return new AgentShortInfoBinding(bindingComponent, view);
            case BestPriceGuaranteeBinding.LAYOUT:
                return new BestPriceGuaranteeBinding(bindingComponent, view);
            case CalendarFragmentBinding.LAYOUT:
                return new CalendarFragmentBinding(bindingComponent, view);
            case CardWeatherBinding.LAYOUT:
                return new CardWeatherBinding(bindingComponent, view);
            case CurrentTripBinding.LAYOUT:
                return new CurrentTripBinding(bindingComponent, view);
            case DialogRequestCallBackBinding.LAYOUT:
                return new DialogRequestCallBackBinding(bindingComponent, view);
            case EbsBreakupDialogBinding.LAYOUT:
                return new EbsBreakupDialogBinding(bindingComponent, view);
            case FeedbackDialogBinding.LAYOUT:
                return new FeedbackDialogBinding(bindingComponent, view);
            case FragmentTestimonialsBinding.LAYOUT:
                return new FragmentTestimonialsBinding(bindingComponent, view);
            case FragmentTripDayBinding.LAYOUT:
                return new FragmentTripDayBinding(bindingComponent, view);
            case GridDialogBinding.LAYOUT:
                return new GridDialogBinding(bindingComponent, view);
            case HighlightsBinding.LAYOUT:
                return new HighlightsBinding(bindingComponent, view);
            case HotelsBinding.LAYOUT:
                return new HotelsBinding(bindingComponent, view);
            case PackageDetail1Binding.LAYOUT:
                return new PackageDetail1Binding(bindingComponent, view);
            case PackageItineraryBinding.LAYOUT:
                return new PackageItineraryBinding(bindingComponent, view);
            case ReqDateInputBinding.LAYOUT:
                return new ReqDateInputBinding(bindingComponent, view);
            case RequestPhoneBinding.LAYOUT:
                return new RequestPhoneBinding(bindingComponent, view);
        }
        return null;
    }

    /**
     * DataBindingUtil.bind(View) finds the layout of an inflated view by its root tag,
     * "layout/<name>_0". Only the layouts that the app binds that way carry the tag.
     */
    int getLayoutId(String tag) {
        switch (tag) {
            case "layout/card_weather_0":
                return CardWeatherBinding.LAYOUT;
            case "layout/layout_pkg_details_highlights_0":
                return HighlightsBinding.LAYOUT;
            case "layout/layout_pkg_details_hotels_0":
                return HotelsBinding.LAYOUT;
        }
        return 0;
    }
}
