/*
 * Lists saved download records, keeps their progress current from download broadcasts, and lets
 * the user check rows and delete them. loadDownloads reads thread rows on a worker thread, turns
 * each into a FileInfo with a percentage and a pause flag, and passes the result to the main
 * thread through the handler, which then updates the empty view. DownloadReceiver is registered in
 * initViews and unregistered in onDestroy, and it updates the adapter only while this activity is
 * on top. fileList is shared by the adapter, the handler and the click handlers. editMode and
 * allChecked drive the toolbar, where the back button serves as select-all during edit mode.
 */
package com.company.browser;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.company.browser.adapter.DownloadAdapter;
import com.company.browser.listener.MarkerListener;
import com.company.browser.listener.SelectionListener;
import com.company.browser.popup.DownloadDeletePopup;
import com.company.browser.db.ThreadDao;
import com.company.browser.db.ThreadDaoImpl;
import com.company.browser.download.DownloadTask;
import com.company.browser.downloadinfo.FileInfo;
import com.company.browser.downloadinfo.ThreadInfo;
import com.company.browser.service.DownloadService;
import com.company.browser.utils.ActivityUtils;
import com.company.browser.utils.FileUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import mobilebrowser.explore.webs.R;

public class DownloadListActivity extends BaseActivity implements View.OnClickListener {
    private ListView listView;
    private Button deleteButton;

    /**
     * Sends each download broadcast to the adapter by its action string. While another activity is
     * on top, the broadcasts are dropped and the adapter does not see them.
     */
    class DownloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean showing = ActivityUtils.isActivityOnTop(DownloadListActivity.this, "com.company.browser.DownloadListActivity");
            if ("ACTION_UPDATE".equals(intent.getAction())) {
                FileInfo fileInfo = (FileInfo) intent.getSerializableExtra("fileInfo");
                if (showing) {
                    if (adapter != null) {
                        // Progress updates without a "progress" extra are ignored; sizes fall back
                        // to 0 when their extras are absent.
                        if (intent.hasExtra("progress")) {
                            int progress = intent.getIntExtra("progress", 0);
                            long total_size = intent.getLongExtra("total_size", 0);
                            long download_size = intent.getLongExtra("download_size", 0);

                            String downloadPath = intent.getStringExtra("downloadPath");
                            adapter.updateProgress(fileInfo.getId(), progress, total_size, download_size, downloadPath);
                        }
                    }
                }


            } else if ("ACTION_FINISHED".equals(intent.getAction())) {
                FileInfo fileInfo = (FileInfo) intent.getSerializableExtra("fileInfo");
                if (showing) {
                    if (adapter != null) {
                        // A finished row is updated only when the broadcast carries its download
                        // path, and it is marked done with the final size.
                        if (intent.hasExtra("downloadPath")) {
                            String downloadPath = intent.getStringExtra("downloadPath");
                            long total_size = intent.getLongExtra("total_size", 0);
                            adapter.updateDownloadState(fileInfo.getId(), downloadPath, total_size, true);

                        }
                    }
                }
            } else if ("ACTION_START".equals(intent.getAction())) {
            } else if ("ACTION_FAIL".equals(intent.getAction())) {
                // A failed download and a stopped download both leave the row shown as paused.
                FileInfo fileInfo = (FileInfo) intent.getSerializableExtra("fileInfo");
                if (showing) {
                    adapter.pauseFile(fileInfo.getId());
                }
            } else if ("ACTION_STOP".equals(intent.getAction())) {
                FileInfo fileInfo = (FileInfo) intent.getSerializableExtra("fileInfo");
                if (showing) {
                    adapter.pauseFile(fileInfo.getId());
                }
            }
        }
    }

    private ImageView backImage, emptyImage;
    private LinearLayout backLayout;
    private RelativeLayout deleteLayout;
    private Button cancelButton;

    private DownloadAdapter adapter;
    /**
     * Created in loadDownloads and used afterwards by both the loader thread and deleteFiles.
     */
    private ThreadDao downloadDao = null;
    /**
     * Kept so an open delete popup can be dismissed before a new one is shown.
     */
    private PopupWindow deletePopup;
    /**
     * Changed only on the main thread; the loader thread builds a separate list and swaps it in
     * through the handler.
     */
    private List<FileInfo> fileList = new ArrayList<>();

    private DownloadReceiver receiver;

    /**
     * Built in a field initializer with no looper argument, so it runs on the looper of the thread
     * that creates the activity. The message contents are not read: every message just refreshes
     * the list when it has rows and updates the empty view.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (fileList.size() > 0) {
                adapter.notifyDataSetChanged();
            }
            updateEmptyView();
        }
    };

    /**
     * For each removed row, cancels its download in DownloadService and deletes its thread record.
     * When delete is true it also deletes the file at the row's download path. The caller has
     * already removed these rows from fileList.
     */
    private void deleteFiles(List<FileInfo> deleteFileList, boolean delete) {
        for (int i = 0; i < deleteFileList.size(); i++) {
            DownloadService.cancelDownload(DownloadListActivity.this, deleteFileList.get(i).getId());
            downloadDao.deleteThread(deleteFileList.get(i).getId());

            if (delete) {
                FileUtils.deleteFile(deleteFileList.get(i).getDownloadPath());
            }
        }
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.download_list);
        deleteButton = (Button) findViewById(R.id.delete_btn);
        backImage = (ImageView) findViewById(R.id.back_img);
        backLayout = (LinearLayout) findViewById(R.id.back);
        cancelButton = (Button) findViewById(R.id.cancel_btn);
        deleteLayout = (RelativeLayout) findViewById(R.id.delete_layout);
        emptyImage = (ImageView) findViewById(R.id.gifView);

        receiver = new DownloadReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_UPDATE");
        filter.addAction("ACTION_FINISHED");
        filter.addAction("ACTION_START");
        filter.addAction("ACTION_FAIL");
        filter.addAction("ACTION_STOP");

        registerReceiver(receiver, filter);

        backLayout.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);

    }

    /**
     * Clears every check mark and the adapter's checked count, switches the adapter mode, and
     * resets the toolbar. Entering edit mode by long press and leaving it by cancel or back both
     * go through here.
     */
    private void setEditMode(boolean isEdit) {
        editMode = isEdit;
        for (int i = 0; i < fileList.size(); i++) {
            fileList.get(i).setCheck(false);
        }

        adapter.setCheckedCount(0);
        adapter.setEditMode(isEdit);
        setAllChecked(false);
    }

    private void loadDownloads() {
        adapter = new DownloadAdapter(DownloadListActivity.this, listView, fileList, new MarkerListener() {
        });
        listView.setAdapter(adapter);

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                setEditMode(true);
                // Returns false, so the long press is not reported as consumed.
                return false;
            }
        });

        downloadDao = new ThreadDaoImpl(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // This runs off the main thread, so the rows are built in a list of their own and
                // handed to the adapter's list on the main thread.
                final List<FileInfo> loaded = new ArrayList<>();
                List<ThreadInfo> tempList = downloadDao.queryThreads("thread_info");
                // Reverses the order the query returned, so the rows are shown from the end of
                // that order.
                Collections.reverse(tempList);
                int progress;
                for (int i = 0; i < tempList.size(); i++) {
                    if (tempList.get(i).getEnd() > 0) {
                        // Scales finished and end down by the same divisor before the percentage
                        // is taken, all in integer division. For example, with a divisor of 1000,
                        // end 2,000,000 and finished 500,000 become 2000 and 500, giving 100 * 500
                        // / 2000 = 25. Rows with end 0 show 0%.
                        long base = FileUtils.getDivisor(tempList.get(i).getEnd());
                        progress = (int) ((100 * (tempList.get(i).getFinished() / base)) / (tempList.get(i).getEnd() / base));
                    } else {
                        progress = 0;
                    }
                    Map<String, DownloadTask> downloadTasks = DownloadService.downloadTasks;
                    FileInfo fileInfo = new FileInfo(tempList.get(i).getId(), tempList.get(i).getUrl(),
                            tempList.get(i).getFileName(), tempList.get(i).getEnd(), progress, tempList.get(i).getDate());
                    fileInfo.setDownloadLength(tempList.get(i).getFinished());
                    // A row counts as running only if DownloadService has a live task under its
                    // id; otherwise it is shown paused.
                    if (downloadTasks.containsKey(tempList.get(i).getId())) {
                        fileInfo.setPause(false);
                    } else {
                        fileInfo.setPause(true);
                    }
                    fileInfo.setDownloadPath(tempList.get(i).getDownloadPath());
                    loaded.add(fileInfo);
                }
                // The post and the empty message go to the same handler, so the list swap runs
                // before handleMessage and the empty view sees the loaded rows.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        fileList.clear();
                        fileList.addAll(loaded);
                        adapter.notifyDataSetChanged();
                    }
                });
                handler.sendEmptyMessage(10);
            }
        }).start();
    }

    /**
     * With rows, the placeholder is hidden. With none, it shows an animated GIF and forces edit
     * mode off, so deleting the last row also resets the toolbar.
     */
    private void updateEmptyView() {
        if (fileList.size() > 0) {
            emptyImage.setVisibility(View.GONE);
        } else {
            emptyImage.setVisibility(View.VISIBLE);
            editMode = false;
            setAllChecked(false);
            Glide.with(this).load(R.drawable.download).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(emptyImage);
        }
    }

    private boolean editMode = false;
    private boolean allChecked = false;

    /**
     * In edit mode the back image becomes a checked or unchecked select-all icon and the delete
     * bar shows; outside edit mode the back arrow returns and the bar hides.
     */
    public void setAllChecked(boolean allChecked) {
        this.allChecked = allChecked;
        if (editMode) {
            if (allChecked) {
                backImage.setBackgroundResource((R.drawable.bookmarks_select));
            } else {
                backImage.setBackgroundResource((R.drawable.bookmarks_unselect));
            }
            deleteLayout.setVisibility(View.VISIBLE);
        } else {
            backImage.setBackgroundResource(R.drawable.back);
            deleteLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Time of the last delete tap that was accepted, used to ignore repeat taps within 500 ms.
     */
    long lastClickTime = 0;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                // In edit mode, back toggles all checks and sets the adapter's checked count to
                // the full size or to 0. Outside edit mode it closes the activity.
                if (editMode) {
                    if (allChecked) {
                        allChecked = false;
                    } else {
                        allChecked = true;
                    }
                    for (int i = 0; i < fileList.size(); i++) {
                        fileList.get(i).setCheck(allChecked);
                        if (allChecked) {
                            adapter.setCheckedCount(fileList.size());
                        } else {
                            adapter.setCheckedCount(0);
                        }
                    }
                    setAllChecked(allChecked);
                    adapter.notifyDataSetChanged();
                } else {
                    finish();
                }
                break;
            case R.id.cancel_btn:
                setEditMode(false);
                break;
            case R.id.delete_btn:
                // Needs at least one checked row and more than 500 ms since the last accepted tap;
                // taps at 1000 ms and 1300 ms open only one popup.
                if (adapter.getCheckedCount() > 0 && SystemClock.elapsedRealtime() - lastClickTime > 500) {
                    lastClickTime = SystemClock.elapsedRealtime();
                    if (deletePopup != null)
                        deletePopup.dismiss();
                    // The popup receives the checked count and the total row count; the checked
                    // value its callback gets decides whether files on disk are deleted too.
                    deletePopup = new DownloadDeletePopup(DownloadListActivity.this,
                            adapter.getCheckedCount(), fileList.size(), new SelectionListener() {
                        @Override
                        public void onSelectionChanged(boolean checked) {
                            List<FileInfo> deleteFileList = new ArrayList<>();
                            // Walks backwards so remove(i) does not shift rows that have not been
                            // visited yet.
                            for (int i = fileList.size() - 1; i >= 0; i--) {
                                if (fileList.get(i).isCheck()) {
                                    deleteFileList.add(fileList.get(i));
                                    fileList.remove(i);
                                }
                            }
                            adapter.setCheckedCount(0);
                            adapter.notifyDataSetChanged();
                            // The list and the empty view update first, and then deleteFiles
                            // cancels the downloads and deletes records and files on this same
                            // thread.
                            updateEmptyView();
                            deleteFiles(deleteFileList, checked);
                        }

                    });
                    ((DownloadDeletePopup) deletePopup).showAtBottom(view);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downloadlist);
        initViews();
        loadDownloads();
    }


    @Override
    protected void onDestroy() {
        // The receiver is unregistered before super.onDestroy, which matches its registration in
        // initViews.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In edit mode, back only leaves edit mode and consumes the key. Otherwise back finishes
        // the activity and false is returned, and other keys get their default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && editMode) {
            setEditMode(false);
        } else if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        } else {
            finish();
            return false;
        }
        return true;
    }


}
