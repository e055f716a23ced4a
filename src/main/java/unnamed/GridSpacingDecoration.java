package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Even 8dp gaps in a grid: between columns, between rows and at the outer edges, so that every
 * column gets the same width. Outside a GridLayoutManager each item gets the gap all round.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    private static final int SPACING_DP = 8;

    private final int spacing;

    public GridSpacingDecoration(Context context) {
        spacing = Math.round(SPACING_DP * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (!(parent.getLayoutManager() instanceof GridLayoutManager)) {
            outRect.set(spacing, spacing, spacing, spacing);
            return;
        }
        GridLayoutManager manager = (GridLayoutManager) parent.getLayoutManager();
        GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) view.getLayoutParams();
        int spanCount = manager.getSpanCount();
        int column = params.getSpanIndex();
        int spanSize = Math.max(1, params.getSpanSize());
        // Each column gives up the same share of the gaps: with 2 columns, 8 | 4 4 | 8.
        outRect.left = spacing - column * spacing / spanCount;
        outRect.right = (column + spanSize) * spacing / spanCount;
        int position = parent.getChildAdapterPosition(view);
        boolean firstRow = position != RecyclerView.NO_POSITION
                && manager.getSpanSizeLookup().getSpanGroupIndex(position, spanCount) == 0;
        outRect.top = firstRow ? spacing : 0;
        outRect.bottom = spacing;
    }
}
