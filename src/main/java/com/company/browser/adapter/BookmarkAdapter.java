package com.company.browser.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.company.browser.bean.BookHistoryBean;
import com.company.browser.listener.ItemActionListener;
import com.company.browser.utils.ThemeHelper;

import java.util.Arrays;
import java.util.List;

import mobilebrowser.explore.webs.R;

/**This class is used to show items in bookmarks and history.*/
public class BookmarkAdapter extends BaseAdapter {
    /**context.*/
    private Context context = null;
    /**data list of bookmarks.*/
    private List<BookHistoryBean> bookmarks = null;
    /**Mode that all the item can be checked or unchecked.*/
    private boolean selectMode = false;
    /**the theme icon set.*/
    private int iconSet = 0;

    /**
     * The default theme icon set.
     */
    static List<Integer> defaultIcons = Arrays.asList(
            R.drawable.google,
            R.drawable.amazon,
            R.drawable.bbc,
            R.drawable.ebay,
            R.drawable.facebook,
            R.drawable.twitter,
            R.drawable.wikipedia,
            R.drawable.yahoo);
    /**
     * The alternative theme icon set.
     */
    static List<Integer> alternateIcons = Arrays.asList(
            R.drawable.icon_baiu,
            R.drawable.icon_jd,
            R.drawable.icon_sohu,
            R.drawable.icon_taobao,
            R.drawable.icon_ctrip,
            R.drawable.icon_sina,
            R.drawable.icon_51ydk,
            R.drawable.icon_58);
    /**the listener of the action the be performed on the item.*/
    ItemActionListener listener;
    /**LayoutInflater.*/
    private LayoutInflater inflater;

    /**
     * The constructor of BookmarkAdapter.
     * @param context Context.
     * @param bookmarks the input data.
     * @param listener The item action listener.
     */
    public BookmarkAdapter(Context context, List<BookHistoryBean> bookmarks, ItemActionListener listener) {
        this.context = context;
        this.bookmarks = bookmarks;
        this.listener = listener;
        this.inflater = LayoutInflater.from(context);
        // Read once here, so a later theme change is seen only by a new adapter.
        this.iconSet = ThemeHelper.getTheme(context);

    }

    /**
     * Load the site icon for the icon view in the holder.
     *
     * @param holder the BookmarkAdapter.BookmarkViewHolder containing the icon.
     * @param pos    Positon in data list.
     */
    private void loadIcon(final BookmarkViewHolder holder, final int pos) {
        // Same source order as the page list: the own icon url, then the host value with
        // "/favicon.ico". If both are empty the reused view is cleared to the placeholder.
        if (!TextUtils.isEmpty(bookmarks.get(pos).getUrlIcon())) {
            Glide.with(context)
                    .load(bookmarks.get(pos).getUrlIcon())
                    .placeholder(R.drawable.web_icon)
                    .into(holder.urlIcon);
        } else if (!TextUtils.isEmpty(bookmarks.get(pos).getHostUrlIcon())) {
            Glide.with(context)
                    .load(bookmarks.get(pos).getHostUrlIcon() + "/favicon.ico")
                    .placeholder(R.drawable.web_icon)
                    .into(holder.urlIcon);
        } else {
            Glide.clear(holder.urlIcon);
            holder.urlIcon.setImageResource(R.drawable.web_icon);
        }
    }

    /**
     * Set preset icon for the first 8 item.
     * @param holder the BookmarkAdapter.BookmarkViewHolder containing the icon.
     * @param pos Position in data list.
     */
    private void setPresetIcon(final BookmarkViewHolder holder, int pos) {
        // Both icon lists hold 8 entries, indexed by positions 0 to 7; this check must match their
        // size. Any iconSet other than 0 or 1 leaves the icon as it was.
        if (pos <= 7) {
            if (iconSet == 0) {
                holder.urlIcon.setImageResource(defaultIcons.get(pos));
            } else if (iconSet == 1) {
                holder.urlIcon.setImageResource(alternateIcons.get(pos));
            }
        }
    }

    /**
     * Switch select mode on or off and refresh the list.
     *
     * @param selectMode whether select mode is on.
     */
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return bookmarks.size();
    }

    @Override
    public Object getItem(int pos) {
        return bookmarks.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        // Ids are positions, so they are not stable when the list changes.
        return pos;
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {
        BookmarkViewHolder holder = null;
        if (convertView == null) {
            // Inflated without a parent, so layout params from the item's root are not applied.
            convertView = inflater.inflate(R.layout.bookmarks_fragment_item, null);
            holder = new BookmarkViewHolder();
            holder.urlView = (TextView) convertView.findViewById(R.id.bookMarks_url_tv);
            holder.selectLayout = (LinearLayout) convertView.findViewById(R.id.select_Layout);
            holder.selectIcon = (ImageView) convertView.findViewById(R.id.select_img);
            holder.urlIcon = (ImageView) convertView.findViewById(R.id.url_img);
            holder.layout = (LinearLayout) convertView.findViewById(R.id.bookMarks_layout);
            holder.addToHomeLayout = (LinearLayout) convertView.findViewById(R.id.addToHome);
            holder.addToHomeIcon = (ImageView) convertView.findViewById(R.id.addToHome_img);
            convertView.setTag(holder);
        } else {
            holder = (BookmarkViewHolder) convertView.getTag();
        }

        holder.urlView.setText(bookmarks.get(pos).getUrl());
        // In select mode the add-to-home icon is hidden; out of it the icon shows unless the item
        // is already home.
        if (selectMode) {
            holder.addToHomeIcon.setVisibility(View.GONE);
            holder.selectLayout.setVisibility(View.VISIBLE);
        } else {
            holder.addToHomeLayout.setVisibility(View.VISIBLE);
            holder.selectLayout.setVisibility(View.GONE);
        }
        if (bookmarks.get(pos).isHome()) {
            holder.addToHomeIcon.setVisibility(View.GONE);
        } else if (!selectMode) {
            holder.addToHomeIcon.setVisibility(View.VISIBLE);
        }

        // The first 8 rows always show the unselected image, matching the click handler, which
        // toggles selection only for pos > 7.
        if (bookmarks.get(pos).isSelect()) {
            if (pos <= 7)
                holder.selectIcon.setBackgroundResource(R.drawable.bookmarks_unselect);
            else
                holder.selectIcon.setBackgroundResource(R.drawable.bookmarks_select);
        } else
            holder.selectIcon.setBackgroundResource(R.drawable.bookmarks_unselect);

        // Rows 0 to 7 use the preset icons; later rows load from the web.
        if (pos > 7) {
            loadIcon(holder, pos);
        } else
            setPresetIcon(holder, pos);

        holder.selectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pos > 7) {
                    if (bookmarks.get(pos).isSelect()) {
                        bookmarks.get(pos).setSelect(false);
                    } else {
                        bookmarks.get(pos).setSelect(true);
                    }
                    notifyDataSetChanged();
                }
                // The listener hears every select tap, including rows 0 to 7 whose state does not
                // change.
                listener.onItemClick(pos);
            }
        });

        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectMode == false)
                    listener.onItemClickDetail(pos, bookmarks.get(pos).getUrl(), bookmarks.get(pos).getTitle());
            }
        });

        holder.addToHomeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only out of select mode and for rows not already on the home page.
                if (selectMode == false && !bookmarks.get(pos).isHome()) {
                    listener.onAddToHomeClick(pos);
                }
            }
        });
        holder.layout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Sets the field directly rather than through setSelectMode; the notify below
                // refreshes the list.
                selectMode = true;
                listener.onItemLongClickDetail(pos, bookmarks.get(pos).getUrl(), bookmarks.get(pos).getTitle());
                notifyDataSetChanged();
                // Returning false leaves the event unconsumed, so the release still fires the
                // click listener; by then selectMode is true and the detail callback is skipped.
                return false;
            }
        });
        return convertView;
    }

    /**
     * The ViewHolder of bookmarkitem in bookmarks.
     */
    static class BookmarkViewHolder {
        /**The TextView to show url of bookmarkitem.*/
        TextView urlView;
        /**the site icon.*/
        private ImageView urlIcon;
        /**the select button for this bookmarkitem.*/
        private ImageView selectIcon;
        /**the LinearLayout that show the whole item and be clicked.*/
        LinearLayout layout;
        /**the layout for the addToHomeIcon.*/
        private LinearLayout addToHomeLayout;
        /**the add to homepage icon.*/
        private ImageView addToHomeIcon;
        /**the select layout.*/
        private LinearLayout selectLayout;
    }
}
