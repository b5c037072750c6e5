package com.company.browser.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.company.browser.bean.PageitemBean;
import com.company.browser.listener.ImageClickListener;
import com.company.browser.view.CircleCropTransform;

import java.util.List;

import mobilebrowser.explore.webs.R;

/**This class is used for the page list.*/
public class PageListRecyclerViewAdapter extends RecyclerView.Adapter {
    /**context.*/
    private Context context = null;
    /**the page List.*/
    private List<PageitemBean> pageItems = null;
    /**listener notified when a page item has been clicked.*/
    ImageClickListener listener;

    /**
     * constructor.
     *
     * @param context   Context.
     * @param pageItems List of pages.
     * @param listener  Listener of the view click.
     */
    public PageListRecyclerViewAdapter(Context context, List<PageitemBean> pageItems, ImageClickListener listener) {
        this.context = context;
        this.pageItems = pageItems;
        this.listener = listener;
    }

    /**
     * Load the site icon image.
     *
     * @param url      the icon url.
     * @param holder  the PageViewHolder containing the icon.
     * @param position the icon position.
     */
    private void loadImage(String url, final PageViewHolder holder, final int position) {
        // isNull items load into pageImage with drawable id 0; the rest load into iconView with
        // R.drawable.pages_icon.
        if (pageItems.get(position).isNull() == true) {
            Glide.with(context)
                    .load(url)
                    .transform(new CircleCropTransform(context))
                    .placeholder(0)
                    .error(0)
                    .into(new ImageViewTarget<GlideDrawable>(holder.pageImage) {
                        @Override
                        protected void setResource(GlideDrawable resource) {
                            holder.pageImage.setImageDrawable(resource);
                        }

                        // The plain tag holds the item id; the request is kept under the
                        // R.id.imageLoader_uri key, and getRequest() reads it back from that same key.
                        @Override
                        public void setRequest(Request request) {
                            holder.pageImage.setTag("" + pageItems.get(position).getId());
                            holder.pageImage.setTag(R.id.imageLoader_uri, request);
                        }

                        @Override
                        public Request getRequest() {
                            return (Request) holder.pageImage.getTag(R.id.imageLoader_uri);
                        }
                    });
        } else {
            Glide.with(context)
                    .load(url)
                    .transform(new CircleCropTransform(context))
                    .placeholder(R.drawable.pages_icon)
                    .error(R.drawable.pages_icon)
                    .into(new ImageViewTarget<GlideDrawable>(holder.iconView) {
                        @Override
                        protected void setResource(GlideDrawable resource) {
                            holder.iconView.setImageDrawable(resource);
                        }

                        @Override
                        public void setRequest(Request request) {
                            holder.pageImage.setTag("" + pageItems.get(position).getId());
                            holder.pageImage.setTag(R.id.imageLoader_uri, request);
                        }

                        @Override
                        public Request getRequest() {
                            return (Request) holder.pageImage.getTag(R.id.imageLoader_uri);
                        }
                    });
        }
    }

    /**
     * Load icon for every PageitemBean object.
     * @param holder the PageViewHolder containing the icon.
     * @param position the position in the page list.
     */
    private void loadIcon(PageViewHolder holder, int position) {
        // The item's own icon url is preferred; otherwise the host value with "/favicon.ico"
        // appended is used. With both empty nothing is loaded and the image keeps what
        // bindViewHolder set.
        if (!TextUtils.isEmpty(pageItems.get(position).getUrlIcon())) {
            loadImage(pageItems.get(position).getUrlIcon(), holder, position);
        } else if (!TextUtils.isEmpty(pageItems.get(position).getHostUrlIcon())) {
            loadImage(pageItems.get(position).getHostUrlIcon() + "/favicon.ico", holder, position);
        }
    }

    /**
     * Inflate a page item and wrap it in a holder.
     */
    public PageViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pagelist_item, parent, false);
        return new PageViewHolder(view);
    }

    /**
     * position is captured at bind time and the click handlers read pageItems at that index when
     * clicked, so the list must not change without a rebind.
     */
    public void bindViewHolder( final PageViewHolder holder, final int position) {
        // For isNull items loadIcon draws into pageImage, so a loaded icon replaces this bitmap.
        holder.pageImage.setImageBitmap(pageItems.get(position).getPageView());
        // isNull items get no title and no delete image, and always load an icon; other items show
        // the delete image and load an icon only when getPos() is not 0.
        if (pageItems.get(position).isNull()) {
            holder.titleView.setText("");
            holder.deleteButton.setImageResource(0);
            loadIcon(holder, position);
        } else {
            holder.iconView.setImageResource(R.drawable.pages_icon);
            holder.deleteButton.setImageResource(R.drawable.pages_delete2);
            if (pageItems.get(position).getPos() != 0)
                loadIcon(holder, position);
        }

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks on isNull items are ignored.
                if (!pageItems.get(position).isNull()) {
                    listener.onViewClick(holder.itemLayout, position, pageItems.get(position).getId());
                }
            }
        });
        // Holders are recycled, so the title must be set here for every non-null item; null items
        // were cleared above.
        if (pageItems.get(position).isNull() == false) {
            holder.titleView.setText(pageItems.get(position).getTitle());
        }
        holder.pageImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!pageItems.get(position).isNull()) {
                    listener.onImageClick(holder.pageImage, position, pageItems.get(position).getId(), pageItems.get(position).getTitle(), pageItems.get(position).getUrl());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return pageItems.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates PageViewHolder.
        bindViewHolder((PageViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    class PageViewHolder extends RecyclerView.ViewHolder {
        /**
         * the root layout.
         */
        RelativeLayout itemLayout;
        /**
         * site page image.
         */
        ImageView pageImage;
        /**
         * delete button.
         */
        ImageView deleteButton;
        /**
         * site title.
         */
        TextView titleView;
        /**
         * site icon.
         */
        ImageView iconView;

        /**
         * The constructor of PageViewHolder.
         * @param view The root view of the page item.
         */
        public PageViewHolder(View view) {
            super(view);
            itemLayout = (RelativeLayout) view.findViewById(R.id.pageItem_layout);
            pageImage = (ImageView) view.findViewById(R.id.page_item);
            deleteButton = (ImageView) view.findViewById(R.id.pageDelete_img);
            titleView = (TextView) view.findViewById(R.id.pageTitle_tv);
            iconView = (ImageView) view.findViewById(R.id.pageIcon_img);
        }
    }


}
