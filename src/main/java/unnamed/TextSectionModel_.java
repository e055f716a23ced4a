/*
 * One chained setter per attribute, each returning this subclass, plus equals and hashCode built
 * from one shared attribute array so that both stay consistent.
 */
package unnamed;

import android.view.View;

import java.util.Arrays;

/**
 * Generated-style subclass of TextSectionModel: chained setters that keep this type, and equality
 * over the attributes so that Epoxy's diffing sees a changed section.
 */
public class TextSectionModel_ extends TextSectionModel {

    public TextSectionModel_ title(String title) {
        this.title = title;
        return this;
    }

    public TextSectionModel_ text(String text) {
        this.text = text;
        return this;
    }

    public TextSectionModel_ shortTitle(String shortTitle) {
        this.shortTitle = shortTitle;
        return this;
    }

    public TextSectionModel_ analyticsLabel(String analyticsLabel) {
        this.analyticsLabel = analyticsLabel;
        return this;
    }

    public TextSectionModel_ icon(int icon) {
        this.icon = icon;
        return this;
    }

    public TextSectionModel_ actionListener(View.OnClickListener actionListener) {
        this.actionListener = actionListener;
        return this;
    }

    public TextSectionModel_ actionText(String actionText) {
        this.actionText = actionText;
        return this;
    }

    /**
     * sectionKey is the field inherited from TaggedSection; it takes part in equality below.
     */
    public TextSectionModel_ sectionKey(String sectionKey) {
        this.sectionKey = sectionKey;
        return this;
    }

    public TextSectionModel_ collapsible(boolean collapsible) {
        this.collapsible = collapsible;
        return this;
    }

    // A listener counts only by being set, as in Epoxy's generated models.
    private Object[] attributes() {
        // icon and collapsible are boxed. Two models that differ only in which non-null listener
        // they hold compare equal, so a new listener instance made on every build does not mark
        // the section changed.
        return new Object[]{title, text, shortTitle, analyticsLabel, icon, actionListener != null, actionText, sectionKey, collapsible};
    }

    @Override
    public boolean equals(Object o) {
        // Checks identity, then type and the base model's equals, and only then compares the
        // arrays element by element with each value's equals.
        return o == this || (o instanceof TextSectionModel_ && super.equals(o)
                && Arrays.equals(attributes(), ((TextSectionModel_) o).attributes()));
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + Arrays.hashCode(attributes());
    }
}
