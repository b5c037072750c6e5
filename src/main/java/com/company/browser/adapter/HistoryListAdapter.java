/*
 * Feeds an ExpandableListView with one row per day and, under it, that day's history entries. It
 * reads two parallel lists: groups.get(i) heads the entries in groupItems.get(i). Rows are
 * inflated once and reused through view holders kept in the view tag. Each bind rewrites the texts
 * and icon and re-attaches the click handlers, so they capture the current positions. Taps on a
 * row, its star or its delete button go to the PositionListener as group and child positions; the
 * star tap is the only one that also changes the adapter's data.
 */
package com.company.browser.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.company.browser.bean.BookHistoryBean;
import com.company.browser.bean.HistoryBrowseGroupBean;
import com.company.browser.listener.PositionListener;

import java.util.List;

import mobilebrowser.explore.webs.R;

/**This class is used to show the browse history grouped by day.*/
public class HistoryListAdapter extends BaseExpandableListAdapter {
    /**context.*/
    private Context context = null;
    /**the day groups.*/
    private List<HistoryBrowseGroupBean> groups = null;
    /**the entries of each group.*/
    private List<List<BookHistoryBean>> groupItems = null;
    /**the listener of the taps on the entries.*/
    PositionListener listener;
    /**LayoutInflater.*/
    private LayoutInflater inflater;

    /**
     * The constructor of HistoryListAdapter.
     * @param context Context.
     * @param groups the day groups.
     * @param groupItems the entries of each group.
     * @param listener the listener of the taps.
     */
    public HistoryListAdapter(Context context, List<HistoryBrowseGroupBean> groups,
                              List<List<BookHistoryBean>> groupItems, PositionListener listener) {
        this.context = context;
        this.groups = groups;
        this.groupItems = groupItems;
        this.listener = listener;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Assumes groupItems has an entry for every group; a shorter list throws
        // IndexOutOfBoundsException here.
        return groupItems.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groupItems.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are only positions: child ids repeat across groups and shift when entries are
        // removed, which is why hasStableIds reports false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder = null;
        if (convertView == null) {
            // Inflated only when no recycled row is offered; a reused view already carries its
            // holder in the tag.
            convertView = inflater.inflate(R.layout.history_group_item, null);
            holder = new GroupViewHolder();
            holder.dateView = (TextView) convertView.findViewById(R.id.historyDate_tv);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        // Set on every bind because a reused row still shows the date of the group it last
        // displayed.
        holder.dateView.setText(groups.get(groupPosition).getDateTime());
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        ChildViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.history_child_item, null);
            holder = new ChildViewHolder();
            holder.iconView = (ImageView) convertView.findViewById(R.id.historyIcon_img);
            holder.titleView = (TextView) convertView.findViewById(R.id.historyTitle_tv);
            holder.urlView = (TextView) convertView.findViewById(R.id.historyUrl_tv);
            holder.bookmarkView = (ImageView) convertView.findViewById(R.id.historyBookmark_img);
            holder.deleteView = (ImageView) convertView.findViewById(R.id.historyDelete_img);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        final BookHistoryBean bean = groupItems.get(groupPosition).get(childPosition);
        holder.titleView.setText(bean.getTitle());
        holder.urlView.setText(bean.getUrl());
        // Uses the same loader as the home grid, which also clears any load a reused row left
        // pending.
        HomeGridAdapter.loadIcon(context, holder.iconView, bean.getUrlIcon(), bean.getHostUrlIcon());
        // Both branches set an image, so a reused row never keeps the previous entry's star.
        if (bean.isBookMarks()) {
            holder.bookmarkView.setImageResource(R.drawable.bookmarks_select);
        } else {
            holder.bookmarkView.setImageResource(R.drawable.bookmarks_unselect);
        }

        final View rowView = convertView;
        // The listeners are replaced on each bind; without that, a reused row would report the
        // positions of the entry it showed before.
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(groupPosition, childPosition);
            }
        });

        holder.bookmarkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is told first. Then the entry is marked and the list redrawn, so
                // the star turns selected at once. This tap only ever sets the flag to true, so it
                // never clears a bookmark.
                listener.onBookmarkClick(groupPosition, childPosition);
                bean.setBookMarks(true);
                notifyDataSetChanged();
            }
        });

        // The row is handed over: the delete popup is placed against it and it is the view that
        // slides out.
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The positions are final copies from this bind and match the lists as they were
                // when the row was last drawn.
                listener.onViewClick(rowView, groupPosition, childPosition);
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * The ViewHolder of a day row.
     */
    static class GroupViewHolder {
        /**the day.*/
        TextView dateView;
    }

    /**
     * The ViewHolder of a history entry.
     */
    static class ChildViewHolder {
        /**the site icon.*/
        private ImageView iconView;
        /**the site title.*/
        private TextView titleView;
        /**the site url.*/
        private TextView urlView;
        /**the bookmark star.*/
        private ImageView bookmarkView;
        /**the delete button.*/
        private ImageView deleteView;
    }
}
