package com.dallezo.traveller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallezo.traveller.model.Destination;

import org.parceler.Parcels;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

/** What the package screens' tests do as a user: open a list, find a text, tap, scroll. */
final class PackageScreens {

    private PackageScreens() {
    }

    /** The package list of a destination, as the home screen opens it. */
    static Intent packageList(int destinationId, String destinationName) {
        Destination destination = new Destination();
        destination.id = destinationId;
        destination.name = destinationName;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PackageListActivity.class);
        intent.putExtra(DestinationDetailActivity.destinationExtraKey, Parcels.wrap(destination));
        return intent;
    }

    /** The shown view whose text is exactly text, or null. */
    static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the text: the view that takes the tap is the nearest clickable one holding it. */
    static void tap(View root, String text) throws InterruptedException {
        View view = find(root, text);
        assertNotNull("No \"" + text + "\" on the screen", view);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        AppStart.settle();
    }

    /** Scrolls a list until the text shows, and gives its view. */
    static View scrollTo(RecyclerView list, String text) throws InterruptedException {
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            list.scrollToPosition(position);
            AppStart.settle();
            View found = find(list, text);
            if (found != null) {
                return found;
            }
        }
        throw new AssertionError("No \"" + text + "\" in the list");
    }

    /** The row of a list that shows the text, scrolled into view. */
    static View rowOf(RecyclerView list, String text) throws InterruptedException {
        View view = scrollTo(list, text);
        while (view.getParent() != list) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** The texts of the views with this id in every row of a list, scrolling through it. */
    static List<String> rowTexts(RecyclerView list, int id) throws InterruptedException {
        List<String> texts = new ArrayList<>();
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            list.scrollToPosition(position);
            AppStart.settle();
            texts.addAll(textsOf(list.findViewHolderForAdapterPosition(position).itemView, id));
        }
        return texts;
    }

    /** The texts of the views with this id that show, in layout order. */
    static List<String> textsOf(View root, int id) {
        List<String> texts = new ArrayList<>();
        if (root.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (root.getId() == id && root instanceof TextView) {
            texts.add(((TextView) root).getText().toString());
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts.addAll(textsOf(group.getChildAt(i), id));
            }
        }
        return texts;
    }

    /** Starts the screen that the last action asked for, which must be of this kind. */
    static <T extends Activity> T follow(Activity from, Class<T> screen) throws InterruptedException {
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        assertNotNull("Nothing was started", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return AppStart.start(screen, intent);
    }
}
