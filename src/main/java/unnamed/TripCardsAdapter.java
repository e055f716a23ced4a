package unnamed;

import android.os.Bundle;

import com.airbnb.epoxy.SimpleEpoxyAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Card list of the trip and quote screens. The host fragment forwards its lifecycle here, and it
 * reaches every card registered with addLifecycleModel, in registration order.
 */
public class TripCardsAdapter extends SimpleEpoxyAdapter {

    private final List<LifecycleAwareModel> lifecycleModels = new ArrayList<>();

    /**
     * Also takes the screens' card lists, which are typed with the raw EpoxyModel.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void addModels(Collection newModels) {
        super.addModels(newModels);
    }

    public void addLifecycleModel(LifecycleAwareModel model) {
        lifecycleModels.add(model);
    }

    public void onStart() {
        for (LifecycleAwareModel model : lifecycleModels) model.onStart();
    }

    public void onResume() {
        for (LifecycleAwareModel model : lifecycleModels) model.onResume();
    }

    public void onPause() {
        for (LifecycleAwareModel model : lifecycleModels) model.onPause();
    }

    public void onStop() {
        for (LifecycleAwareModel model : lifecycleModels) model.onStop();
    }

    /**
     * The cards are let go after this call; the host builds a new adapter for new cards.
     */
    public void onDestroy() {
        for (LifecycleAwareModel model : lifecycleModels) model.onDestroy();
        lifecycleModels.clear();
    }

    public void onLowMemory() {
        for (LifecycleAwareModel model : lifecycleModels) model.onLowMemory();
    }

    /**
     * Only the cards' own state is kept. Epoxy's view state is left out because it can only be
     * restored before any view is bound, and the host restores into an adapter that may already
     * be showing.
     */
    public void onSaveState(Bundle outState) {
        for (LifecycleAwareModel model : lifecycleModels) model.onSaveState(outState);
    }

    public void onRestoreState(Bundle savedState) {
        for (LifecycleAwareModel model : lifecycleModels) model.onRestoreState(savedState);
    }
}
