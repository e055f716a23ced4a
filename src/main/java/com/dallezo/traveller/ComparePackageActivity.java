/*
 * Builds a comparison table of wishlisted packages from data read back out of the wishlist content
 * provider. onCreate unwraps the requested id pairs and starts loader 0. onLoadFinished parses
 * each cursor row's json with Gson into a map keyed by id, then picks the requested packages in
 * the caller's order. showPackages turns them into one string array per aspect and passes each
 * array to the static addRow, which CompareQuoteActivity also uses. packageIds is set before the
 * loader starts and is read on every delivery.
 */
package com.dallezo.traveller;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dallezo.traveller.model.Package;
import com.dallezo.traveller.model.PackageIdPair;
import com.dallezo.traveller.utils.UtilFunctions;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.parceler.Parcels;
import unnamed.TravellerContract;

/**
 * Wishlisted packages side by side, one column per package in the order of arg_package_ids_list.
 * The packages are read from the wishlist table, where each row keeps the package as saved.
 */
public class ComparePackageActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Caller's order of ids; it fixes the column order and is read again on each cursor delivery.
     */
    private List<PackageIdPair> packageIds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compare_package);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setTitle(R.string.compare_packages);
        // Must be set before initLoader, because a loader that already has data can call
        // onLoadFinished straight away, and that method reads packageIds.
        packageIds = Parcels.unwrap(getIntent().getParcelableExtra("arg_package_ids_list"));
        // Loader 0 with no arguments; after recreation the LoaderManager reconnects to the
        // existing loader instead of starting a new one.
        getSupportLoaderManager().initLoader(0, null, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        trackScreen("ComparePackages");
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // No selection, so every wishlist row comes back; only the id and json columns are
        // fetched, and filtering by id happens in onLoadFinished.
        return new CursorLoader(this, TravellerContract.WishlistPackageContract.CONTENT_URI,
                new String[]{"id", "json"}, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        Gson gson = new Gson();
        // Keyed by the id column's string; if two rows share an id, the later row wins.
        Map<String, Package> saved = new HashMap<>();
        // An empty cursor leaves the map empty, so the table gets only label cells and no package
        // columns.
        if (data.moveToFirst()) {
            do {
                saved.put(data.getString(data.getColumnIndex("id")),
                        gson.fromJson(data.getString(data.getColumnIndex("json")), Package.class));
            } while (data.moveToNext());
        }
        // A package removed from the wishlist meanwhile is left out.
        List<Package> packages = new ArrayList<>();
        // Iterating the ids rather than the cursor keeps the caller's order: ids [B, A] over rows
        // A, B give column B first. A repeated id shows the same package twice.
        for (PackageIdPair pair : packageIds) {
            // pair.id has to match the string stored in the id column exactly, or the package is
            // treated as gone.
            Package pkg = saved.get(pair.id);
            if (pkg != null) {
                packages.add(pkg);
            }
        }
        // Rebuilds the whole table on every delivery.
        showPackages(packages);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    private void showPackages(List<Package> packages) {
        TableLayout table = (TableLayout) findViewById(R.id.compare_table);
        // showPackages can run again on a later delivery; without clearing, every row would be
        // appended a second time.
        table.removeAllViews();
        // Index i in every array below belongs to packages.get(i), so each column lines up across
        // all rows.
        int count = packages.size();
        String[] names = new String[count];
        String[] durations = new String[count];
        String[] prices = new String[count];
        String[] cities = new String[count];
        String[] hotels = new String[count];
        String[] includes = new String[count];
        String[] excludes = new String[count];
        for (int i = 0; i < count; i++) {
            Package pkg = packages.get(i);
            names[i] = pkg.name;
            // Each quantity string picks its plural form by count and formats that count: days 5
            // and nights 4 give the days_count text for 5, then " / ", then the nights_count text
            // for 4.
            durations[i] = getResources().getQuantityString(R.plurals.days_count, pkg.days, pkg.days) + " / "
                    + getResources().getQuantityString(R.plurals.nights_count, pkg.nights, pkg.nights);
            // Currency name, a space, the discounted price, and " /person" only when the package
            // is priced per person.
            prices[i] = UtilFunctions.getCurrencyName(this, pkg.currency) + " " + pkg.getDiscountedPrice()
                    + (pkg.perPerson ? " /person" : "");
            // Cities are stored joined by "->": "Delhi->Agra->Jaipur" becomes "Delhi, Agra,
            // Jaipur". A null value stays null and addRow shows a dash.
            cities[i] = pkg.cities == null ? null : TextUtils.join(", ", pkg.cities.split("->"));
            List<String> hotelNames = new ArrayList<>();
            for (Package.Hotel hotel : pkg.hotels) {
                hotelNames.add(hotel.name);
            }
            // The hotel names are joined with ", " through joinNonEmpty.
            hotels[i] = UtilFunctions.joinNonEmpty(", ", hotelNames);
            // The inclusion and exclusion texts go in unchanged; addRow renders any HTML they
            // hold.
            includes[i] = pkg.inclusionsText;
            excludes[i] = pkg.exclusionsText;
        }
        // The order of these calls is the top-to-bottom order of the rows.
        addRow(table, R.string.compare_package, names);
        addRow(table, R.string.compare_duration, durations);
        addRow(table, R.string.compare_price, prices);
        addRow(table, R.string.compare_cities, cities);
        addRow(table, R.string.compare_hotels, hotels);
        addRow(table, R.string.compare_inclusions, includes);
        addRow(table, R.string.compare_exclusions, excludes);
    }

    /**
     * One row: the label, then each package's (or quote's) value; HTML is shown as text, an empty
     * value as a dash. CompareQuoteActivity builds its table with it too.
     */
    static void addRow(TableLayout table, int labelRes, String[] values) {
        // Inflating from the table's context keeps the table's theme on the cells.
        LayoutInflater inflater = LayoutInflater.from(table.getContext());
        // attachToRoot is false, so the row takes its layout params from the table but is added
        // only at the end. With true, inflate would return the table itself and the TableRow cast
        // would fail.
        TableRow row = (TableRow) inflater.inflate(R.layout.row_compare, table, false);
        TextView label = (TextView) inflater.inflate(R.layout.cell_compare_label, row, false);
        label.setText(labelRes);
        row.addView(label);
        // One cell per value, so a row has values.length + 1 cells. Callers pass arrays of equal
        // length to keep the columns aligned.
        for (String value : values) {
            TextView cell = (TextView) inflater.inflate(R.layout.cell_compare_value, row, false);
            // TextUtils.isEmpty is true for both null and "", and both show "-". Any other value
            // goes through Html.fromHtml, so plain text passes through and tags become styling.
            cell.setText(TextUtils.isEmpty(value) ? "-" : Html.fromHtml(value));
            row.addView(cell);
        }
        // The finished row is appended below the rows already in the table.
        table.addView(row);
    }
}
