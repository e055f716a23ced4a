/*
 * Hosts a vertical content list over a hotel-image list, with a toolbar and a background view
 * behind the content. The gallery opens on an item click routed through the content adapter, or on
 * a pull past 80dp reported by the list's height callbacks; the list and background then slide
 * down by the list height plus the pulled offset while the toolbar slides up by its own height.
 * The cancel button or collapseGalleryIfOpen plays the reverse. A scroll listener and the layout
 * manager keep the background's top margin moving with the content's scroll offset.
 */
package com.dallezo.traveller.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dallezo.traveller.R;
import com.dallezo.traveller.utils.UtilFunctions;

import unnamed.ContentEpoxyAdapter;
import com.airbnb.epoxy.EpoxyModel;
import unnamed.ContentWrapperAdapter;
import unnamed.RelatedPackageGroup;

/**
 * Layout with a content list that slides away to reveal an image gallery,
 * and slides back when the gallery is closed
 */
public class JutsuView extends RelativeLayout implements CustomEpoxyRecyclerView.ChangeHeightListener {
  /**
   * Constructors do no setup; every child lookup and listener wiring happens in onFinishInflate,
   * so setters must not be called before inflation finishes.
   */
  public JutsuView(Context context) {
    super(context);
  }

  public JutsuView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public JutsuView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  protected void onFinishInflate() {
    // Each required child is looked up here and a missing one fails fast with
    // IllegalStateException instead of a later null dereference.
    super.onFinishInflate();
    Context context = getContext();
    contentRecyclerView = (CustomEpoxyRecyclerView)findViewById(R.id.rv_package_details);
    if (contentRecyclerView == null) {
      throw new IllegalStateException("CustomEpoxyRecyclerView is missing");
    }
    emptyView = findViewById(R.id.empty_view);
    if(emptyView == null){
      throw new IllegalStateException("Empty View is missing");
    }
    recyclerBackground = findViewById(R.id.rv_behind);
    if(recyclerBackground == null){
      throw new IllegalStateException("Recycler Background View  is missing");
    }
    // Registering this view makes pulls on the content list drive onHeightChanged and
    // onHeightChangeEnd.
    contentRecyclerView.setChangeHeightListener(this);

    // Overriding onLayoutChildren realigns the background after every layout pass, not only after
    // scroll events, so adapter changes that shift the offset are also followed.
    LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false) {
      @Override
      public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);
        adjustBackgroundOffset(contentRecyclerView);
      }
    };
    contentRecyclerView.setLayoutManager(layoutManager);
    // scrollListener is a field initialized at construction, so it is already set when inflation
    // finishes and this runs.
    contentRecyclerView.addOnScrollListener(scrollListener);

    toolbar = (Toolbar)findViewById(R.id.package_details_toolbar);
    if (toolbar == null) {
      throw new IllegalStateException("Toolbar  is missing");
    }
    cancelButton = (ImageView)findViewById(R.id.iv_cancel);
    if(cancelButton == null){
      throw new IllegalStateException("Cancel button  is missing");
    }
    imagesRecyclerView = (RecyclerView)findViewById(R.id.rv_images);
    if(imagesRecyclerView == null){
      throw new IllegalStateException("Recycler for hotel images  is missing");
    }
    viewStub = (ViewStub)findViewById(R.id.images_view_stub);
    if(viewStub == null){
      throw new IllegalStateException("View Stub  is missing");
    }
    LinearLayoutManager imageLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
    imagesRecyclerView.setLayoutManager(imageLayoutManager);
    imagesRecyclerView.setBackgroundColor(ContextCompat.getColor(context, R.color.qna_recycler_view_background));
    cancelButton.setImageResource(R.drawable.cancel);
    // Closing by the button also returns the image list to its first item before the close
    // listener is told.
    cancelButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        startCloseAnimation();
        imagesRecyclerView.scrollToPosition(0);
        if (galleryCloseListener != null) {
          galleryCloseListener.onClick(v);
        }
      }
    });
  
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // Drops a pending settle adjustment so it cannot run against a detached view.
    if (scrollRunnable != null) {
      handler.removeCallbacks(scrollRunnable);
    }
  }

  /**
   * Moves the background by the change in the list's vertical scroll offset since the last call:
   * with a stored offset of 100 and a current one of 140, topMargin drops by 40, lifting the
   * background in step with the content.
   */
  private void adjustBackgroundOffset(RecyclerView recyclerView) {
    float currentScrollOffset = recyclerView.computeVerticalScrollOffset();
    if (currentScrollOffset != scrollOffset) {
      // Modify top margin of recycler background to only change its visible
      // height, rather than setting its translation
      RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)recyclerBackground.getLayoutParams();
      layoutParams.topMargin -= (int)(currentScrollOffset - scrollOffset);
      recyclerBackground.setLayoutParams(layoutParams);
    }
    // The offset is recorded even when unchanged so the next call measures only new movement.
    scrollOffset = recyclerView.computeVerticalScrollOffset();
  }

  /**
   * Delay after the last scroll event before the background is realigned once more.
   */
  private final int scrollDelayMs = 100;
  final private Handler handler = new Handler(Looper.getMainLooper());

  // re-adjusts the background once scrolling has settled
  Runnable scrollRunnable;
  /**
   * Last seen scroll offset; 0 matches a list that starts at its top.
   */
  private float scrollOffset = 0;

  private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
      adjustBackgroundOffset(recyclerView);

      // Each scroll event cancels the previous pending runnable, so only one realignment runs, 100
      // ms after the final onScrolled.
      if (scrollRunnable != null) {
        handler.removeCallbacks(scrollRunnable);
      }
      scrollRunnable = new Runnable() {
        @Override
        public void run() {
          adjustBackgroundOffset(recyclerView);
        }
      };
      handler.postDelayed(scrollRunnable, scrollDelayMs);
      super.onScrolled(recyclerView, dx, dy);
    }
  };

  /**
   * An item click clears any pulled offset so the open slide covers exactly the list height; the
   * listener attached to the set takes no action.
   */
  private OnClickListener itemClickListener = new OnClickListener() {
    @Override
    public void onClick(View v) {
      translationOffset = 0;
      AnimatorSet animatorSet = startOpenAnimation();
      animatorSet.addListener(new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animator) {}

        @Override
        public void onAnimationEnd(Animator animator) {}

        @Override
        public void onAnimationCancel(Animator animator) {}

        @Override
        public void onAnimationRepeat(Animator animator) {}
      });
      animatorSet.start();
    }
  };

  /**
   * Marks the gallery open, notifies the open listener with this view, shows the cancel button and
   * returns an unstarted 300 ms set that the caller must start. With a list height of 1200 and
   * translationOffset 300, the list and background slide from 0 to 1500; the offset is cleared
   * once these values are captured.
   */
  private AnimatorSet startOpenAnimation() {
    galleryOpen = true;
    if (galleryOpenListener != null) {
      galleryOpenListener.onClick(this);
    }
    // The content list carries a Boolean tag, true while the gallery is open and set back to false
    // on close.
    contentRecyclerView.setTag(true);
    cancelButton.setVisibility(VISIBLE);
    AnimatorSet animatorSet = new AnimatorSet();
    ObjectAnimator recyclerAnimator = ObjectAnimator.ofFloat(contentRecyclerView, "translationY", 0, contentRecyclerView.getHeight() + translationOffset);
    ObjectAnimator toolbarAnimator = ObjectAnimator.ofFloat(toolbar, "translationY", 0, -toolbar.getHeight());
    ObjectAnimator backgroundAnimator = ObjectAnimator.ofFloat(recyclerBackground, "translationY", 0, contentRecyclerView.getHeight() + translationOffset);
    animatorSet.playTogether(recyclerAnimator, toolbarAnimator, backgroundAnimator);
    animatorSet.setDuration(300);
    animatorSet.setInterpolator(new AccelerateInterpolator());
    translationOffset = 0;
    return animatorSet;
  }

  /**
   * Reverses the open slide, starting from the list height plus translationOffset; since opening
   * clears the offset, that is the list height unless onHeightChanged has set a new offset since.
   * The set starts immediately with a decelerating curve.
   */
  private void startCloseAnimation() {
    galleryOpen = false;
    cancelButton.setVisibility(GONE);
    ObjectAnimator recyclerAnimator = ObjectAnimator.ofFloat(contentRecyclerView, "translationY", contentRecyclerView.getHeight() + translationOffset, 0);
    ObjectAnimator toolbarAnimator = ObjectAnimator.ofFloat(toolbar, "translationY", -toolbar.getHeight(), 0);
    ObjectAnimator backgroundAnimator = ObjectAnimator.ofFloat(recyclerBackground, "translationY", contentRecyclerView.getHeight() + translationOffset, 0);
    AnimatorSet animatorSet = new AnimatorSet();
    animatorSet.playTogether(recyclerAnimator, toolbarAnimator, backgroundAnimator);
    animatorSet.setDuration(300);
    animatorSet.setInterpolator(new DecelerateInterpolator());
    animatorSet.start();
    contentRecyclerView.setTag(false);
    translationOffset = 0;
  }

  public void setOnGalleryOpenClickListener(View.OnClickListener _listener) {
    galleryOpenListener = _listener;
  }

  public void setOnGalleryCloseClickListener(OnClickListener _listener) {
    galleryCloseListener = _listener;
  }

  @Override
  public void onHeightChanged(int dy) {
    // The spacer view grows or shrinks by dy and is clamped at 0: a height of 50 with dy -80 gives
    // 0. Its height becomes translationOffset, the extra slide distance for an open.
    int emptyViewHeight = emptyView.getLayoutParams().height + dy;
    if (emptyViewHeight < 0) {
      emptyViewHeight = 0;
    }
    translationOffset = emptyViewHeight;
    emptyView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, emptyViewHeight));
  }

  @Override
  public void onHeightChangeEnd() {
    // A pull taller than 80dp, converted to pixels for this screen, opens the gallery and
    // collapses the spacer over 150 ms after the slide ends; a shorter pull only collapses the
    // spacer.
    if (translationOffset > UtilFunctions.dpToPx(getContext(), 80)) {
      AnimatorSet animatorSet = startOpenAnimation();
      animatorSet.addListener(new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animator) {}

        @Override
        public void onAnimationEnd(Animator animator) {
          // Animates from the spacer's measured height down to 0, writing each value into its
          // layout params.
          ValueAnimator valueAnim = ValueAnimator.ofInt(emptyView.getMeasuredHeight(), 0);
          valueAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
              Integer value = (Integer)animation.getAnimatedValue();
              ViewGroup.LayoutParams lp = emptyView.getLayoutParams();
              lp.height = value;
              emptyView.setLayoutParams(lp);
            }
          });
          valueAnim.setDuration(150);
          valueAnim.start();

        }

        @Override
        public void onAnimationCancel(Animator animator) {}

        @Override
        public void onAnimationRepeat(Animator animator) {}
      });
      animatorSet.start();
    } else {
      ValueAnimator valueAnim = ValueAnimator.ofInt(emptyView.getMeasuredHeight(), 0);
      valueAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
          Integer value = (Integer)animation.getAnimatedValue();
          ViewGroup.LayoutParams lp = emptyView.getLayoutParams();
          lp.height = value;
          emptyView.setLayoutParams(lp);
        }
      });
      valueAnim.setDuration(150);
      valueAnim.start();
    }
  }

  /**
   * Sets Adapter for the hotel images recycler view
   */
  public void setImagesRecyclerAdapter(RecyclerView.Adapter adapter) {
    imagesRecyclerView.setAdapter(adapter);
  }

  /**
   * Sets Custom RecyclerView adapter
   */
  public void setCustomRecyclerViewAdapter(RecyclerView.Adapter adapter, String uuid, int destinationId) {
    // The given adapter is wrapped so item clicks reach itemClickListener, with uuid and
    // destinationId passed to the wrapper.
    ContentWrapperAdapter customAdapter = new ContentWrapperAdapter(getContext(), adapter, itemClickListener, uuid, destinationId);
    contentRecyclerView.setAdapter(customAdapter);
  }

  /**
   * Sets Epoxy Adapter to the Content recycler view
   */
  public void setContentEpoxyAdapter(ContentEpoxyAdapter adapter, String uuid, int destinationId) {
    // A related-package model carrying the same click listener, uuid and destinationId is inserted
    // before the adapter's first model, so the adapter must already hold at least one model or
    // get(0) throws.
    RelatedPackageGroup relatedPackageGroup = new RelatedPackageGroup();
    relatedPackageGroup.destinationId(destinationId).uuid(uuid).clickListener(itemClickListener);
    adapter.insertModelBefore(relatedPackageGroup, (EpoxyModel) adapter.getModels().get(0));
    contentRecyclerView.setAdapter(adapter);
  }

  public void setCustomRecyclerPreDrawListener(ViewTreeObserver.OnPreDrawListener scrollListener){
    // Listeners are attached to the content list's view tree observer; removal needs the same
    // instance.
    contentRecyclerView.getViewTreeObserver().addOnPreDrawListener(scrollListener);
  }

  public void removeCustomRecyclerPreDrawListener(ViewTreeObserver.OnPreDrawListener scrollListener){
    contentRecyclerView.getViewTreeObserver().removeOnPreDrawListener(scrollListener);
  }
  public void setCustomRecyclerScrollListener(RecyclerView.OnScrollListener scrollListener){
    contentRecyclerView.addOnScrollListener(scrollListener);
  }

  public int getToolbarHeight(){
    return toolbar.getHeight();
  }

  public void setToolbarTitle(CharSequence title){
    toolbar.setTitle(title);
  }

  public void setToolbarTitle(int resId){
    toolbar.setTitle(resId);
  }

  public void setToolbarSubTitle(CharSequence subTitle){
    toolbar.setSubtitle(subTitle);
  }

  public void setToolbarSubTitle(int resId){
    toolbar.setSubtitle(resId);
  }

  public void setSupportActionBar(Activity activity){
    // The activity must be an AppCompatActivity, otherwise the cast throws ClassCastException.
    AppCompatActivity appCompatActivity  = (AppCompatActivity)activity;
    appCompatActivity.setSupportActionBar(toolbar);
  }

  public void setToolbarNavigationIcon(int resId){
    toolbar.setNavigationIcon(resId);
  }

  public void setToolbarNavigationIcon(Drawable drawable){
    toolbar.setNavigationIcon(drawable);
  }

  public void setToolbarNavigationOnClickListener(View.OnClickListener listener){
    toolbar.setNavigationOnClickListener(listener);
  }

  public int computeWithToolbar(int scrollY, int colorsAlpha, int scrollThreshold,
                                   float untilX, int bitmapStartFromX, int bitmapTotalWidth){

    /**
     * compute alpha to apply on toolbar
     */
    return  UtilFunctions.updateToolbarAlpha(toolbar, scrollY, colorsAlpha, scrollThreshold,
        untilX, bitmapStartFromX, bitmapTotalWidth);

  }

  public void showImagesEmptyView(){
    imagesRecyclerView.setVisibility(GONE);
    // A ViewStub can be inflated only once, so a second call throws IllegalStateException.
    viewStub.inflate();
  }

  /**
   * Checks if the image gallery view is open, and closes it if it is.
   * @return true if the gallery view was open and is now closed, false otherwise
   */
  public boolean collapseGalleryIfOpen() {
    // Unlike the cancel button, this does not scroll the image list back; galleryCloseListener
    // is told as it is there.
    boolean galleryWasOpen = galleryOpen;
    if (galleryOpen) {
      startCloseAnimation();
      if (galleryCloseListener != null) {
        galleryCloseListener.onClick(cancelButton);
      }
    }
    return galleryWasOpen;
  }

  /**
   * Extra pixels the content has been pulled, set by onHeightChanged, added to the slide distance
   * and cleared by both animations.
   */
  private float translationOffset;
  private View emptyView;
  private CustomEpoxyRecyclerView contentRecyclerView;
  private Toolbar toolbar;
  private ImageView cancelButton;
  private RecyclerView imagesRecyclerView;
  private ViewStub viewStub;
  private OnClickListener galleryOpenListener;
  private OnClickListener galleryCloseListener;
  private View recyclerBackground;
  /**
   * Set by the open and close animations and read by collapseGalleryIfOpen.
   */
  private boolean galleryOpen;
}
