/*
 * Resolves the grid dialog's pager, page and dialog titles, both arrows, close button and
 * navigation layout from the inflated root at construction. Callers drive paging, arrows and
 * titles through these fields.
 */
package unnamed;

import android.databinding.DataBindingComponent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallezo.traveller.R;

/**
 * Binding of the paged grid dialog with its title and navigation arrows.
 */
public class GridDialogBinding extends StaticBinding {

    public static final int LAYOUT = R.layout.grid_dialog;

    public final ViewPager viewPager;
    public final TextView pageTitle;
    public final ImageView rightNavArrowImage;
    public final ImageView leftNavArrowImage;
    public final TextView dialogTitle;
    /**
     * Typed as plain Views, so any view type in the layout fits these two ids.
     */
    public final View closeBtn;
    public final View navigationLayout;

    public GridDialogBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        viewPager = (ViewPager) root.findViewById(R.id.view_pager);
        pageTitle = (TextView) root.findViewById(R.id.page_title);
        rightNavArrowImage = (ImageView) root.findViewById(R.id.rightNavArrowImage);
        leftNavArrowImage = (ImageView) root.findViewById(R.id.leftNavArrowImage);
        dialogTitle = (TextView) root.findViewById(R.id.dialog_title);
        closeBtn = root.findViewById(R.id.close_btn);
        navigationLayout = root.findViewById(R.id.navigation_layout);
    }
}
