/*
 * Shows a badge whose number is the sum of counts from several sources. Content URIs are counted
 * by their rows, and other URIs are read as an int preference under their key. setObservableData
 * records the sources, zeroes a per-URI map and starts an Rx pipeline that reads each source on
 * the io scheduler. On the main thread it stores each result, then shows the sum of the map
 * through setTextCount, which also notifies CountListeners. While attached, observers re-run that
 * pipeline for the one source that changed, and a local broadcast zeroes the display.
 */
package com.dallezo.traveller.view;

import org.parceler.Parcels;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallezo.traveller.utils.LogUtils;
import com.dallezo.traveller.utils.PrefUtils;

import java.util.ArrayList;

import rx.schedulers.Schedulers;

import com.dallezo.traveller.R;
import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArrayMap;
import android.support.v4.util.Pair;

public class NotificationWidget extends RelativeLayout {
    /**
     * Count per observed URI, with every URI set to 0 by setObservableData. The displayed total is
     * always the sum of all its values, so refreshing one source still shows the full total.
     */
    private ArrayMap<Uri, Integer> uriCounts;
    /**
     * Sources in the order given. contentObserver and prefListener scan it for the first match,
     * and resetReceiver compares its URIs position by position.
     */
    private ArrayList<ObservedUri> observables = new ArrayList<>();
    private ArrayList<CountListener> listeners = new ArrayList<>();
    private TextView countView;

    /**
     * Read from the styled attributes: showCount writes the number into the text, and localOnly
     * skips content observers on attach.
     */
    private boolean showCount;
    private boolean countHidden;
    private boolean localOnly;

    public NotificationWidget(Context context) {
        super(context);
        loadAttributes(null);
    }

    public NotificationWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(attrs);
    }

    public NotificationWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadAttributes(attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public NotificationWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        loadAttributes(attrs);
    }

    private void loadAttributes(AttributeSet attrs) {
        // Values are read by index in the NotificationWidget styleable, with
        // notificationWidgetStyle as the default style, and each defaults to false.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.NotificationWidget, R.attr.notificationWidgetStyle, 0);
        showCount = a.getBoolean(0, false);
        countHidden = a.getBoolean(2, false);
        localOnly = a.getBoolean(1, false);
        a.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // setTextCount writes to this view without a null check, so the child must exist before
        // any count arrives; setObservableData must therefore follow inflation.
        countView = (TextView) findViewById(R.id.notificationText);

        if (countView == null) {
            throw new IllegalArgumentException("Please define child with id's and R.id.notificationText");
        }
    }

    public void setObservableData(ObservedUri... observables) {
        if (observables == null) {
            throw new IllegalArgumentException("Observable list can't be null");
        }
        for (ObservedUri uri : observables) {
            this.observables.add(uri);
        }
        // Example: sources A and B give {A:0, B:0}; if A then yields 3 and B yields 5, onCompleted
        // shows 8.
        uriCounts = new ArrayMap<>(observables.length);
        for (ObservedUri observable : observables) {
            this.uriCounts.put(observable.uri, 0);
        }
        setTxtCount(observables);
    }

    public int getObservableCount() {
        return uriCounts == null ? 0 : uriCounts.size();
    }

    public void setShowCount(boolean showCount) {
        this.showCount = showCount;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only URIs already in uriCounts are observed, so sources set after attachment get no
        // content observer until the next attach. notifyForDescendants is true, so changes under a
        // child path also arrive.
        if (!localOnly) {
            ContentResolver cr = getContext().getContentResolver();
            if (uriCounts != null) {
                for (Uri uri : uriCounts.keySet()) {
                    LogUtils.debug("Uri details: ", uri.toString());
                    // preference backed entries are watched through the shared preference listener
                    if (!uri.toString().contains("pref")) {
                        cr.registerContentObserver(uri, true, contentObserver);
                    }
                }
            }
        }
        PreferenceManager.getDefaultSharedPreferences(getContext()).registerOnSharedPreferenceChangeListener(prefListener);
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(resetReceiver, new IntentFilter("com.dallezo.action.reset_notif_widget_count"));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (!localOnly) {
            getContext().getContentResolver().unregisterContentObserver(contentObserver);
            PreferenceManager.getDefaultSharedPreferences(getContext()).unregisterOnSharedPreferenceChangeListener(prefListener);
        }
        // Only the most recent pipeline is cancelled, because each setTxtCount call overwrites
        // subscription.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(resetReceiver);
    }

    private void setTextCount(int count) {
        // A zero total hides the badge; with showCount false, the badge stays visible but empty
        // for any positive total.
        countView.setVisibility(count > 0 ? VISIBLE : GONE);
        countView.setText(showCount ? "" + count : "");

        // Iterating a copy lets a listener add or remove listeners inside its callback; null
        // entries are skipped.
        for (CountListener listener : new ArrayList<>(listeners)) {
            if (listener != null) {
                listener.onCountChanged(NotificationWidget.this, count);
            }
        }
    }

    private Subscription subscription;

    private void setTxtCount(ObservedUri... observableUris) {
        final ContentResolver resolver = getContext().getContentResolver();
        subscription = Observable.from(observableUris)
                .map(new Func1<ObservedUri, Pair<ObservedUri, Integer>>() {
                    @Override
                    public Pair<ObservedUri, Integer> call(ObservedUri uri) {
                        // Content URIs are counted by row: key is passed as the selection and
                        // projection as the selection arguments, and only _ID is requested. Any
                        // other scheme is read as an int preference under key. A URI without a
                        // scheme, or a null cursor, throws inside map and ends in onError, which
                        // leaves the display unchanged.
                        if (uri.uri.getScheme().equals("content")) {
                            Cursor cursor = resolver.query(uri.uri, new String[]{BaseColumns._ID},
                                    uri.key, uri.projection, null);
                            int count = cursor.getCount();
                            cursor.close();
                            return new Pair<>(uri, count);
                        }
                        int value = PrefUtils.getIntValue(getContext(), uri.key);
                        return new Pair<>(uri, value);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Pair<ObservedUri, Integer>>() {
                    @Override
                    public void onNext(Pair<ObservedUri, Integer> uriCount) {
                        saveResult(uriCount);
                    }

                    @Override
                    public void onCompleted() {
                        int total = 0;
                        // Sums every stored count, not just the refreshed ones. Example: A=3 and
                        // B=5; A drops to 1 and only A is re-read, so the total shown is 6.
                        for (Uri contentUri : uriCounts.keySet()) {
                            total += uriCounts.get(contentUri);
                        }
                        setTextCount(total);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    public void saveResult(Pair<ObservedUri, Integer> result) {
                        uriCounts.put(result.first.uri, result.second);
                    }
                });

    }

    public void addCountListener(CountListener listener) {
        listeners.add(listener);
    }

    public void removeCountListener(CountListener listener) {
        listeners.remove(listener);
    }

    private ContentObserver contentObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            String uriStr = uri.toString();
            for (ObservedUri u : observables) {
                if (uriStr.startsWith(u.uri.toString())) {
                    setTxtCount(u);
                    break;
                }
            }
        }
    };
    private SharedPreferences.OnSharedPreferenceChangeListener prefListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            for (ObservedUri u : observables) {
                // Only the first source whose key equals the changed preference key is re-read.
                if (key != null && key.equals(u.key)) {
                    setTxtCount(u);
                    break;
                }
            }
        }
    };
    private BroadcastReceiver resetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The "URIS" extra is unwrapped as a list and compared in order with the observed
            // URIs. The reset applies only when the lengths match and every position is equal.
            ArrayList obs = (ArrayList) Parcels.unwrap(intent.getParcelableExtra("URIS"));
            boolean rightData = false;
            if (obs.size() == observables.size()) {
                rightData = true;
                for (int i = 0; i < obs.size(); i++) {
                    if (!observables.get(i).uri.equals(obs.get(i))) {
                        rightData = false;
                        break;
                    }
                }
            }
            if (intent.getAction().equals("com.dallezo.action.reset_notif_widget_count") && rightData) {
                // Only the display and listeners see zero; uriCounts keeps its values, so the next
                // refresh shows the stored total again.
                setTextCount(0);
            }
        }
    };

    public interface CountListener {
        void onCountChanged(NotificationWidget widget, int count);
    }

    /**
     * One source, built with create and then the chained setters. key is the query selection for
     * content URIs or the preference key otherwise, and projection becomes the query's selection
     * arguments.
     */
    public static class ObservedUri {
        public Uri uri;
        private String key;
        private String[] projection;

        private ObservedUri() {
        }

        public static ObservedUri create(Uri uri) {
            ObservedUri observedUri = new ObservedUri();
            observedUri.uri = uri;
            return observedUri;
        }

        public ObservedUri setKey(String key) {
            this.key = key;
            return this;
        }

        public ObservedUri setProjection(String[] projection) {
            this.projection = projection;
            return this;
        }
    }

}
