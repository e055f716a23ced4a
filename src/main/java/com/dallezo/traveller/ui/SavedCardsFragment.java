/*
 * Shows the payable amount, the gateway charges and a terms checkbox, and hosts a nested
 * CardListFragment that lists the user's stored PayU cards. Both fragments read the payment info
 * and PayU response from their argument bundles. In the list, the user selects a card, enters a
 * CVV and taps continue. If the parent reports the terms as accepted, the list calls
 * OnSavedCardClickListener.onSavedCardPayClick. Deleting a card goes through a confirmation
 * dialog, a delete_user_card MerchantWebService request sent by DeleteCardTask, and
 * onDeleteCardApiResponse, which removes the card and redraws the list. The CVV chosen for each
 * card is kept in cvvByCardId, and the child pushes it to the parent's labels through
 * updatePaymentLabels.
 */
package com.dallezo.traveller.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.payu.india.Model.MerchantWebService;
import com.payu.india.Model.PayuConfig;
import com.payu.india.Model.PayuResponse;
import com.payu.india.Model.PostData;
import com.payu.india.Model.StoredCard;
import com.dallezo.traveller.PaymentActivity;
import com.dallezo.traveller.R;
import com.dallezo.traveller.model.PaymentInfo;
import com.dallezo.traveller.model.PayuResponseData;
import com.dallezo.traveller.utils.Autils;
import com.dallezo.traveller.utils.TrackableHashMap;
import com.dallezo.traveller.utils.UtilFunctions;
import com.dallezo.traveller.view.SavedCardView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import com.payu.india.Tasks.DeleteCardTask;
import unnamed.EventObject;
import org.parceler.Parcels;
import com.payu.india.Interfaces.DeleteCardApiListener;
import com.payu.india.PostParams.MerchantWebServicePostParams;
import unnamed.TncValidator;
import unnamed.TrackEvent;

public class SavedCardsFragment extends BaseFragment {

   private PaymentInfo paymentInfo;
   private PayuResponseData payuResponse;
   /**
    * Created in onCreateView, so isTncAccepted depends on the view having been built.
    */
   private TncValidator termsHelper;

   /**
    * PaymentInfo is wrapped with Parceler, while PayuResponseData is put in directly as a
    * Parcelable. onCreate reads both back under the same keys.
    */
   public static SavedCardsFragment newInstance(PaymentInfo info, PayuResponseData data, String originUri) {
      Bundle bundle = new Bundle();
      bundle.putParcelable("ARG_INFO", Parcels.wrap(info));
      bundle.putParcelable("ARG_PAYU_RESPONSE", data);
      bundle.putString("e_origin_uri", originUri);

      SavedCardsFragment paymentFragment = new SavedCardsFragment();
      paymentFragment.setArguments(bundle);
      return paymentFragment;
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      setPageFullName(Autils.buildPageFullName("Payment Page", "SavedCard"));
      super.onCreate(savedInstanceState);
      Bundle args = getArguments();
      this.paymentInfo = (PaymentInfo) Parcels.unwrap(args.getParcelable("ARG_INFO"));
      this.payuResponse = (PayuResponseData) args.getParcelable("ARG_PAYU_RESPONSE");
   }

   @Override
   public void onResume() {
      super.onResume();
      trackScreen("SavedCard");
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View layout = inflater.inflate(R.layout.saved_card_fragment, container, false);
      final Toolbar toolbar = layout.findViewById(R.id.toolbar);
      toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
      toolbar.setTitle("Saved Cards");
      toolbar.setNavigationOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            if (getActivity() != null) {
               getActivity().getSupportFragmentManager().popBackStack();
            }
         }
      });

      CheckBox checkbox = layout.findViewById(R.id.checkbox);

      ArrayList<StoredCard> cards = payuResponse.getStoredCards();
      // The checkbox is shown only when there is at least one stored card; a null or empty list
      // hides it.
      if (cards != null && cards.size() > 0) {
         checkbox.setVisibility(View.VISIBLE);
      } else {
         checkbox.setVisibility(View.GONE);
      }

      termsHelper = new TncValidator(checkbox, paymentInfo.tnc, null);

      //amount.
      String currency = UtilFunctions.getCurrencySymbol(getActivity(), "Rupees");

      // "#.00" always prints two decimals, with no grouping and no required leading digit, so
      // 1500.5 becomes "1500.50" and 0.5 becomes ".50".
      DecimalFormat df = new DecimalFormat("#.00");

      String strAmount = df.format(paymentInfo.amount);

      String amount = String.format("%s %s", currency, strAmount);

      ((TextView) layout.findViewById(R.id.payable_amount)).setText(amount);

      // %% prints a literal percent sign, so a value that prints as 2 gives "(Including 2% gateway
      // charges)". When the value is zero or less, the label is hidden instead.
      if (paymentInfo.pg_charges > 0) {
         ((TextView) layout.findViewById(R.id.pg_charges)).
                 setText(String.format("(Including %s%% gateway charges)", paymentInfo.pg_charges));
      } else {
         layout.findViewById(R.id.pg_charges).setVisibility(View.GONE);
      }

      // The child is added only on first creation. On recreation the child fragment manager
      // restores the existing CardListFragment, and adding another would put two in the container.
      if (savedInstanceState == null) {
         //Add card list fragment
         FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
         Fragment f1 = CardListFragment.newInstance(paymentInfo, payuResponse, getPageFullName());
         transaction.replace(R.id.fragment_container, f1, "CardListFragment").commit();
      }
      // Marks this view as funnel step 4; the pay click in CardListFragment uses step 5.
      trackingProps.put("funnel_step", 4);
      trackingProps.put("label", "Payment Method Viewed");
      trackingProps.put("page_fullname", getPageFullName());

      onPageViewed(trackingProps);
      return layout;
   }

   /**
    * Called from the child when a CVV is known for the selected card. It does nothing if this
    * fragment's view is gone.
    */
   public void updatePaymentLabels(String cvv) {
      View layout = getView();
      if (layout != null) {
         //show charges hint
         TextView cvvCharges = layout.findViewById(R.id.cvv_charges);
         updateChargesHint(paymentInfo, cvvCharges, cvv);

         TextView payableAmountLabel = layout.findViewById(R.id.payable_amount);
         TextView pgChargesCapsule = layout.findViewById(R.id.pg_charges);

         updateAmountLabels(payableAmountLabel, pgChargesCapsule, paymentInfo, cvv);
      }
   }

   public boolean isTncAccepted() {
      return termsHelper.isAccepted();
   }

   @TrackEvent(category = "Pay Funnel", priority = 100)
   public void onPageViewed(@EventObject TrackableHashMap eventProps) {
      // handled by the @TrackEvent aspect
   }

   public static class CardListFragment extends BaseFragment implements View.OnClickListener, DeleteCardApiListener,
           AlertDialogFragment.ButtonClickListener, SavedCardView.OnCardTypeSelectedListener {

      private LinearLayout cardContainer;
      private ProgressBar progressBar;
      private ArrayList<StoredCard> storedCards;
      private OnSavedCardClickListener listener;
      private StoredCard cardToDelete;
      private PaymentInfo paymentInfo;
      /**
       * Maps a card's masked number to the value from onCardTypeSelected. That value is passed as
       * hashCvv when paying. Two cards with the same masked number share one entry.
       */
      private HashMap<String, String> cvvByCardId = new HashMap<>();

      //currently selected card's index
      private int selectedIndex;

      public static CardListFragment newInstance(PaymentInfo info, PayuResponseData data, String originUri) {
         Bundle bundle = new Bundle();
         bundle.putParcelable("ARG_INFO", Parcels.wrap(info));
         bundle.putParcelable("ARG_PAYU_RESPONSE", data);
         bundle.putString("e_screen_name", originUri);
         CardListFragment paymentFragment = new CardListFragment();
         paymentFragment.setArguments(bundle);
         return paymentFragment;
      }

      @Override
      public void onAttach(Context context) {
         super.onAttach(context);
         try {
            // A parent fragment that implements the interface takes priority over the activity. If
            // neither implements it, the cast fails and is rethrown with a clearer message.
            if (getParentFragment() != null && getParentFragment() instanceof OnSavedCardClickListener) {
               this.listener = (OnSavedCardClickListener) getParentFragment();
            } else {
               this.listener = (OnSavedCardClickListener) context;
            }
         } catch (ClassCastException castException) {
            throw new ClassCastException(context.getClass().getName()
                    + " must implement OnSavedCardClickListener");
         }
      }

      @Override
      public void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         Bundle args = getArguments();
         this.paymentInfo = (PaymentInfo) Parcels.unwrap(args.getParcelable("ARG_INFO"));
         PayuResponseData payuResponse = (PayuResponseData) args.getParcelable("ARG_PAYU_RESPONSE");
         storedCards = payuResponse.getStoredCards();
      }

      @Override
      public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
         View layout = inflater.inflate(R.layout.saved_card_list_fragment, container, false);
         cardContainer = layout.findViewById(R.id.card_container);
         progressBar = layout.findViewById(R.id.progress);
         // The card views are rebuilt from storedCards each time the view is created.
         renderCards();
         return layout;
      }

      private void renderCards() {
         // Every rebuild starts from an empty container. The continue button carries its
         // StoredCard as the plain tag and its SavedCardView under tag_position. The delete button
         // carries the list index as the plain tag, and the card carries that index under
         // tag_position.
         cardContainer.removeAllViews();

         if (storedCards != null) {
            int position = 0;
            for (StoredCard storedCard : storedCards) {

               SavedCardView card = new SavedCardView(getActivity());

               //bind stored card to the view
               card.bindCard(storedCard, this);

               // Find the continue button
               View continueButton = card.findViewById(R.id.action_continue);
               continueButton.setOnClickListener(this);
               continueButton.setTag(storedCard);
               continueButton.setTag(R.id.tag_position, card);

               View deleteButton = card.findViewById(R.id.delete);
               deleteButton.setTag(position);
               deleteButton.setOnClickListener(deleteClickListener);

               // Vertical linear layout params for the added view.
               LinearLayout.LayoutParams layoutParams =
                       new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                               ViewGroup.LayoutParams.WRAP_CONTENT);

               //add margin if view is not first
               if (position > 0) {
                  // Only cards after the first get a top margin.
                  layoutParams.topMargin = (int) getResources().getDimension(R.dimen.spacing_default);
               }

               // Add the built view to the card container
               cardContainer.addView(card, layoutParams);

               //set card position in the tag
               card.setTag(R.id.tag_position, position);

               card.setOnClickListener(cardSelectListener);
               position++;

               //if first child mark it as selected
               if (position == 1) {
                  // position has already been incremented, so a value of 1 means the first card.
                  // selectedIndex is not changed here.
                  card.setSelected(true);
               }
            }
         }
      }

      @Override
      public void onDeleteCardApiResponse(PayuResponse payuResponse) {
         showProgress(false, cardContainer, progressBar);
         PostData postData = payuResponse.getResponseStatus();
         if (postData.getCode() == 0) {
            // The progress bar is hidden whatever the outcome. The card is removed and the list
            // redrawn only when getCode() is 0 and the card is still in the list. Otherwise cardToDelete
            // keeps its value.
            if (storedCards.remove(cardToDelete)) {
               cardToDelete = null;
               renderCards();
               // renderCards marks the first card as selected.
               selectedIndex = 0;
            }
         } else {
            Toast.makeText(getActivity(), postData.getResult(),
                    Toast.LENGTH_LONG).show();
         }
      }

      @Override
      public void onClick(View v) {
         // Used only by the continue buttons, which carry both tags set in renderCards.
         SavedCardView card = (SavedCardView) v.getTag(R.id.tag_position);
         StoredCard storedCard = (StoredCard) v.getTag();
         // When isCvvValid is false, this method does nothing further.
         if (card.isCvvValid()) {
            TrackableHashMap eventProps = TrackableHashMap.
                    buildUpon().
                    eventProps(trackingProps).
                    eventOriginUri(Autils.buildEventOriginUri(getPageFullName(), "", "", ((Button) v).getText().toString())).
                    funnelStep(5).
                    label("Payment Clicked");
            if (((SavedCardsFragment) getParentFragment()).isTncAccepted()) {
               // The hashCvv argument is null when no value has been recorded for this card's
               // masked number.
               listener.onSavedCardPayClick(storedCard, card.getCvv(), cvvByCardId.get(storedCard.getMaskedCardNumber()), eventProps);
            } else {
               // If the terms are not accepted, a validation error is tracked and a snackbar asks
               // the user to accept them.
               PaymentActivity.trackPaymentError(Autils.buildEventOriginUri(getPageFullName(), "", "", ""), getPageFullName(), getString(R.string.api_error_terms), "Validation");
               Snackbar.make(getActivity().findViewById(android.R.id.content),
                       R.string.api_error_terms,
                       Snackbar.LENGTH_SHORT)
                       .show();
            }
         }
      }

      private View.OnClickListener cardSelectListener = new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // Guards against clicks arriving before the view has been created.
            if (cardContainer == null) {
               return;
            }

            // Only the tapped card stays selected, and the saved CVV labels for that card are
            // restored.
            int selectedIndex = (int) v.getTag(R.id.tag_position);
            CardListFragment.this.selectedIndex = selectedIndex;
            for (int i = 0; i < cardContainer.getChildCount(); i++) {
               cardContainer.getChildAt(i).setSelected(i == selectedIndex);
            }
            showSavedCvv(selectedIndex);
         }
      };

      private View.OnClickListener deleteClickListener = new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            Bundle args = new Bundle();

            args.putString("arg_title", "Delete Card");
            args.putString("arg_message", "Are you sure you want to remove this card ?");
            args.putString("arg_negative_button", "Cancel");
            args.putString("arg_positive_button", "Confirm");
            // The index is the card's position when the list was last rendered; onButtonClicked
            // reads it back to find the card.
            args.putInt("index", (int) v.getTag());
            AlertDialogFragment fragment = AlertDialogFragment.newInstance(args);
            showDialog(fragment, "AlertDialogFragment");
         }
      };

      @Override
      public boolean onButtonClicked(String tag, Bundle args, int which) {
         switch (which) {
            // Only the positive button acts; any other button does nothing.
            case DialogInterface.BUTTON_POSITIVE:
               int index = args.getInt("index");
               StoredCard card = storedCards.get(index);
               MerchantWebService merchantWebService = new MerchantWebService();
               merchantWebService.setKey(paymentInfo.payukey);
               merchantWebService.setCommand("delete_user_card");
               merchantWebService.setVar1(paymentInfo.userCredential);
               // The request carries the merchant key, the delete_user_card command, the user
               // credential as var1, the card token as var2, and the precomputed delete hash.
               merchantWebService.setVar2(card.getCardToken());
               merchantWebService.setHash(paymentInfo.deleteCardHash);

               PostData postData = new MerchantWebServicePostParams(merchantWebService).getMerchantWebServicePostParams();
               // For any non-zero getCode(), nothing is sent; the text from getResult() is shown instead.
               if (postData.getCode() == 0) {
                  PayuConfig payuConfig = new PayuConfig();
                  payuConfig.setEnvironment(PaymentActivity.payuEnvironment);
                  payuConfig.setData(postData.getResult());

                  showProgress(true, cardContainer, progressBar);
                  // Remembered so that onDeleteCardApiResponse can remove this card from the list.
                  cardToDelete = card;
                  // The fragment is passed as the task's listener, so the result arrives in
                  // onDeleteCardApiResponse.
                  DeleteCardTask deleteCardTask = new DeleteCardTask(this);
                  deleteCardTask.execute(payuConfig);
               } else {
                  Toast.makeText(getActivity(), postData.getResult(),
                          Toast.LENGTH_LONG).show();
               }
               break;
         }
         return false;
      }

      @Override
      public void onCardTypeSelected(String itemId, String cvv) {
         //add entry to map
         cvvByCardId.put(itemId, cvv);

         // The parent's labels change only when the reported card is the selected one. For
         // example, with selectedIndex 1, only an itemId equal to card 1's masked number updates
         // them.
         StoredCard card = storedCards.get(selectedIndex);
         if (card.getMaskedCardNumber().equals(itemId)) {
            //get instance of parent fragment and update the label
            ((SavedCardsFragment) getParentFragment()).updatePaymentLabels(cvv);
         }
      }

      private void showSavedCvv(int cardIndex) {
         String itemId = storedCards.get(cardIndex).getMaskedCardNumber();
         // If the card has no recorded value, the labels are left as they are.
         if (cvvByCardId.containsKey(itemId)) {
            ((SavedCardsFragment) getParentFragment()).updatePaymentLabels(cvvByCardId.get(itemId));
         }
      }
   }

   /**
    * Implemented by the parent fragment or the host activity, whichever onAttach finds.
    */
   public interface OnSavedCardClickListener {
      void onSavedCardPayClick(StoredCard card, String cvv, String hashCvv, TrackableHashMap eventProps);
   }
}
