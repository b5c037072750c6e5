/*
 * Starts and stops downloads on request and relays their progress as broadcasts. onStartCommand
 * reads a serialized FileInfo: ACTION_START builds a DownloadTask and runs it on
 * DownloadTaskPool's executor, and ACTION_STOP pauses the task and drops it from downloadTasks.
 * The listener attached to each task turns its callbacks into ACTION_UPDATE, ACTION_STOP,
 * ACTION_FINISHED or ACTION_FAIL broadcasts, each carrying the FileInfo, sizes and path. On
 * completion it also clears the task from both registries and from the persisted thread list, then
 * posts a toast.
 */
package com.company.browser.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.company.browser.bean.DownloadThreadInfoBean;
import com.company.browser.bean.DownloadThreadListBean;
import com.company.browser.download.DownloadListener2;
import com.company.browser.download.DownloadTask;
import com.company.browser.downloadinfo.FileInfo;
import com.company.browser.storage.BrowserDataStore;
import com.company.browser.utils.ActivityUtils;
import com.company.browser.utils.FileUtils;
import com.company.browser.view.CustomToast;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import mobilebrowser.explore.webs.R;

public class DownloadService extends Service {

    /**
     * Bound to the main looper, so callbacks that arrive on other threads can show the toast on
     * the UI thread.
     */
    static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Running tasks keyed by file id. The map is static, so every caller of cancelDownload shares
     * it, and concurrent, since download threads add to it while others remove or list.
     */
    public static Map<String, DownloadTask> downloadTasks = new ConcurrentHashMap<>();

    @Override
    public IBinder onBind(Intent intent) {
        // Returns no binder, so clients can only start the service, not bind to it.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        stopSelf();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Intents without a fileInfo extra, including a null redelivered intent, are ignored.
        if (intent != null && intent.hasExtra("fileInfo")) {

            // Any failure here, such as a wrong extra type or an unknown action payload, is only
            // logged.
            try {
                FileInfo fileInfo = (FileInfo) intent.getSerializableExtra("fileInfo");
                if ("ACTION_START".equals(intent.getAction())) {
                    String url = fileInfo.getUrl();
                    // The task gets the name with ".md" appended as its file name and the plain
                    // name as its save name.
                    String fileName = fileInfo.getFileName() + ".md";
                    DownloadTask job = new DownloadTask(this, fileInfo)
                            .setUrl(url)
                            .setSaveDirectory(ActivityUtils.getDownloadDir(this))
                            .setFileName(fileName).setSaveName(fileInfo.getFileName()).setListener(createDownloadListener("", fileInfo)).setTaskKey(url);
                    // The pool has six threads, so further jobs queue until one frees.
                    DownloadTaskPool.executor.execute(job);

                } else if ("ACTION_STOP".equals(intent.getAction())) {
                    cancelTask(fileInfo);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    private DownloadListener2 createDownloadListener(String taskKey, FileInfo fileInfo) {
        // Each listener captures its own fileInfo, so every broadcast names the download it
        // belongs to.
        return new DownloadListener2() {

            @Override
            public void onError(String filePath, int errorNo, String msg, String downLoadPath) {

                // Stops and forgets the task before reporting the failure.
                cancelTask(fileInfo);
                Intent intent = new Intent("ACTION_FAIL");
                intent.putExtra("fileInfo", fileInfo);
                intent.putExtra("downloadPath", downLoadPath);
                sendBroadcast(intent);
            }

            @Override
            public void onPaused(String taskKey, long totalSize, long curSize, String downLoadPath) {

                // Uses the same action string, ACTION_STOP, that the service accepts as a stop
                // command.
                Intent intent = new Intent("ACTION_STOP");
                intent.putExtra("fileInfo", fileInfo);
                intent.putExtra("total_size", totalSize);
                intent.putExtra("download_size", curSize);
                intent.putExtra("downloadPath", downLoadPath);
                sendBroadcast(intent);
            }

            @Override
            public void onComplete(String taskKey, String downLoadPath, long fileSize, String finishDate) {
                Intent intent = new Intent("ACTION_FINISHED");
                intent.putExtra("fileInfo", fileInfo);
                intent.putExtra("finishDate", finishDate);
                intent.putExtra("total_size", fileSize);
                intent.putExtra("downloadPath", downLoadPath);
                sendBroadcast(intent);

                // Clears both registries; cancelDownload also pauses the finished task and deletes
                // its persisted record.
                DownloadTaskPool.removeTask(fileInfo.getId());
                cancelDownload(DownloadService.this, fileInfo.getId());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showToast(getString(R.string.toast_stored_in) + ActivityUtils.getDownloadDir(DownloadService.this));
                    }
                });


            }

            @Override
            public void onProgress(String taskKey, long fileSize, long curSize, String downLoadPath) {

                // Integer arithmetic in units: if getUnit returned 1024, then fileSize 10240 and
                // curSize 5120 give finish 500, size 10 and progress 50.
                long unit = FileUtils.getUnit(fileSize);
                long finish = curSize / unit * 100;
                long size = fileSize / unit;
                int progress = (int) (finish / size);

                Intent intent = new Intent("ACTION_UPDATE");
                intent.putExtra("fileInfo", fileInfo);
                intent.putExtra("progress", progress);
                intent.putExtra("total_size", fileSize);
                intent.putExtra("download_size", curSize);
                intent.putExtra("downloadPath", downLoadPath);
                sendBroadcast(intent);
            }

            @Override
            public void onStart(String taskKey, long totalSize, long curSize, String downLoadPath) {

                // Same formula as onProgress, so a resumed download starts with its real
                // percentage.
                long unit = FileUtils.getUnit(totalSize);
                long finish = curSize / unit * 100;
                long size = totalSize / unit;

                int progress = (int) (finish / size);

                Intent intent = new Intent("ACTION_UPDATE");
                intent.putExtra("fileInfo", fileInfo);
                intent.putExtra("progress", progress);
                intent.putExtra("total_size", totalSize);
                intent.putExtra("download_size", curSize);
                intent.putExtra("downloadPath", downLoadPath);
                sendBroadcast(intent);
            }
        };
    }

    /**
     * Static, so it can be called from elsewhere with a Context. It pauses and removes a matching
     * task, then removes the persisted record even when no task was running. Errors are only
     * logged.
     */
    public static void cancelDownload(Context context, String id) {
        try {
            for (Iterator<String> iterator = downloadTasks.keySet().iterator(); iterator.hasNext(); ) {
                String key = iterator.next();
                if (id.equals(key)) {
                    DownloadTask task = downloadTasks.get(id);
                    if (task != null) {
                        task.pause();
                    }
                    iterator.remove();
                    downloadTasks.remove(key);
                }
            }
            removeThreadRecord(context,id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike cancelDownload, this leaves the persisted thread record in place.
     */
    private void cancelTask(FileInfo fileInfo) {
        DownloadTask task = downloadTasks.get(fileInfo.getId());
        if (task != null) {
            task.pause();
        }

        downloadTasks.remove(fileInfo.getId());
    }

    private static void removeThreadRecord(Context context,String id) {
        // The thread list is stored under the key "DownloadThread". Each match is removed and the
        // whole bean is written back.
        DownloadThreadListBean dl = BrowserDataStore.getBean(context, "DownloadThread");
        if (dl != null) {
            List<DownloadThreadInfoBean> list = dl.getList();
            for (int i = 0; i < list.size(); i++) {
                // Concatenating with "" turns the entry's id into a String so it can be compared
                // with the String id.
                if (id.equals("" + list.get(i).getId())) {
                    list.remove(i);

                    dl.setList(list);

                    BrowserDataStore.putBean(context, "DownloadThread", dl);
                }
            }
        }
    }

    public void showToast(String str) {
        CustomToast.showToast(this, str);
    }

}
