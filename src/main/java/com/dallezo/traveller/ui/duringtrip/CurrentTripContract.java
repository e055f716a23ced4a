/*
 * Defines the two sides of the during-trip screen's view–presenter contract. The presenter takes
 * load and refresh requests and user clicks from the view. It answers through the view's state
 * toggles, content setters and screen-opening calls. Both sides also extend Analytics. The
 * presenter additionally takes on BasePresenter and PresenterCallbacks.
 */
package com.dallezo.traveller.ui.duringtrip;

import com.dallezo.traveller.model.CurrentTrip;
import com.dallezo.traveller.model.Invoice;
import com.dallezo.traveller.model.ParsedCity;
import com.dallezo.traveller.model.Quote;
import com.dallezo.traveller.model.QuoteHotelList;
import com.dallezo.traveller.model.RequestedTrip;
import com.dallezo.traveller.model.User;
import com.dallezo.traveller.model.WeatherDetail;
import com.dallezo.traveller.utils.Analytics;

import java.util.List;

import unnamed.ApiError;
import unnamed.BasePresenter;
import unnamed.PresenterCallbacks;

public interface CurrentTripContract {

    /**
     * Methods the presenter calls to change what the screen shows or to open another screen.
     */
    public interface View extends Analytics{

        /**
         * Each of the five state toggles takes its own active flag rather than one shared state
         * value, so every state is switched on or off separately.
         */
        public abstract void showEmpty(boolean active);

        public abstract void showContent(boolean active);

        public abstract void showRetry(boolean active);

        public abstract void showLoading(boolean active);

        public abstract void showOffline(boolean active);

        void showError(String error);

        void showTrip(CurrentTrip currentTrip);

        /**
         * The page variant and page name parameters of the open methods have the same types and
         * names as those of the Presenter click handlers.
         */
        void openDayWiseSchedule(RequestedTrip requestedTrip, Quote quote, String pageVariant, String tripDay, String pageName);

        void openVoucherScreen(RequestedTrip requestedTrip, List<Invoice.Voucher> voucherList, int index, String pageVariant, String pageName);

        void openInvoiceDetail(RequestedTrip currentTrip, int index, String pageVariant, String pageName);

        void openFillTravelerDetail(RequestedTrip currentTrip, String tripId, String pageVariant, int eventOrigin, String pageName);

        void openMoreHotelsScreen(RequestedTrip requestedTrip, Quote quote, List<QuoteHotelList> hotelsList, boolean isShowAll, String pageVariant, String hotelType, String pageName);

        void showHotel(QuoteHotelList.QuoteHotel hotel);

        void opentHotelDetailActivity(RequestedTrip requestedTrip, Quote quote, QuoteHotelList.QuoteHotel hotel, String pageVariant, String pageName);

        void showWeather(List<WeatherDetail.TripDayWeather> tripDayWeatherList);

        void showCityMap(float mapSteps, float mapCentreLatitude, String mapCentreLatitude2, List<ParsedCity> cityList);

        void showPaymentResult(ApiError apiError);
    }

    /**
     * Callbacks the view invokes on user actions; every click handler gets the page variant and
     * page name of the screen it came from.
     */
    public interface Presenter extends Analytics, BasePresenter, PresenterCallbacks {

        void loadTrip();

        void refreshTrip();

        void onVouchersClick(String pageVariant, String pageName);

        void onTravellerInfoClick(String pageVariant, String pageName);

        void onItineraryClick(String pageVariant, String pageName);

        /**
         * Selecting a hotel and requesting its booking are separate calls; only the booking
         * request carries page variant and page name.
         */
        void onHotelSelected(QuoteHotelList.QuoteHotel hotel);

        void onHotelBookingRequested(QuoteHotelList.QuoteHotel hotel, String pageVariant, String pageName);

        void onMoreHotelsClick(String pageVariant, String pageName);

        void onOpCallBtnClick(String pageVariant, String pageName);

        void onInvoiceClick(String pageVariant, String pageName);

        void onAgetnCallBtnClick(String pageVariant, String pageName);

        void onCabDriverCallBtnClick(String pageVariant, String pageName);

        void onDownloadBtnClick(String pageVariant, String pageName);

        /**
         * Unlike the other methods, this one hands the presenter a loaded User instead of
         * reporting a click.
         */
        void onUserLoaded(User user);

    }
}
