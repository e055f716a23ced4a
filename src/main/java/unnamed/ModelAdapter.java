package unnamed;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.SimpleEpoxyAdapter;

import java.util.List;

/**
 * Epoxy adapter whose models are replaced as a whole.
 */
public class ModelAdapter extends SimpleEpoxyAdapter {

    public void clear() {
        removeAllModels();
    }

    public void setModels(List<? extends EpoxyModel<?>> newModels) {
        removeAllModels();
        addModels(newModels);
    }
}
