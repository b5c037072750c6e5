/*
 * Binds one page of home shortcuts to a grid and handles the taps on them. Each HomeBean carries
 * its position in the whole home list. That position picks a built-in icon for the first 8
 * shortcuts or a loaded one for the rest, and decides whether a shortcut may be deleted. Delete
 * mode is a flag on the shared HomeListBean: a long press turns it on, and while it is on, plain
 * taps do nothing and user shortcuts show a delete mark. Deleting writes the stored list at once
 * and leaves the grid update to the ResultListener.
 */
package com.company.browser.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.company.browser.bean.HomeBean;
import com.company.browser.bean.HomeListBean;
import com.company.browser.listener.ResultListener;
import com.company.browser.storage.BrowserDataStore;
import com.company.browser.utils.ThemeHelper;

import java.util.List;

import mobilebrowser.explore.webs.R;

/**This class is used to show one page of shortcuts in the home grid.*/
public class HomeGridAdapter extends BaseAdapter {
    /**context.*/
    private Context context = null;
    /**the whole home list, holding the delete mode flag.*/
    private HomeListBean homeList = null;
    /**the shortcuts of this page.*/
    private List<HomeBean> items = null;
    /**the theme icon set.*/
    private int iconSet = 0;

    /**the listener of the taps on the grid.*/
    ResultListener listener;
    /**LayoutInflater.*/
    private LayoutInflater inflater;

    /**
     * The constructor of HomeGridAdapter.
     * @param context Context.
     * @param homeList the whole home list.
     * @param items the shortcuts of this page.
     * @param listener the listener of the taps.
     */
    public HomeGridAdapter(Context context, HomeListBean homeList, List<HomeBean> items, ResultListener listener) {
        this.context = context;
        this.homeList = homeList;
        this.items = items;
        this.listener = listener;
        this.inflater = LayoutInflater.from(context);
        // Read once here, so a theme change shows only in adapters built afterwards.
        this.iconSet = ThemeHelper.getTheme(context);
    }

    /**
     * Hand the adapter the whole home list that replaced the one it was built with.
     * @param homeList the whole home list.
     */
    public void setHomeList(HomeListBean homeList) {
        // Needed because the delete-mode flag is read from this bean on every bind and click.
        this.homeList = homeList;
    }

    /**
     * Load a site icon into view: its own icon url, else the host's favicon, else web_icon.
     */
    static void loadIcon(Context context, ImageView view, String urlIcon, String hostUrlIcon) {
        // TextUtils.isEmpty is true for null as well as for an empty string, so both fall through
        // to the next source.
        if (!TextUtils.isEmpty(urlIcon)) {
            Glide.with(context)
                    .load(urlIcon)
                    .placeholder(R.drawable.web_icon)
                    .error(R.drawable.web_icon)
                    .into(view);
        } else if (!TextUtils.isEmpty(hostUrlIcon)) {
            Glide.with(context)
                    .load(hostUrlIcon + "/favicon.ico")
                    .placeholder(R.drawable.web_icon)
                    .error(R.drawable.web_icon)
                    .into(view);
        } else {
            // Clearing first cancels any Glide load started for this view in an earlier bind. That
            // load could otherwise finish later and replace web_icon.
            Glide.clear(view);
            view.setImageResource(R.drawable.web_icon);
        }
    }

    /**
     * Set the preset icon of one of the first 8 shortcuts.
     * @param holder the HomeViewHolder containing the icon.
     * @param listPos the position in the whole home list.
     */
    private void setPresetIcon(HomeViewHolder holder, int listPos) {
        // Both icon tables are indexed by listPos, so each needs an entry for every position from
        // 0 to 7.
        if (iconSet == 0) {
            holder.iconView.setImageResource(BookmarkAdapter.defaultIcons.get(listPos));
        } else if (iconSet == 1) {
            holder.iconView.setImageResource(BookmarkAdapter.alternateIcons.get(listPos));
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int pos) {
        return items.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {
        HomeViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.home_grid_item, null);
            holder = new HomeViewHolder();
            holder.iconView = (ImageView) convertView.findViewById(R.id.homeIcon_img);
            holder.titleView = (TextView) convertView.findViewById(R.id.homeTitle_tv);
            holder.deleteView = (ImageView) convertView.findViewById(R.id.homeDelete_img);
            convertView.setTag(holder);
        } else {
            holder = (HomeViewHolder) convertView.getTag();
        }

        final HomeBean bean = items.get(pos);
        // listPos is the position in the whole home list (page index * 10 + pos); the first 8
        // entries there are the built-in shortcuts.
        final int listPos = bean.getListPos();

        // The add tile shows no title and never gets a delete mark.
        if (bean.isAddPos()) {
            holder.iconView.setImageResource(R.drawable.add);
            holder.titleView.setText("");
            holder.deleteView.setVisibility(View.GONE);
        } else {
            holder.titleView.setText(bean.getTitle());
            // Built-ins (0 to 7) always use the theme's preset icons, whatever icon fields they
            // carry.
            if (listPos <= 7) {
                setPresetIcon(holder, listPos);
            } else {
                loadIcon(context, holder.iconView, bean.getUrlIcon(), bean.getHostUrlIcon());
            }
            // Built-ins never get a delete mark, even in delete mode.
            if (homeList.isGodelete() && listPos > 7) {
                holder.deleteView.setVisibility(View.VISIBLE);
            } else {
                holder.deleteView.setVisibility(View.GONE);
            }
        }

        // In delete mode a tap on a shortcut does nothing, while the add tile still calls
        // onAddClick; onItemClick always gets 0 as its first argument here.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bean.isAddPos()) {
                    listener.onAddClick();
                } else if (!homeList.isGodelete()) {
                    listener.onItemClick(0, bean.getTitle(), bean.getHomeUrl());
                }
            }
        });

        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The flag lives on the shared HomeListBean, so other pages built on it also show
                // delete mode when they next redraw; this call refreshes only this page. Nothing
                // in this adapter turns the flag off.
                homeList.setGodelete(true);
                notifyDataSetChanged();
                return true;
            }
        });

        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored "Home" list holds only the saved shortcuts, which follow the 8
                // built-ins in the whole list.
                HomeListBean stored = BrowserDataStore.getHomeList(context, "Home");
                if (stored != null && stored.getList() != null) {
                    stored.getList().remove(listPos - 8);
                    BrowserDataStore.saveHomeList(context, "Home", stored);
                }
                // Called whether or not a stored list was found, with the page position and the
                // whole-list position.
                listener.onItemDeleted(pos, listPos, true);
            }
        });
        return convertView;
    }

    /**
     * The ViewHolder of a shortcut in the home grid.
     */
    static class HomeViewHolder {
        /**the site icon.*/
        private ImageView iconView;
        /**the site title.*/
        private TextView titleView;
        /**the delete mark.*/
        private ImageView deleteView;
    }
}
