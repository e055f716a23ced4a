/*
 * Lets the user review, caption, crop, add and remove image attachments, then returns them to the
 * caller. Each attachment is a Comment holding one Attachment whose localUrl points at the image.
 * The pager adapter (full image plus caption editor) and the thumbnail grid adapter share one list
 * instance, so every change to it must be followed by a notify on both. Thumbnail taps drive the
 * pager, page changes move the thumbnail highlight, and a long press drags a thumbnail onto a drop
 * zone to delete it. The add tile opens a content picker whose picks are appended. Done returns
 * the wrapped list as "data" with RESULT_OK; back, cancel or removing the last item return
 * RESULT_CANCELED.
 */
package com.dallezo.traveller;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dallezo.traveller.model.Comment;
import com.dallezo.traveller.utils.LogUtils;
import com.dallezo.traveller.utils.StorageUtils;
import com.dallezo.traveller.utils.UtilFunctions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.soundcloud.android.crop.Crop;
import org.parceler.Parcels;
import com.bumptech.glide.Glide;

public class AttachmentBuilderActivity extends BaseActivity implements ViewPager.OnPageChangeListener{
    //private vars
    private ArrayList<Comment> attachments;
    /**
     * Launch source from the "arg_source" extra, defaulting to 200; the thumbnail adapter shows an
     * add tile after the last thumbnail for 200 and never for 100.
     */
    private int source;
    private AttachmentPagerAdapter pagerAdapter;
    private AttachmentThumbnailAdapter thumbnailAdapter;
    private ViewPager pager;
    private RecyclerView recyclerView;
    /**
     * Destination of the crop in progress. It is kept in saved state because onActivityResult
     * reads it when the crop returns, which may be after the activity was recreated.
     */
    private Uri outputUri;
    /**
     * Shown while a thumbnail is dragged; the long-click handler stores the dragged thumbnail view
     * in its tag so the drop handler can read that thumbnail's position.
     */
    private View dropZone;
    private String companyName;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attrachment_viewer_pager);

        // state restoration
        if (savedInstanceState != null) {
            // Restoring the list here makes the later null check skip rebuilding from the intent,
            // so captions, crops and removals made before recreation are kept.
            outputUri = savedInstanceState.getParcelable("c_uri");
            attachments = (ArrayList<Comment>) Parcels.unwrap(savedInstanceState.getParcelable("c_list"));
        }
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        companyName = getIntent().getStringExtra("arg_company_name");
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);
        toolbar.setSubtitle(companyName);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });

        // attach view pager from layout resource
        pager = (ViewPager) findViewById(R.id.pager);

        // view for delete operation - attachdrop
        dropZone = findViewById(R.id.dropzone);

        // attach action button
        findViewById(R.id.cancel_btn).setOnClickListener(actionClickListener);
        findViewById(R.id.done_btn).setOnClickListener(actionClickListener);

        // the source from which we have to launch the builder
        source = getIntent().getIntExtra("arg_source", 200);

        // Only on first creation; "arg_uri_list" is expected in the intent then, since its size is
        // read without a null check.
        if (attachments == null) {
            // client would have added some attachment, we add the attachments
            // to the list
            ArrayList<Uri> parcel = getIntent().getParcelableArrayListExtra("arg_uri_list");
            // Capacity hint only; addAttachments enforces the limit of 10.
            int local_spl_size = parcel.size();
            attachments = new ArrayList<>(local_spl_size);
            addAttachments(parcel);
        }

        //setup pager data adapter
        pagerAdapter = new AttachmentPagerAdapter(this, attachments);
        pager.setAdapter(pagerAdapter);

        //setup drag and drop for the drop zone
        dropZone.setOnDragListener(dropListener);

        // adding thumbnails
        thumbnailAdapter = new AttachmentThumbnailAdapter(
                this,
                source,
                attachments,
                thumbLongClickListener,
                thumbClickListener);
        recyclerView = (RecyclerView) findViewById(R.id.attachment_strip);
        // Five thumbnails per row.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 5, GridLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(thumbnailAdapter);

        //register pager onpagechange listener
        pager.addOnPageChangeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        trackScreen("AttachmentBuilder");
    }

    @Override
    public void onSaveInstanceState(Bundle outstate) {
        super.onSaveInstanceState(outstate);
        outstate.putParcelable("c_uri", outputUri);
        outstate.putParcelable("c_list", Parcels.wrap(attachments));
    }

    /**
     * Appends one Comment per URI, with an empty caption and a single Attachment holding the URI
     * string. It stops with a toast once the list holds 10, so with 8 present and 5 picked, 2 are
     * added and the third triggers the toast. Callers refresh the adapters themselves.
     */
    private void addAttachments(ArrayList<Uri> parcel) {
        for (int i = 0; i < parcel.size(); ++i) {
            if (attachments.size() >= 10) {
                Toast.makeText(getBaseContext(),
                        "Only 10 attachments can be send at a time.",
                        Toast.LENGTH_SHORT).show();
                break;
            }

            Uri item = parcel.get(i);
            Comment comment = new Comment();
            // Empty rather than null, because the pager calls comment.comment.length() to place
            // the cursor.
            comment.comment = "";

            Comment.Attachment attachment = new Comment.Attachment();
            comment.attachmentList.add(attachment);

            attachment.localUrl = item.toString();
            if (attachment.localUrl != null){
                attachments.add(comment);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_attachment_view, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The remove item deletes the page on screen; any other menu item starts a square crop of
        // the current image.
        if (item.getItemId() == R.id.remove_item) {
            removeAttachment(pager.getCurrentItem());
        } else {
            int position = pager.getCurrentItem();
            Comment attachment = attachments.get(position);
            File picsDir = StorageUtils.getPicturesDir(this, true);
            String fileLoc = attachment.attachmentList.get(0).localUrl;
            // content: and file: strings are resolved to a filesystem path so a file name can be
            // taken. Plain paths, such as those stored after an earlier crop, are used as they
            // are.
            if(fileLoc.startsWith("content:") || fileLoc.startsWith("file:")  ) {
                fileLoc = StorageUtils.getPath(this,Uri.parse(fileLoc));
            }
            String fileName  = new File(fileLoc).getName();

            // The crop writes a file of the same name into the pictures directory; outputUri
            // remembers it so the crop result can repoint the attachment.
            outputUri = Uri.fromFile(new File(picsDir, fileName));
            // Strings starting with "content" are parsed as URIs; anything else is treated as a
            // file path.
            Uri sourceUri = fileLoc.startsWith("content")? Uri.parse(fileLoc)  : Uri.fromFile(new File(fileLoc));
            // The result arrives in onActivityResult with Crop.REQUEST_CROP.
            Crop.of(sourceUri, outputUri).asSquare().start(this);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Removes the item at position from the shared list and refreshes both adapters. Emptying the
     * list finishes the activity as cancelled, so the caller is never handed an empty set. The
     * position must be within the list.
     */
    protected void removeAttachment(int position) {
        attachments.remove(position);
        thumbnailAdapter.notifyDataSetChanged();
        pagerAdapter.notifyDataSetChanged();
        if(attachments.size() == 0){
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        pager.removeOnPageChangeListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 1: attachments picked, 6709: image cropped
        if (requestCode == 1 && resultCode == RESULT_OK) {
            ArrayList<Uri> parcel = new ArrayList<>();

            // With EXTRA_ALLOW_MULTIPLE, picks arrive in ClipData and getData() is null; a single
            // pick arrives through getData().
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && data.getData() == null) {
                ClipData clipData = data.getClipData();
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    parcel.add(clipData.getItemAt(i).getUri());
                }
            }
            else {
                parcel.add(data.getData());
            }

            addAttachments(parcel);
            // Because getItemPosition returns POSITION_NONE, this rebuilds every page, including
            // the new ones.
            pagerAdapter.notifyDataSetChanged();

            //refresh list
            thumbnailAdapter.notifyDataSetChanged();
        } else if (requestCode == Crop.REQUEST_CROP && resultCode == RESULT_OK) {
            // Points the visible attachment at the cropped file. It stores a plain path, not a URI
            // string, which the crop menu branch later accepts as is.
            final int currentItem = pager.getCurrentItem();
            attachments.get(currentItem).attachmentList.get(0).localUrl = outputUri.getPath();
            ((PagerAdapter) pager.getAdapter()).notifyDataSetChanged();
            thumbnailAdapter.setSelectedPosition(currentItem);
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {
        //not used
    }

    @Override
    public void onPageSelected(int i) {
        // Keeps the thumbnail highlight in step when the user swipes pages.
        thumbnailAdapter.setSelectedPosition(i);
    }

    @Override
    public void onPageScrollStateChanged(int i) {
        //not used
    }

    /**
     * Writes every caption edit straight into the Comment it was built for. Captions live in the
     * shared list and are returned on Done with no separate save step.
     */
    static class CommentTextWatcher implements TextWatcher {
        private Comment comment;

        public CommentTextWatcher(Comment comment) {
            this.comment = comment;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            //not used
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            //not used
        }

        @Override
        public void afterTextChanged(Editable editable) {
            comment.comment = editable.toString();
        }
    }

    /**
     * One page per Comment, showing its image and an editable caption. getCount reads the shared
     * list directly, so the page count follows list changes after a notify.
     */
    public static class AttachmentPagerAdapter extends PagerAdapter {

        //Private vars
        private LayoutInflater inflater;
        private Context context;
        private ArrayList<Comment> comments;

        public AttachmentPagerAdapter(Context context, ArrayList<Comment> commentListParcel) {
            inflater = LayoutInflater.from(context);
            this.context = context;
            this.comments = commentListParcel;
        }

        @Override
        public int getCount() {
            return comments.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Each page is keyed by the root view that instantiateItem returns.
            return view == o;
        }

        /**
         * @return paged item view
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final View itemView = inflater.inflate(R.layout.attachment_viewpager_item, container, false);
            final ImageView imageView = (ImageView) itemView.findViewById(R.id.attachment);
            final EditText textView = (EditText) itemView.findViewById(R.id.message);
            Comment comment = comments.get(position);
            Glide.with(context)
                    .load(comment.attachmentList.get(0).localUrl)
                    .into(imageView);
            textView.setText(comment.comment);
            // Places the cursor at the end of the existing caption.
            textView.setSelection(comment.comment.length());
            CommentTextWatcher textWatcher = new CommentTextWatcher(comment);

            // keep the watcher so destroyItem can remove it
            textView.setTag(textWatcher);
            textView.addTextChangedListener(textWatcher);

            container.addView(itemView);
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Casts assume the root of attachment_viewpager_item is a RelativeLayout.
            final EditText textView = (EditText) ((RelativeLayout) object).findViewById(R.id.message);
            textView.removeTextChangedListener((TextWatcher) textView.getTag());
            container.removeView((RelativeLayout) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Makes every notifyDataSetChanged destroy and recreate all pages, so removals,
            // additions and crops show at the right positions; the cost is reloading every image.
            return PagerAdapter.POSITION_NONE;
        }
    }

    /**
     * Grid of thumbnails plus an optional trailing add tile. Each ImageView carries its position
     * under R.id.TAG, and the add tile carries -1; the activity's click, long-click and drop
     * handlers branch on that tag.
     */
    public static class AttachmentThumbnailAdapter extends RecyclerView.Adapter<AttachmentThumbnailAdapter.ThumbnailViewHolder> {

        private static int TYPE_ITEM = 1;
        private static int TYPE_ADD = 2;

        private List<Comment> comments;
        private View.OnLongClickListener longClickListener;
        private View.OnClickListener clickListener;
        private int source;
        private LayoutInflater inflater;
        private int selectedPosition = 0;

        public AttachmentThumbnailAdapter(Context context, int source, List<Comment> commentList, View.OnLongClickListener longClickListener, View.OnClickListener clickListener) {
            this.comments = commentList;
            this.longClickListener = longClickListener;
            this.clickListener = clickListener;
            this.source = source;
            inflater = LayoutInflater.from(context);
        }

        /**
         * @param context
         * @return thumbnail view holder
         */
        private ThumbnailViewHolder createThumbnailHolder(Context context) {
            View rootView = inflater.inflate(R.layout.attachment_item, null);
            ThumbnailViewHolder attchItm = new ThumbnailViewHolder(rootView);
            ImageView imageView = (ImageView)rootView.findViewById(R.id.image);
            // One dp of padding lets the attachment_bg drawable show around the image as a border.
            int _m = UtilFunctions.dpToPx(context, 1.0F);
            rootView.findViewById(R.id.image).setPadding(_m, _m, _m, _m);
            imageView.setBackgroundResource(R.drawable.attachment_bg);
            imageView.setOnClickListener(clickListener);
            ((ImageView)rootView.findViewById(R.id.image)).setOnLongClickListener(longClickListener);
            return attchItm;
        }


        /**
         * @param parent
         * @return holder for the add attachment button
         */
        private ThumbnailViewHolder createAddHolder(ViewGroup parent) {
            View rootView = inflater.inflate(R.layout.attachment_item, null);
            ThumbnailViewHolder severalViewHolder = new ThumbnailViewHolder(rootView);
            ((ImageView) rootView.findViewById(R.id.image)).setScaleType(ImageView.ScaleType.CENTER);
            rootView.findViewById(R.id.image).setOnClickListener(clickListener);
            ((ImageView) rootView.findViewById(R.id.image)).setImageResource(R.drawable.ic_add_attachment);
            // -1 marks the add tile for thumbClickListener.
            rootView.findViewById(R.id.image).setTag(R.id.TAG,-1);
            ((ImageView) rootView.findViewById(R.id.image)).setBackgroundColor(parent.getContext().getResources().getColor(R.color.color_primary));
            return severalViewHolder;
        }

        /**
         * @param parent
         * @param viewType
         * @return a thumbnail holder or the add button holder, depending on the view type.
         */
        @Override
        public ThumbnailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_ITEM)
                return createThumbnailHolder(parent.getContext());
            else
                return createAddHolder(parent);
        }

        @Override
        public void onBindViewHolder(ThumbnailViewHolder viewHolder, int i) {
            if (getItemViewType(i) == TYPE_ITEM) {
                // The tag is reset on every bind because holders are recycled across positions.
                viewHolder.thumbnail.setTag(R.id.TAG, i);
                if(selectedPosition == i){
                    viewHolder.thumbnail.setSelected(true);
                }
                else{
                    viewHolder.thumbnail.setSelected(false);
                }

                Glide.with(viewHolder.thumbnail.getContext())
                        .load(comments.get(i).attachmentList.get(0).localUrl)
                        .centerCrop()
                        .into(viewHolder.thumbnail);
            }
        }

        /**
         * @param position
         * @return the view type depending on the position
         */
        @Override
        public int getItemViewType(int position) {
            // A position past the last comment is the add tile only when source is 200.
            return (position >= comments.size() && (source == 200)) ? TYPE_ADD : TYPE_ITEM;
        }

        /**
         * Adds a slot for the add button unless the source is 100 or the limit of 10 is reached.
         *
         * @return item count
         */
        @Override
        public int getItemCount() {
            int size = comments.size();
            // For example, with source 200 and 3 comments this gives 4 items, the last being the
            // add tile; with 10 comments it gives 10 and no tile.
            return (source != 100 && size != 10) ? (size + 1) : size;
        }

        /**
         * Moves the selection highlight to the given position.
         *
         * @param position
         */
        public void setSelectedPosition(int position) {
            // Notifies the old position, then the new one, so both rebind and the highlight moves.
            notifyItemChanged(selectedPosition);
            selectedPosition = position;
            notifyItemChanged(selectedPosition);
        }

        public static class ThumbnailViewHolder extends RecyclerView.ViewHolder {
            private View rootView;
            private ImageView thumbnail;

            public ThumbnailViewHolder(View view) {
                super(view);
                rootView = view;
                thumbnail = (ImageView) view.findViewById(R.id.image);
            }

        }
    }

    /**
     * A tag of -1 opens a chooser for any local content, with multiple selection where supported,
     * under request code 1. Any other tag jumps the pager to that page.
     */
    private View.OnClickListener thumbClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (int) v.getTag(R.id.TAG);
            if (position == -1) {
                Intent intent = new Intent();
                intent.setType("*/*");
                intent.putExtra(Intent.EXTRA_LOCAL_ONLY,true);
                intent.setAction(Intent.ACTION_GET_CONTENT);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                }
                Intent openIntent = Intent.createChooser(intent, "Select Source");
                startActivityForResult(openIntent, 1);
            } else {
                pager.setCurrentItem(position);
                // Also set here because tapping the page already shown fires no page change.
                thumbnailAdapter.setSelectedPosition(position);
            }
        }
    };

    /**
     * Starts a drag of the thumbnail and shows the drop zone. The ClipData carries the position as
     * text, but the drop handler reads it from the view stored in the drop zone's tag. Returning
     * true consumes the long press.
     */
    private View.OnLongClickListener thumbLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            ClipData.Item item;
            item = new ClipData.Item(v.getTag(R.id.TAG).toString());

            String[] mimeTypes = {ClipDescription.MIMETYPE_TEXT_PLAIN};
            ClipData data = new ClipData(v.getTag(R.id.TAG).toString(), mimeTypes, item);
            View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(v);
            dropZone.setVisibility(View.VISIBLE);
            dropZone.setTag(v);
            v.startDrag(data, shadowBuilder, null, 0);
            return true;
        }
    };

    /**
     * Returns true for every event so the drop zone keeps getting events through ACTION_DROP. A
     * drop removes the dragged thumbnail's position, and the end of any drag hides the zone again.
     */
    private View.OnDragListener dropListener = new View.OnDragListener() {
        @Override
        public boolean onDrag(View v, DragEvent event) {

            switch (event.getAction()) {

                case DragEvent.ACTION_DROP:
                    LogUtils.debug("AttachmentBuilder", "ACTION_DROP event " + v);
                    View toBeRemovedView = (View) dropZone.getTag();
                    int pos = (int) toBeRemovedView.getTag(R.id.TAG);
                    removeAttachment(pos);
                    break;

                case DragEvent.ACTION_DRAG_STARTED:
                    dropZone.setVisibility(View.VISIBLE);
                    break;

                case DragEvent.ACTION_DRAG_ENDED:
                    LogUtils.debug("AttachmentBuilder", "Action is DragEvent.ACTION_DRAG_ENDED");
                    dropZone.setVisibility(View.INVISIBLE);
                    break;
            }
            return true;
        }
    };

    /**
     * The cancel button returns RESULT_CANCELED; any other view takes the done path.
     */
    private View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.cancel_btn){
                setResult((Activity.RESULT_CANCELED));
                finish();
            }
            else{
                Intent intent = new Intent();
                // The same list the user edited, with current captions and crop paths.
                intent.putExtra("data",Parcels.wrap(attachments));
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    };
}
