/*
 * Shows a paged picker dialog. The list of pages arrives through Parceler-wrapped arguments, and
 * PageAdapter builds one RecyclerView per page, laid out as a grid when type is 1 and as a
 * single-column list otherwise. ItemAdapter tags each row with its Page.Item and sends every click
 * to the dialog's onClick. That same handler also serves the arrows and the close button. Choosing
 * an enabled item reports its value, together with requestCode, to the host's ItemSelectListener
 * and dismisses the dialog. The page title and arrow states follow the pager through
 * onPageSelected and updateArrows.
 */
package com.dallezo.traveller.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.dallezo.traveller.R;
import com.dallezo.traveller.model.Page;

import java.util.ArrayList;
import java.util.List;

import android.databinding.DataBindingUtil;
import unnamed.GridDialogBinding;
import org.parceler.Parcels;

public class GridDialog extends BaseDialogFragment
        implements ViewPager.OnPageChangeListener, View.OnClickListener {
    /**
     * Must hold at least one page, since onCreateView reads pages.get(0) directly.
     */
    private ArrayList<Page> pages;
    /**
     * A value of 1 gives a grid of columnCount columns, and any other value gives a vertical list.
     * It defaults to 1 when the argument is absent.
     */
    private int type;
    private int requestCode;
    private String title;
    private GridDialogBinding binding;
    /**
     * Set only when the host context implements ItemSelectListener. Without it, item taps do
     * nothing, while the arrows and close button still work.
     */
    private ItemSelectListener listener;
    /**
     * Used as the GridLayoutManager span when type is 1, so it must be at least 1 there. A missing
     * argument reads as 0.
     */
    private int columnCount;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ItemSelectListener) {
            listener = (ItemSelectListener) context;
        }
    }

    public static GridDialog newInstance(ArrayList<Page> pages, String title, int type,
                                         int columnCount, int requestCode) {
        Bundle args = new Bundle();
        args.putParcelable("arg_list", Parcels.wrap(pages));
        args.putInt("ARG_TYPE", type);
        args.putInt("ARG_REQUEST_CODE", requestCode);
        args.putString("ARG_TITLE", title);
        args.putInt("ARG_COLUMN", columnCount);
        GridDialog fragment = new GridDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list is unwrapped from the Parcels wrapper that newInstance stored under "arg_list".
        pages = (ArrayList<Page>) Parcels.unwrap(getArguments().getParcelable("arg_list"));
        type = getArguments().getInt("ARG_TYPE", 1);
        requestCode = getArguments().getInt("ARG_REQUEST_CODE");
        title = getArguments().getString("ARG_TITLE");
        columnCount = getArguments().getInt("ARG_COLUMN");
        setStyle(STYLE_NORMAL, R.style.CustomDialog);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title bar is removed before any content is inflated, since a window feature must be
        // requested before content is added.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        binding = (GridDialogBinding) DataBindingUtil.inflate(inflater,
                R.layout.grid_dialog, container, false);

        // The dialog itself is the click listener for every row, so item taps reach onClick
        // alongside the arrow and close clicks.
        binding.viewPager.setAdapter(new PageAdapter(pages, this));
        binding.viewPager.addOnPageChangeListener(this);
        binding.dialogTitle.setText(title);
        binding.pageTitle.setText(pages.get(0).title);
        binding.rightNavArrowImage.setOnClickListener(this);
        binding.leftNavArrowImage.setOnClickListener(this);
        binding.closeBtn.setOnClickListener(this);
        // The navigation bar is hidden only for a single untitled page. For example, one page
        // titled "A" keeps the bar visible, with both arrows disabled.
        binding.navigationLayout.setVisibility(pages.size() == 1 &&
                TextUtils.isEmpty(pages.get(0).title) ? View.GONE : View.VISIBLE);
        // Sets the arrows for the first page directly, since onPageSelected is not relied on for
        // the initial position.
        updateArrows(0);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        binding.pageTitle.setText(pages.get(position).title);
        updateArrows(position);
    }

    private void updateArrows(int position) {
        // length is the last valid index. With 3 pages, position 0 disables the left arrow and
        // position 2 disables the right; with 1 page both are disabled.
        int length = pages.size() - 1;
        binding.leftNavArrowImage.setEnabled(position != 0);
        binding.rightNavArrowImage.setEnabled(position != length);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.rightNavArrowImage) {
            // The arrows only move the pager. The title and arrow updates then arrive through
            // onPageSelected.
            binding.viewPager.setCurrentItem(binding.viewPager.getCurrentItem() + 1);
        } else if (view.getId() == R.id.leftNavArrowImage) {
            binding.viewPager.setCurrentItem(binding.viewPager.getCurrentItem() - 1);
        } else if (view.getId() == R.id.close_btn) {
            dismiss();
        } else if (listener != null) {
            Page.Item item = (Page.Item) view.getTag();
            if (item.enabled) {
                listener.onItemSelected(requestCode, item.value);
                dismiss();
            }
        }
    }

    /**
     * Holds the name TextView of one picker row, looked up once when the row view is created.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.pickerName);
        }
    }

    /**
     * Binds one page's items to rows. The click listener is attached once per created view, while
     * the item tag is refreshed on every bind.
     */
    public static class ItemAdapter extends RecyclerView.Adapter<ItemViewHolder> {
        private final ArrayList<Page.Item> items;
        private final View.OnClickListener clickListener;

        public ItemAdapter(ArrayList<Page.Item> items, View.OnClickListener clickListener) {
            this.items = items;
            this.clickListener = clickListener;
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_buffet_pagable_grid_items, parent, false);
            itemView.setOnClickListener(clickListener);
            ItemViewHolder viewHolder = new ItemViewHolder(itemView);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            Page.Item item = items.get(position);
            holder.titleView.setText(item.displayName);
            holder.titleView.setEnabled(item.enabled);
            // Rewritten on each bind because holders are recycled, so a click always reports the
            // item currently shown in that row.
            holder.itemView.setTag(item);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * A non-static inner class, so it can read the dialog's type, columnCount and page list while
     * building each page.
     */
    public class PageAdapter extends PagerAdapter {

        private List<Page> pages;
        private View.OnClickListener clickListener;

        PageAdapter(List<Page> pages, View.OnClickListener clickListener) {
            this.pages = pages;
            this.clickListener = clickListener;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the page view itself, so identity comparison is enough to
            // match a view with its page.
            return view == o;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page is a fresh RecyclerView built in code with no layout file, and its layout
            // manager is chosen by type.
            RecyclerView recyclerView = new RecyclerView(getContext());
            recyclerView.setVerticalScrollBarEnabled(false);
            if (type == 1) {
                recyclerView.setLayoutManager(new GridLayoutManager(getContext(),
                        columnCount, GridLayoutManager.VERTICAL, false));
            } else {
                recyclerView.setLayoutManager(new LinearLayoutManager(getContext(),
                        GridLayoutManager.VERTICAL, false));
            }
            // The rows come from the dialog's page at this position, and each row is given the
            // dialog's click listener.
            recyclerView.setAdapter(new ItemAdapter(GridDialog.this.pages.get(position).items, clickListener));
            container.addView(recyclerView);
            return recyclerView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page's RecyclerView when the pager drops that page.
            container.removeView((View) object);
        }
    }

    /**
     * Implemented by the host context to receive the chosen item's value along with the
     * requestCode the dialog was created with.
     */
    public interface ItemSelectListener {
        void onItemSelected(int requestCode, String selected);
    }
}
