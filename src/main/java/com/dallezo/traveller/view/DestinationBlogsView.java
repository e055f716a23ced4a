/*
 * Builds a strip of blog preview cards for one destination, with one card per known section name
 * in the experiment's order list. Each card shows only the first blog of its section group. The
 * orientation string from UtilFunctions picks one of two layouts. The horizontal layout has a
 * formatted header, and its cards are 80% of the screen width. The vertical layout is a bare
 * container whose cards fill the width. Each card is tagged with its section type and blog URL,
 * and a tap is passed to the listener stored through the overridden setOnClickListener.
 */
package com.dallezo.traveller.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallezo.traveller.R;
import com.dallezo.traveller.model.Blog;
import com.dallezo.traveller.model.BlogExpData;
import com.dallezo.traveller.model.DestinationBlogs;
import com.dallezo.traveller.utils.UtilFunctions;

import com.bumptech.glide.Glide;

public class DestinationBlogsView extends FrameLayout implements View.OnClickListener{

    /**
     * Set only through the overridden setOnClickListener; while it is null, card taps are ignored.
     */
    private OnClickListener clickListener;
    private BlogExpData expData;
    private DestinationBlogs destinationBlogs;
    private String destinationName;
    private boolean addTopMargin;

    /**
     * All data must be supplied here because the whole layout is built in the constructor, and
     * later field changes do not rebuild it.
     */
    public DestinationBlogsView(Context context, BlogExpData expData, DestinationBlogs destinationBlogs, String destinationName, boolean addTopMargin) {
        super(context);
        this.expData = expData;
        this.destinationBlogs = destinationBlogs;
        this.destinationName = destinationName;
        this.addTopMargin = addTopMargin;
        buildSections();
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        this.clickListener = l;
    }

    private void buildSections(){
        String blogViewOrientation = UtilFunctions.getBlogOrientation(expData, addTopMargin);
        // -1 tells addBlogCard to use MATCH_PARENT, and the vertical branch keeps this value.
        int childWidth = -1;
        LinearLayout blogHolderLayout;
        if("Horizontal".equals(blogViewOrientation)){

            View mainView = LayoutInflater.from(getContext()).inflate(R.layout.destination_blogs_horizontal, this, false);
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            if(addTopMargin) {
                int margin = UtilFunctions.dpToPx(getContext(), 2.0f);
                // With 2dp as the unit, the top margin is 8dp and the bottom margin 2dp; at 3x
                // density that is 24px above and 6px below.
                layoutParams.setMargins(0, margin * 4, 0, margin);
            }
            this.addView(mainView, layoutParams);
            (( TextView) mainView.findViewById(R.id.header_title)).setText(String.format(expData.heading, destinationName));

            blogHolderLayout = (LinearLayout) mainView.findViewById(R.id.blog_holder);
            // Each card takes 80% of the screen width, so a 1080px wide screen gives cards 864px
            // wide.
            childWidth = (int) (getResources().getDisplayMetrics().widthPixels*0.80f);

        } else {
            blogHolderLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.destination_blogs_vertical, this, false);
            this.addView(blogHolderLayout);
        }
        // Unknown section names are skipped, and a name repeated in the order list adds its card
        // again.
        for(String section: expData.order){
            switch (section){
                case "todo":
                    // A section is shown only when its group exists and holds at least one blog,
                    // and the card always uses the first blog.
                    if(destinationBlogs.thingsToDo!=null && destinationBlogs.thingsToDo.blogs.size()>0){
                        addBlogCard(blogHolderLayout, destinationBlogs.thingsToDo.blogs.get(0), expData.thingsToDoHeading, getContext().getString(R.string.things_to_do), "todo", childWidth);
                    }
                    break;
                case "travelogue":
                    if(destinationBlogs.travelogue!=null && destinationBlogs.travelogue.blogs.size()>0){
                        addBlogCard(blogHolderLayout, destinationBlogs.travelogue.blogs.get(0), expData.travelogueHeading, getContext().getString(R.string.travelogue), "travelogue", childWidth);
                    }
                    break;
                case "places-to-visit":
                    if(destinationBlogs.placesToVisit!=null && destinationBlogs.placesToVisit.blogs.size()>0){
                        addBlogCard(blogHolderLayout, destinationBlogs.placesToVisit.blogs.get(0), expData.placesToVisitHeading, getContext().getString(R.string.places_to_go), "places-to-visit", childWidth);
                    }
                    break;

            }
        }
    }

    private void addBlogCard(LinearLayout layout, Blog blog, String title, String catTag, String type, int childWidth){
        // Card styling follows the holder's orientation as set in its XML, not the orientation
        // string.
        boolean isHorizontal = (layout.getOrientation()==LinearLayout.HORIZONTAL?true:false) ? true: false;

        View cardView = LayoutInflater.from(getContext()).inflate(R.layout.blog_review_card, layout, false);
        ((TextView) cardView.findViewById(R.id.header_title)).setText(String.format(title, destinationName));

        TextView catView = (TextView) cardView.findViewById(R.id.category_tag);
        catView.setText(catTag);
        if(isHorizontal) {
            // Horizontal cards cap the category label at two lines, ending in an ellipsis when the
            // text is longer.
            catView.setLines(2);
            catView.setEllipsize(TextUtils.TruncateAt.END);
        }
        ((TextView)cardView.findViewById(R.id.blog_title)).setText(blog.postTitle);
        // Glide loads the large image asynchronously with a center crop, and shows the placeholder
        // while loading and on failure.
        Glide.with(getContext()).load(blog.largeImage.srcLink).placeholder(R.drawable.placeholder_vertical_mob).error(R.drawable.placeholder_vertical_mob).centerCrop().into((ImageView)cardView.findViewById(R.id.blog_image));

        // The width is the passed childWidth when it is positive, and MATCH_PARENT otherwise.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(childWidth<=0?LayoutParams.MATCH_PARENT:childWidth, LayoutParams.WRAP_CONTENT);
        if (isHorizontal) {
            int margin = UtilFunctions.dpToPx(getContext(), 4.0f);
            layoutParams.setMargins(margin, margin, margin, margin);
        } else {
            int margin = UtilFunctions.dpToPx(getContext(), 2.0f);
            // Vertical cards get 8dp above and 2dp below when addTopMargin is set, and otherwise
            // only 8dp below.
            if(addTopMargin){
                layoutParams.setMargins(0, margin*4, 0, margin );
            } else {
                layoutParams.setMargins(0, 0, 0, margin*4 );
            }
        }
        layout.addView(cardView, layoutParams);
        // The plain tag holds the section type and the blog_url_tag slot holds the blog address
        // built from the post name, so a listener can read both from the tapped view.
        cardView.setTag(type);
        cardView.setTag(R.id.blog_url_tag, "http://holidays.example/blog/" + blog.postName);
        cardView.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // The tapped card view is forwarded unchanged, so the listener can read its tags.
        if(clickListener!=null){
            clickListener.onClick(v);
        }
    }
}
