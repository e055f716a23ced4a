package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Puts the same spacing (in px) around every item of a list.
 */
public class ItemSpacingDecoration extends RecyclerView.ItemDecoration {

    private static final int DEFAULT_SPACING_DP = 8;

    private final int left;
    private final int top;
    private final int right;
    private final int bottom;

    public ItemSpacingDecoration(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    /** 8dp below each item, for a plain vertical list. */
    public ItemSpacingDecoration(Context context) {
        this(0, 0, 0, Math.round(DEFAULT_SPACING_DP * context.getResources().getDisplayMetrics().density));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(left, top, right, bottom);
    }
}
