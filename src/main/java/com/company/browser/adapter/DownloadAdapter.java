package com.company.browser.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.company.browser.DownloadListActivity;
import com.company.browser.downloadinfo.FileInfo;
import com.company.browser.listener.MarkerListener;
import com.company.browser.service.DownloadService;
import com.company.browser.utils.FileUtils;
import com.company.browser.utils.ThemeHelper;

import java.util.List;

import mobilebrowser.explore.webs.R;

/**This class is used for the adapter of the downloadListView.*/
public class DownloadAdapter extends BaseAdapter {
    /**context.*/
    private Context context = null;
    /**the file list of downloading or downloaded.*/
    private List<FileInfo> files = null;
    /**flag indicating edit mode.*/
    private boolean editMode = false;
    /**the count of have been checked.*/
    private int checkedCount = 0;
    /**listview of the downloads.*/
    private ListView listView;
    /**listener be monitored.*/
    MarkerListener listener;

    /**
     * The constuctor of DownloadAdapter.
     * @param context Context.
     * @param listView the listview of all downloaded files.
     * @param files List of the fileInfo.
     * @param listener Monitored listener.
     */
    public DownloadAdapter(Context context, ListView listView, List<FileInfo> files, MarkerListener listener) {
        this.context = context;
        this.files = files;
        this.listView = listView;
        this.listener = listener;
    }

    /**
     * Set icon of files according to their file type.
     *
     * @param holder the viewHolder of row in the ListView.
     * @param pos the position of the row in the ListView.
     */
    private void setFileIcon(DownloadViewHolder holder, int pos) {
        // Codes come from ThemeHelper.getFileType; any value without a case leaves 0, and
        // setImageResource(0) clears the icon.
        int imgResource = 0;
        switch (ThemeHelper.getFileType(files.get(pos).getFileName())) {
            case 0:
                imgResource = R.drawable.voice_img;
                break;
            case 1:
                imgResource = R.drawable.compress_img;
                break;
            case 2:
                imgResource = R.drawable.video_img;
                break;
            case 3:
                imgResource = R.drawable.normal_img;
                break;
            case 4:
                imgResource = R.drawable.image_img;
                break;
            case 5:
                imgResource = R.drawable.install_img;
                break;
            case -1:
                imgResource = R.drawable.unkown_img;
                break;
            default:
                break;
        }
        holder.fileIconView.setImageResource(imgResource);
    }


    /**
     * Update the view of the row.
     *
     * @param holder the holder of the row.
     * @param position the position of the row.
     */
    private void updateRowView(DownloadViewHolder holder, int position) {
        // the row is not on screen; getView binds it when it scrolls in
        if (holder == null) {
            return;
        }
        // Mirrors the binding in getView except the file icon and listeners; both must change
        // together.
        if (files.get(position).isPause()) {
            holder.controlButton.setImageResource(R.drawable.download_down);
        } else
            holder.controlButton.setImageResource(R.drawable.download_stop);
        // Progress runs 0 to 100, matching setMax(100) in getView.
        holder.progressBar.setProgress(files.get(position).getFinished());
        holder.nameView.setText(files.get(position).getFileName());
        // A length of 0 or less shows "0/0" instead of formatted sizes.
        if (files.get(position).getLength() <= 0) {
            holder.sizeView.setText("0/0");
        } else
            holder.sizeView.setText(FileUtils.formatSize(context, files.get(position).getDownloadLength() + "") + "/"
                    + FileUtils.formatSize(context, files.get(position).getLength() + ""));
        // At 100 the downloaded length is forced to the full length, so the size text reads
        // length/length and the control and progress bar hide.
        if (files.get(position).getFinished() == 100) {

            files.get(position).setDownloadLength(files.get(position).getLength());
            holder.controlButton.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.GONE);
            holder.sizeView.setText(FileUtils.formatSize(context, files.get(position).getLength() + "") + "/"
                    + FileUtils.formatSize(context, files.get(position).getLength() + ""));
        } else {
            holder.controlButton.setVisibility(View.VISIBLE);
            holder.progressBar.setVisibility(View.VISIBLE);
        }
        if (editMode)
            holder.checkLayout.setVisibility(View.VISIBLE);
        else
            holder.checkLayout.setVisibility(View.GONE);
        if (files.get(position).isCheck())
            holder.checkImage.setImageResource(R.drawable.bookmarks_select);
        else
            holder.checkImage.setImageResource(R.drawable.bookmarks_unselect);
    }

    /**
     * Get the checked count.
     *
     * @return checkedCount.
     */
    public int getCheckedCount() {
        return checkedCount;
    }

    /**
     * Get the DownloadViewHolder of the row by the ListView and the positon in the ListView.
     *
     * @param listView ListView.
     * @param position the positon in the list view.
     * @return DownloadViewHolder of the the row.
     */
    public DownloadViewHolder findViewHolder(ListView listView, int position) {
        // Maps an adapter position to a visible child: with first visible position 10, position 12
        // is child 2. Returns null for rows off screen, which callers must handle.
        DownloadViewHolder holder = null;
        if (listView != null) {
            int firstVisiblePosition = listView.getFirstVisiblePosition();
            int index = position - firstVisiblePosition;
            int lastItem = listView.getChildCount();
            if (index >= 0 && index < lastItem) {
                View convertView = listView.getChildAt(index);
                holder = (DownloadViewHolder) convertView.getTag();
            }
        }
        return holder;
    }

    /**
     * Set the checked count.
     * @param checkedCount checkedCount.
     */
    public void setCheckedCount(int checkedCount) {
        // Lets the caller reset the count; it must stay equal to the number of files with isCheck
        // set, since the all-checked test compares it with files.size().
        this.checkedCount = checkedCount;
    }

    /**
     * Pause file of the row whose fileInfo.id equals to the input parameters id.
     * @param id the fileInfo id.
     */
    //通过id暂停下载
    public void pauseFile(String id) {
        // Only the first file with a matching id is changed; no match changes nothing. A file
        // whose getId() is null throws here.
        for (int i = 0; i < files.size(); i++) {
            if (files.get(i).getId().equals(id)) {
                FileInfo info = files.get(i);
                info.setPause(true);
                files.set(i, info);
                // Refreshes just the visible row instead of calling notifyDataSetChanged;
                // off-screen rows pick the change up in getView.
                updateRowView(findViewHolder(listView, i), i);
                break;
            }
        }
    }

    /**
     * Update the progress of the row whose fileInfo.id equals to the input parameters id.
     *
     * @param id the fileInfo id.
     * @param progress the progress of the download file.
     * @param length the whole length of the file.
     * @param downloadLength the current download length of the file.
     * @param path the file path.
     */
    //通过id更新进度条
    public void updateProgress(String id, int progress, long length, long downloadLength, String path) {
        for (int i = 0; i < files.size(); i++) {
            if (files.get(i).getId().equals(id)) {
                FileInfo info = files.get(i);
                info.setFinished(progress);
                info.setLength(length);
                info.setDownloadLength(downloadLength);
                info.setDownloadPath(path);
                // A progress report means the download is running, so the row leaves paused state.
                info.setPause(false);
                files.set(i, info);
                updateRowView(findViewHolder(listView, i), i);

                break;
            }
        }

    }

    /**
     * Update the download state of the row whose fileInfo.id equals to the input parameters id.
     *
     * @param id the fileInfo id.
     * @param path the file path.
     * @param totalSize the whole length of the file.
     * @param success flag indicating download finished or not.
     */
    //通过id更新下载状态
    public void updateDownloadState(String id, String path, long totalSize, boolean success) {
        for (int i = 0; i < files.size(); i++) {
            if (files.get(i).getId().equals(id)) {
                FileInfo info = files.get(i);
                info.setDownloadPath(path);
                info.setPause(false);
                // On failure progress and length stay as they were and the row is marked paused,
                // so the control shows the download_down image.
                if (success) {
                    info.setFinished(100);
                    info.setLength(totalSize);
                    info.setDownloadLength(totalSize);
                } else {
                    info.setPause(true);
                }
                files.set(i, info);
                updateRowView(findViewHolder(listView, i), i);

                break;
            }
        }

    }

    /**
     * Set edit mode.
     *
     * @param editMode flag indicating edit mode or not.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public Object getItem(int pos) {
        return files.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        // Ids are positions, so they are not stable when the list changes.
        return pos;
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {
        DownloadViewHolder viewHolder = null;
        // Reused views keep their holder in the tag; new ones are inflated without a parent, so
        // root layout params are not applied.
        if (convertView == null) {
            //获取控件所在布局
            convertView = LayoutInflater.from(context).inflate(R.layout.downloadchilditem, null);
            //获取控件封装类
            viewHolder = new DownloadViewHolder();
            //找到控件
            viewHolder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.child_item);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.file_name_tv);
            viewHolder.sizeView = (TextView) convertView.findViewById(R.id.FileSize_tv);
            viewHolder.checkLayout = (LinearLayout) convertView.findViewById(R.id.check_layout);
            viewHolder.checkImage = (ImageView) convertView.findViewById(R.id.check_img);
            viewHolder.fileIconView = (ImageView) convertView.findViewById(R.id.fileIcon_img);
            viewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
            viewHolder.progressLayout = (RelativeLayout) convertView.findViewById(R.id.progress_layout);
            viewHolder.controlButton = (ImageView) convertView.findViewById(R.id.downloadControl_btn);
            viewHolder.progressBar.setMax(100);
            // Set only when the row view is created; a reused view keeps the id of the row it was
            // first built for.
            viewHolder.progressBar.setTag(files.get(pos).getId());
            //存储控件封装类
            convertView.setTag(viewHolder);
        } else {
            //直接获取空间封装类
            viewHolder = (DownloadViewHolder) convertView.getTag();
        }
        viewHolder.progressBar.setProgress(files.get(pos).getFinished());
        viewHolder.nameView.setText(files.get(pos).getFileName());
        if (files.get(pos).getLength() <= 0)
            viewHolder.sizeView.setText("0/0");
        else
            viewHolder.sizeView.setText(FileUtils.formatSize(context, files.get(pos).getDownloadLength() + "") + "/"
                    + FileUtils.formatSize(context, files.get(pos).getLength() + ""));
        if (files.get(pos).getFinished() == 100) {
            // Same rule as updateRowView: a finished file reports its full length.
            files.get(pos).setDownloadLength(files.get(pos).getLength());
            viewHolder.controlButton.setVisibility(View.GONE);
            viewHolder.progressBar.setVisibility(View.GONE);
            viewHolder.sizeView.setText(FileUtils.formatSize(context, files.get(pos).getLength() + "") + "/"
                    + FileUtils.formatSize(context, files.get(pos).getLength() + ""));
        } else {
            viewHolder.controlButton.setVisibility(View.VISIBLE);
            viewHolder.progressBar.setVisibility(View.VISIBLE);
        }
        if (editMode)
            viewHolder.checkLayout.setVisibility(View.VISIBLE);
        else
            viewHolder.checkLayout.setVisibility(View.GONE);
        if (files.get(pos).isCheck())
            viewHolder.checkImage.setImageResource(R.drawable.bookmarks_select);
        else
            viewHolder.checkImage.setImageResource(R.drawable.bookmarks_unselect);

        // The context must be a DownloadListActivity, or these casts throw. Unchecking always
        // calls setAllChecked(false); checking the last unchecked file calls it with true.
        viewHolder.checkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (files.get(pos).isCheck()) {
                    files.get(pos).setCheck(false);
                    checkedCount--;
                    ((DownloadListActivity) context).setAllChecked(false);
                } else {
                    files.get(pos).setCheck(true);
                    checkedCount++;
                }
                // The tapped row is on screen, so the lookup finds its holder.
                DownloadViewHolder downloadViewHolder = findViewHolder(listView, pos);
                if (files.get(pos).isCheck())
                    downloadViewHolder.checkImage.setImageResource(R.drawable.bookmarks_select);
                else
                    downloadViewHolder.checkImage.setImageResource(R.drawable.bookmarks_unselect);
                if (checkedCount == files.size())
                    ((DownloadListActivity) context).setAllChecked(true);
            }
        });
        if (files.get(pos).isPause()) {
            viewHolder.controlButton.setImageResource(R.drawable.download_down);
        } else
            viewHolder.controlButton.setImageResource(R.drawable.download_stop);
        setFileIcon(viewHolder, pos);
        viewHolder.progressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is flipped before the intent is built, so the FileInfo sent to
                // DownloadService carries the new pause state; ACTION_START goes out when leaving
                // pause, ACTION_STOP when entering it.
                if (files.get(pos).isPause()) {
                    files.get(pos).setPause(false);
                    Intent intent = new Intent(context, DownloadService.class);
                    intent.setAction("ACTION_START");
                    intent.putExtra("fileInfo", files.get(pos));
                    context.startService(intent);
                } else {
                    files.get(pos).setPause(true);
                    Intent intent = new Intent(context, DownloadService.class);
                    intent.setAction("ACTION_STOP");
                    intent.putExtra("fileInfo", files.get(pos));
                    context.startService(intent);
                }
                DownloadViewHolder downloadViewHolder = findViewHolder(listView, pos);
                if (files.get(pos).isPause()) {
                    downloadViewHolder.controlButton.setImageResource(R.drawable.download_down);
                } else
                    downloadViewHolder.controlButton.setImageResource(R.drawable.download_stop);
            }
        });

        return convertView;
    }


    /**
     * The DownloadViewHolder of the row in the download ListView.
     */
    static class DownloadViewHolder {
        /**
         * the name of the file.
         */
        TextView nameView;
        /**
         * the file size of the file.
         */
        TextView sizeView;
        /**
         * layout for the item.
         */
        RelativeLayout itemLayout;
        /**
         * layout for the control button.
         */
        RelativeLayout progressLayout;
        /**
         * the progressBar for the file.
         */
        ProgressBar progressBar;
        /**
         * the control button for the file.
         */
        ImageView controlButton;
        /**
         * the check button for the file.
         */
        ImageView checkImage;
        /**
         * the check layout for the file.
         */
        LinearLayout checkLayout;
        /**
         * the icon for the file.
         */
        ImageView fileIconView;
    }
}
