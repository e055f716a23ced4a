/*
 * Shows the destinations saved in the local wishlist table as a list, lets the user remove them
 * with an undo snackbar, and opens a destination's detail screen on tap. A CursorLoader started in
 * onCreateView reads the stored JSON rows newest first, and populateDestinations parses them into
 * the destinations list that the adapter renders. Removals change the in-memory list at once but
 * only queue the id in removedIds. onStop copies and clears that queue and deletes the rows in one
 * batch on an IO thread, so an undo before then just takes the id back out of the queue. A tap on
 * a row goes through onDestinationClick, which wraps the call in a join point and hands it to the
 * analytics dispatcher.
 */
package com.dallezo.traveller.ui;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.dallezo.traveller.DestinationDetailActivity;
import com.dallezo.traveller.R;
import com.dallezo.traveller.model.Destination;
import com.dallezo.traveller.utils.Autils;
import com.dallezo.traveller.utils.MAnalytics;
import com.dallezo.traveller.utils.UtilFunctions;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rx.schedulers.Schedulers;

import unnamed.AnalyticsDispatcher;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import android.support.v4.content.CursorLoader;
import unnamed.DestinationClickAdvice;
import unnamed.EventObject;
import unnamed.EventParam;
import com.bumptech.glide.Glide;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import com.google.gson.Gson;
import android.support.v4.content.Loader;
import rx.Observable;
import org.parceler.Parcels;
import rx.Subscriber;
import unnamed.TrackEvent;
import unnamed.TravellerContract;
import unnamed.WishlistItemAnimator;

/**
 * Implements the loader callbacks for the wishlist cursor and the destination click callback, so
 * that the shared row click listener can route taps back into this fragment.
 */
public class DestinationWishlistFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>,
        DestinationsBrowseFragment.DestinationClickListener {

    private View emptyView;
    private RecyclerView recyclerView;
    /**
     * True only when onCreate ran without saved state, so trackScreen marks wishlist notifications
     * read on a fresh creation but not after a restore such as a rotation.
     */
    private boolean firstCreate;

    /**
     * One list instance is shared with the adapter; it is cleared and refilled in place and never
     * replaced, so the adapter's reference stays valid and each notify call matches what it
     * renders.
     */
    private List<Destination> destinations = new ArrayList<>();
    /**
     * Ids already removed from the screen whose database rows are not deleted yet; undo takes an
     * id back out, and onStop flushes whatever remains.
     */
    private ArrayList<Integer> removedIds = new ArrayList<>();
    private DestinationWishlistAdapter adapter;
    /**
     * Assigned once in the static initializer and shared by every instance to parse the stored
     * JSON rows.
     */
    private static final Gson gson;
    /**
     * Set both on each row's root view and on its close button, and both views carry the bound
     * Destination as their tag from onBindViewHolder. A click on the view with id item_holder
     * opens that destination; a click on any other view id is handled as a removal.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.item_holder) {
                Destination destination = (Destination) v.getTag();
                onDestinationClick(destination,
                    Autils.buildEventOriginUri(trackScreenName(), "Destination List/Main",
                        Autils.joinWithSlash("Destination", destination.id), ""),
                    trackScreenName());
            } else {
                Destination destination = (Destination) v.getTag();
                // The position comes from the tag object rather than the holder, so it reflects
                // earlier removals in the same session.
                int pos = destinations.indexOf(destination);
                // Receives the index from before the removal so undo can reinsert at the same
                // spot; for example, removing the item at index 2 of 5 leaves 4 rows, and undo
                // puts it back at index 2.
                showUndoRemoveSnackbar(destination, pos);
                destinations.remove(pos);
                adapter.notifyItemRemoved(pos);
                // Only queued here; the matching database row is deleted later in onStop, unless
                // undo removes the id first.
                removedIds.add(destination.id);
                setEmptyViewVisible(destinations.size() == 0);
                // The destination's trackable attributes, plus a label, the origin URI and the
                // page name, form the properties of the Wishlist Removed event sent through
                // MAnalytics.
                Map<String, Object> eventProps = destination.getTrackableAttributes();
                eventProps.put("label", "User Action:destination_removed");
                eventProps.put("event_origin_uri", Autils.buildEventOriginUri(trackScreenName(), "Destination List/Main",
                    Autils.joinWithSlash("Destination", destination.id), ""));
                eventProps.put("page_fullname", trackScreenName()
                );
                MAnalytics.create().setSegment(true).setCleverTap(true).trackEvent("Wishlist Removed", eventProps);
            }

        }
    };

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        populateDestinations(loader, data);
    }

    public static DestinationWishlistFragment newInstance() {
        return new DestinationWishlistFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        firstCreate = savedInstanceState == null;
        setPageFullName(Autils.pageFullName("Wish List Page/Destination List"));
    }

    @Override
    public void onStop() {
        super.onStop();
        // The pending ids are copied and the queue is cleared before the asynchronous work starts,
        // so removals made after this point go into an empty queue and are not sent twice. The
        // application context is used because the delete can run after the fragment has stopped.
        if (removedIds.size() > 0) {
            final ArrayList<Integer> idsToDelete = new ArrayList<>(removedIds);
            removedIds.clear();
            final Context appContext = getContext().getApplicationContext();
            // Deletes the removed destinations from the local database off the main thread
            Observable.create(new Observable.OnSubscribe<Object>() {
                @Override
                public void call(Subscriber<? super Object> subscriber) {
                    // Builds one delete operation per id and applies them all in a single
                    // applyBatch call. For example, ids [7, 12] give two deletes on the wishlist
                    // URIs built for "7" and "12". If the batch throws, the stack trace is printed
                    // and the ids are not queued again.
                    ArrayList<ContentProviderOperation> operations = new ArrayList<>(idsToDelete.size());
                    for (Integer id : idsToDelete) {
                        Uri uri = TravellerContract.WishlistDestinationContract.buildUri(String.valueOf(id));
                        operations.add(ContentProviderOperation.newDelete(uri).build());
                    }
                    try {
                        appContext.getContentResolver().applyBatch("com.dallezo.traveller.database", operations);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    } catch (OperationApplicationException e) {
                        e.printStackTrace();
                    }
                }
            }).subscribeOn(Schedulers.io()).subscribe();
        }
    }

    @Override
    protected void trackScreen() {
        super.trackScreen();
        // Wishlist notifications are marked read only on a fresh creation, as recorded in
        // onCreate.
        if (firstCreate)
            UtilFunctions.markNotificationsRead(getContext(), TravellerContract.WishlistDestinationContract.CONTENT_URI);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_wishlist_destination, container, false);
        emptyView = rootView.findViewById(R.id.empty_view);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);

        // The list is cleared before a new adapter is built, so a recreated view never shows rows
        // left from the previous view; the loader then refills it.
        destinations.clear();
        adapter = new DestinationWishlistAdapter(getContext(), this, destinations, itemClickListener);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setItemAnimator(new WishlistItemAnimator());
        recyclerView.getItemAnimator().setAddDuration(100L);
        recyclerView.getItemAnimator().setRemoveDuration(100L);
        // initLoader with id 0 reuses an existing loader across view recreation, and
        // onLoadFinished hands each delivered cursor to populateDestinations.
        getLoaderManager().initLoader(0, null, this);
        return rootView;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case 0:
                // Only the json column is read, newest _id first; any other loader id gets null.
                return new CursorLoader(getContext(), TravellerContract.WishlistDestinationContract.CONTENT_URI, new String[]{"json"}, null, null, "_id DESC");
        }
        return null;
    }

    public void showUndoRemoveSnackbar(final Destination destination, final int index) {
        Snackbar snackbar = Snackbar.make(getView(), getString(R.string.curated_destination_removed_from_wishlist), Snackbar.LENGTH_LONG);
        snackbar.setAction("UNDO", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reinserts the destination at the saved index and drops its id from the pending
                // queue, so onStop will not delete its row.
                Snackbar.make(getView(), "Destination has been added!", Snackbar.LENGTH_SHORT).show();
                destinations.add(index, destination);
                adapter.notifyItemInserted(index);
                // Integer.valueOf selects the remove(Object) overload; with a plain int, remove
                // would treat the id as a list index.
                removedIds.remove(Integer.valueOf(destination.id));
                setEmptyViewVisible(destinations.size() == 0);
            }

        });
        snackbar.show();
    }

    private void setEmptyViewVisible(boolean emptyVisible) {
        emptyView.setVisibility(emptyVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Rebuilds the list from scratch on every cursor delivery, so later deliveries replace the
     * rows instead of appending to them. Each row's json column is parsed into a Destination with
     * the shared Gson. An empty cursor leaves the list empty and shows the empty view.
     */
    public void populateDestinations(Loader<Cursor> loader, Cursor data) {
        destinations.clear();
        if (data.moveToFirst()) {
            do {
                String json = data.getString(data.getColumnIndex("json"));
                destinations.add(GsonInstrumentation.fromJson(gson, json, Destination.class));
            } while (data.moveToNext());
        }
        setEmptyViewVisible(destinations.size() == 0);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    static {
        // The join point metadata and the Gson instance are both static and are built once per
        // class load.
        initJoinPoints();
        gson = new Gson();
    }

    /**
     * Builds the static description of the onDestinationClick execution, including its name,
     * declaring class, parameter types and names, and void return type. onDestinationClick
     * attaches this description to each join point it makes.
     */
    private static void initJoinPoints() {
        Factory factory = new Factory("DestinationWishlistFragment.java", DestinationWishlistFragment.class);
        destinationClickExecution = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onDestinationClick", "com.dallezo.traveller.ui.DestinationWishlistFragment", "com.dallezo.traveller.model.Destination:java.lang.String:java.lang.String", "destination:eventOriginUri:pageName", "", "void"), 224);
    }

    private static JoinPoint.StaticPart destinationClickExecution;

    /**
     * Renders the fragment's destinations list without copying it, so the rows stay in sync only
     * through the fragment's edits to that list and its matching notify calls.
     */
    public static class DestinationWishlistAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private Context context;
        private List<Destination> destinations;
        private Fragment fragment;
        private View.OnClickListener clickListener;
        public boolean enabled = true;

        public DestinationWishlistAdapter(Context context, Fragment fragment,
                                          List<Destination> destinations,
                                          View.OnClickListener listener) {
            this.fragment = fragment;
            this.destinations = destinations;
            this.context = context;
            this.clickListener = listener;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                          int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_destination_horizontal, parent, false);
            // The same listener opens the destination from the row root and, through the view
            // holder, removes it from the close button; itemClickListener tells the two apart by
            // the view's id.
            view.setOnClickListener(clickListener);
            return new DestinationViewHolder(view, clickListener);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder2, int position) {
            if (holder2 instanceof DestinationViewHolder) {
                DestinationViewHolder holder = (DestinationViewHolder) holder2;
                Destination destination = destinations.get(position);
                // The currency name and the budget, with grouping separators, are parsed as HTML
                // so that character entities render. The price part is made bold and "/person" is
                // shrunk to 70% using character offsets; for example, a 6-character price gets
                // bold over 0–6 and the smaller size over 6–13.
                Spanned mMinPriceSpan = Html.fromHtml(UtilFunctions.getCurrencyName(context, destination.currency) + NumberFormat
                    .getIntegerInstance().format(destination.minBudget));

                SpannableStringBuilder mMinPrice = new SpannableStringBuilder(mMinPriceSpan);
                mMinPrice.setSpan(new StyleSpan(Typeface.BOLD), 0, mMinPriceSpan.length(), 0);
                mMinPrice.append("/person");
                mMinPrice.setSpan(new RelativeSizeSpan(0.7f), mMinPriceSpan.length(), mMinPriceSpan.length() + "/person".length(), 0);
                // The quantity string picks its plural form from agentsCount; at zero the view
                // becomes INVISIBLE rather than GONE, so it keeps its space in the layout.
                holder.titleView.setText(context.getResources().getQuantityString(R.plurals.bookings_plurals, destination.agentsCount, destination.agentsCount));
                holder.titleView.setVisibility(destination.agentsCount == 0 ? View.INVISIBLE : View.VISIBLE);
                holder.nameView.setText(destination.name);
                holder.priceView.setText(mMinPrice);
                // The bookings line is hidden entirely at zero; 40 bookings shows as "40+
                // bookings".
                if (destination.bookings == 0) {
                    holder.bookingsView.setVisibility(View.GONE);
                } else {
                    holder.bookingsView.setVisibility(View.VISIBLE);
                    holder.bookingsView.setText(destination.bookings + "+ bookings");
                }
                // The image request is bound to the fragment's lifecycle, caches the source image
                // on disk, and uses the same drawable as both placeholder and error image.
                Glide.with(fragment)
                    .load(destination.largeImage)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .error(R.drawable.bg_dest_error)
                    .placeholder(R.drawable.bg_dest_error)
                    .into(holder.imageView);
                // The tags link both clickable views back to this destination for
                // itemClickListener; binding a recycled holder overwrites them.
                holder.container.setTag(destination);
                holder.removeButton.setTag(destination);
            }
        }

        @Override
        public int getItemCount() {
            return destinations.size();
        }

    }

    public static class DestinationViewHolder extends RecyclerView.ViewHolder {
        protected View container;
        protected TextView titleView;
        protected TextView nameView;
        protected TextView priceView;
        protected TextView bookingsView;
        protected ImageView imageView;
        protected View removeButton;

        public DestinationViewHolder(View view, View.OnClickListener removeClickListener) {
            super(view);
            container = view;
            titleView = (TextView) view.findViewById(R.id.item_title);
            nameView = (TextView) view.findViewById(R.id.destination_title);
            priceView = (TextView) view.findViewById(R.id.item_price);
            bookingsView = (TextView) view.findViewById(R.id.item_bookings);
            imageView = (ImageView) view.findViewById(R.id.image_view);
            // Every row image is tinted with the image_tint color when the holder is created, not
            // on each bind.
            imageView.setColorFilter(view.getContext().getResources().getColor(R.color.image_tint));
            removeButton = view.findViewById(R.id.close_button);
            // With a null listener, the close button gets no click handler.
            if (removeClickListener != null) {
                removeButton.setOnClickListener(removeClickListener);
            }
        }
    }

    // Body of onDestinationClick, run through the woven analytics advice.
    public static final void openDestinationDetail(DestinationWishlistFragment fragment, Destination destination, String eventOriginUri, String AnalyticsEventOrigin, JoinPoint thisJoinPoint) {
        Intent i = new Intent(fragment.getContext(), DestinationDetailActivity.class);
        // The destination travels in the intent wrapped by Parcels, and launchActivity also
        // receives the origin URI.
        i.putExtra(DestinationDetailActivity.destinationExtraKey, Parcels.wrap(destination));
        fragment.launchActivity(i, eventOriginUri);
    }

    /**
     * The annotations mark the destination as the tracked object and the other two arguments as
     * event properties. The body only builds a join point from the static part and the arguments,
     * then dispatches a DestinationClickAdvice closure through AnalyticsDispatcher. Any throwable,
     * checked or not, is rethrown unchanged through sneakyThrow.
     */
    @TrackEvent(eventName = "Destination Clicked")
    @Override
    public void onDestinationClick(@EventObject Destination destination, @EventParam(key = "event_origin_uri") String eventOriginUri, @EventParam(key = "page_fullname") String pageName) {
        try {
            JoinPoint joinPoint = Factory.makeJP(destinationClickExecution, this, this, new Object[]{destination, eventOriginUri, pageName});
            AnalyticsDispatcher.aspectOf().dispatch(new DestinationClickAdvice(new Object[]{this, destination, eventOriginUri, pageName, joinPoint}).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast lets a checked exception leave a method that does not declare it; the
        // RuntimeException return type exists only so callers can write throw.
        throw (T) thrown;
    }
}
