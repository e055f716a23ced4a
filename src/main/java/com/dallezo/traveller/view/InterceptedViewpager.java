package com.dallezo.traveller.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * ViewPager that takes over the swipe once a nested InterceptableRecyclerView
 * has reached its last item
 */
public class InterceptedViewpager extends ViewPager {
  public InterceptedViewpager(Context context) {
    super(context);
  }

  public InterceptedViewpager(Context context, AttributeSet attr) {
    super(context, attr);
  }

  /**
   * Hit-tests children from the last-drawn one down and recurses into the one under the touch,
   * translating the point into that child's coordinates.
   */
  @Override
  protected boolean canScroll(View child, boolean checkV, int dx, int x, int y) {
    boolean permissionForScroll = false;
    if (child instanceof ViewGroup) {
      ViewGroup group = (ViewGroup)child;
      int scrollX = child.getScrollX();
      int scrollY = child.getScrollY();
      final int count = group.getChildCount();
      for (int i = count - 1; i >= 0; i--) {
        final View childView = group.getChildAt(i);
        if (x + scrollX >= childView.getLeft() && x + scrollX < childView.getRight() &&
            y + scrollY >= childView.getTop() &&
            y + scrollY < childView.getBottom()) {
          permissionForScroll = canScroll(childView, true, dx, x + scrollX - childView.getLeft(),
              y + scrollY - childView.getTop());
          // When nothing deeper can scroll and dx is negative, an InterceptableRecyclerView whose
          // findLastCompletelyVisibleItemPosition() equals its last adapter index is reported as scrollable. Its layout manager must
          // be a LinearLayoutManager or the cast throws.
          if (!permissionForScroll && dx < 0 && childView instanceof InterceptableRecyclerView) {
            LinearLayoutManager layoutManager = (LinearLayoutManager)((InterceptableRecyclerView)childView).getLayoutManager();
            if (layoutManager.findLastCompletelyVisibleItemPosition() == ((InterceptableRecyclerView)childView).getAdapter()
                .getItemCount() - 1) {
              permissionForScroll = true;
              break;
            }
          }
          else if (permissionForScroll) {
            break;
          }
        }
      }
    }
    // Otherwise this falls back to the view's own horizontal scrollability. That check is used
    // only when checkV is true, which every nested call passes.
    return permissionForScroll ? true : (checkV && child.canScrollHorizontally(-dx));
  }
}
