/*
 * Shows a package's FAQ entries in an expandable list, using entries passed in the arguments when
 * there are any and fetching them otherwise. onCreate reads the arguments, and onCreateView binds
 * the adapter to the shared faqs list. onStart then either shows that list or starts a request
 * whose callback appends the results to the same list and refreshes the adapter. A failed request
 * shows an inflated retry view whose click reloads, and onStop unsubscribes any pending request.
 */
package com.dallezo.traveller;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;

import com.dallezo.traveller.model.Package;
import com.dallezo.traveller.ui.BaseFragment;

import java.util.ArrayList;

import unnamed.ApiCallback;
import unnamed.ApiError;
import unnamed.FaqListAdapter;
import unnamed.FaqQuery;
import org.parceler.Parcels;
import rx.Subscription;

public class FAQFragment extends BaseFragment {
  private ExpandableListView faqList;
  /**
   * Shared with the adapter created in onCreateView, so the callback's addAll on this same list is
   * what the adapter shows after notifyDataSetChanged. It is replaced only in onCreate, when the
   * arguments carry a list.
   */
  private ArrayList<Package.Faq> faqs = new ArrayList<>();
  private String packageName, packageId;
  private ProgressBar progressBar;
  private View errorView;
  private Subscription pendingRequest;
  private String destinationName;

  public static FAQFragment newInstance(Bundle bundle) {
    FAQFragment fragment = new FAQFragment();
    fragment.setArguments(bundle);
    return fragment;
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      packageName = getArguments().getString("arg_package_name");
      packageId = getArguments().getString("id");
      destinationName = getArguments().getString("destination_name");
      // When unwrapping gives no list, the initial empty list stays, so onStart will fetch.
      ArrayList<Package.Faq> passedFaqs = Parcels.unwrap(getArguments().getParcelable("ARG_PKG_FAQ"));
      if (passedFaqs != null) {
        faqs = passedFaqs;
      }
    }
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View rootView = inflater.inflate(2131427512, container, false);
    faqList = (ExpandableListView) rootView.findViewById(R.id.faq_list);
    progressBar = (ProgressBar) rootView.findViewById(R.id.progress);
    progressBar.setIndeterminate(true);
    faqList.setAdapter(new FaqListAdapter(getActivity(), faqs));
    faqList.expandGroup(0);
    faqList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
      @Override
      public boolean onGroupClick(ExpandableListView listView, View view, int groupPosition,
          long id) {
        // Returning false lets the list handle the click itself, expanding or collapsing the
        // group.
        return false;
      }
    });
    return rootView;
  }

  @Override public void onStart() {
    super.onStart();
    // An empty list means nothing was passed in or loaded yet, so a request is started. Coming
    // back to the fragment with entries already loaded skips the fetch.
    if (faqs.isEmpty()) {
      loadFaqs();
      showLoading(true);
    } else {
      showLoading(false);
      showError(false);
    }
  }

  ApiCallback<ArrayList<Package.Faq>> faqCallback = new ApiCallback<ArrayList<Package.Faq>>() {
    @Override protected void onSuccess(ArrayList<Package.Faq> faqs) {
      showFaqs(faqs);
    }

    @Override protected void onFailure(ApiError error) {
      // The view exists only between onCreateView and onDestroyView, and showError needs it to
      // find the retry stub.
      if (getView() != null) {
        showError(true);
      }
    }

    protected void showFaqs(ArrayList<Package.Faq> faqs) {
      if (getView() != null) {
        showLoading(false);
        showError(false);
        // Appends rather than replaces, so the results land after any entries already in the list.
        FAQFragment.this.faqs.addAll(faqs);
        ((FaqListAdapter) faqList.getExpandableListAdapter()).notifyDataSetChanged();
        if (FAQFragment.this.faqs.size() > 0) {
          faqList.expandGroup(0);
        }
      }
    }
  };

  public void loadFaqs() {
    FaqQuery request = new FaqQuery(packageName, packageId);
    pendingRequest = getRequestManager().execute(request, faqCallback);
  }

  public void showLoading(boolean show) {
    progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    faqList.setVisibility(show ? View.GONE : View.VISIBLE);
  }

  public void showError(boolean show) {
    if (errorView == null && show) {
      // The retry view is inflated from its stub on the first error only; later calls reuse
      // errorView.
      errorView = ((ViewStub) getView().findViewById(R.id.tryAgain)).inflate();
    }
    progressBar.setVisibility(View.GONE);
    faqList.setVisibility(show ? View.GONE : View.VISIBLE);
    if (errorView != null) {
      errorView.setVisibility(show ? View.VISIBLE : View.GONE);
      // Retry hides the error view, switches to the progress bar and issues a new request through
      // faqCallback.
      errorView.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View view) {
          errorView.setVisibility(View.INVISIBLE);
          showLoading(true);
          loadFaqs();
        }
      });
    }
  }

  @Override public void onStop() {
    super.onStop();
    // Unsubscribing keeps a request still in flight from delivering to the callback after the
    // fragment stops.
    if (pendingRequest != null) {
      pendingRequest.unsubscribe();
    }
  }
}
