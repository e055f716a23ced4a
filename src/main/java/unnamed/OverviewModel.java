package unnamed;

/**
 * The hotel's overview: an ExpandableTextModel whose text is the description.
 */
public class OverviewModel extends ExpandableTextModel {

    @Override
    public OverviewModel setTitle(String title) {
        super.setTitle(title);
        return this;
    }

    public OverviewModel setDescription(String description) {
        setText(description);
        return this;
    }

    @Override
    public OverviewModel setExpanded(boolean expanded) {
        super.setExpanded(expanded);
        return this;
    }
}
