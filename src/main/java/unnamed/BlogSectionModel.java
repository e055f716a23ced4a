/*
 * Epoxy model of the blog section: the screen sets its data with the chained setters, and each
 * bind builds a new DestinationBlogsView from them inside the holder's container. The holder only
 * finds that container, and all content is made afresh on every bind.
 */
package unnamed;

import android.view.View;
import android.widget.FrameLayout;

import com.airbnb.epoxy.EpoxyHolder;
import com.dallezo.traveller.R;
import com.dallezo.traveller.model.BlogExpData;
import com.dallezo.traveller.model.DestinationBlogs;
import com.dallezo.traveller.view.DestinationBlogsView;

/**
 * Quote section with the destination's travel blogs, laid out as the blog experiment says.
 */
public class BlogSectionModel extends TaggedSection<BlogSectionModel.Holder> {

    /**
     * These fields are read only in bind, so set them before the model is bound; whatever they
     * hold goes straight to the view's constructor.
     */
    public BlogExpData experiment;
    public DestinationBlogs blogs;
    public String destinationName;
    /** Gets blog clicks; the blog's url is in the view's R.id.tag_webview_url tag. */
    public View.OnClickListener clickListener;

    public BlogSectionModel experiment(BlogExpData experiment) {
        this.experiment = experiment;
        return this;
    }

    public BlogSectionModel blogs(DestinationBlogs blogs) {
        this.blogs = blogs;
        return this;
    }

    public BlogSectionModel destinationName(String destinationName) {
        this.destinationName = destinationName;
        return this;
    }

    public BlogSectionModel clickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }

    /**
     * sectionKey is inherited from TaggedSection; this setter returns this class's type so that it
     * chains with the others.
     */
    public BlogSectionModel sectionKey(String sectionKey) {
        this.sectionKey = sectionKey;
        return this;
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.section_blogs;
    }

    @Override
    protected Holder createNewHolder() {
        return new Holder();
    }

    @Override
    public void bind(Holder holder) {
        // Clears the container first, because a recycled holder still holds the blogs view from an
        // earlier bind; without this the views would pile up.
        holder.container.removeAllViews();
        DestinationBlogsView blogsView = new DestinationBlogsView(holder.container.getContext(), experiment, blogs, destinationName, false);
        blogsView.setOnClickListener(clickListener);
        holder.container.addView(blogsView);
    }

    static class Holder extends EpoxyHolder {
        FrameLayout container;

        @Override
        protected void bindView(View itemView) {
            container = (FrameLayout) itemView.findViewById(R.id.blogs_container);
        }
    }
}
