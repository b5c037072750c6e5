/*
 * Runs one resumable HTTP download on its own thread: run calls prepare, which records the task in
 * the database and in DownloadService.downloadTasks, then execute, which picks or reuses a partial
 * file name, measures what is already on disk and fetches the rest. downloadChunk requests the
 * remaining bytes in ranges of up to chunkSize and appends each reply to the partial file. It
 * saves progress about every 600 ms and, once the size matches, renames the file to saveName.
 * execute makes up to retryLimit attempts, while pause only sets a volatile flag that the read
 * loop checks between buffers; every state change reaches the listener through dispatchEvent.
 */
package com.company.browser.download;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.company.browser.db.ThreadDao;
import com.company.browser.db.ThreadDaoImpl;
import com.company.browser.bean.DownloadThreadInfoBean;
import com.company.browser.bean.DownloadThreadListBean;
import com.company.browser.downloadinfo.FileInfo;
import com.company.browser.downloadinfo.ThreadInfo;
import com.company.browser.service.DownloadService;
import com.company.browser.service.DownloadTaskPool;
import com.company.browser.storage.BrowserDataStore;
import com.company.browser.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// ===================== 下载任务执行器 =====================
public class DownloadTask extends Thread {

   // 下载相关配置
    private long rangeStart;          // 当前分块起始位置
    /**
     * Count of bytes already in the partial file; each new request starts its Range here, and
     * progress records store it.
     */
    private long downloadedSize;      // 已下载大小
    private long rangeEnd;        // 当前分块结束位置
    private long totalSize;             // 文件总大小
    /**
     * 10 MiB, i.e. 10,485,760 bytes requested per connection.
     */
    private long chunkSize = 1024 * 1024 * 10;          // 10MB块
    private String url;                     // 下载地址
    private String saveName;          // 下载完成后保存的文件名
    /**
     * For a new task the task id is appended to it in execute, and that combined name is stored so
     * a later run can resume the same file.
     */
    private String fileName;          // 下载过程中写入的文件名
    /**
     * Names are appended to this by plain string concatenation, so it needs a trailing separator
     * to act as a directory.
     */
    private String saveDirectory = "/sdcard/";

    private HashMap<String, String> requestHeaders;
    private Context context = null;
    private FileInfo fileInfo = null;
    private ThreadInfo taskInfo = null;
    private ThreadDao store = null;

    private DownloadListener2 listener;
    private boolean isRunning;                      //  标志下载状态
    private boolean isResume = false;               // 标志是否是断点续传
    /**
     * Volatile because pause() is called from another thread while the download thread polls it.
     */
    private volatile boolean paused;     // 停止标志
    /**
     * Counts total attempts, not extra ones: 3 means downloadChunk is called at most three times
     * per execute.
     */
    private int retryLimit = 3;               // 重试次数
    private String taskKey;                         // 任务标识

    private static final String TASK_TAG = String.valueOf(new char[]{'D', 'o', 'w', 'n', 'T', 'a', 's', 'k'});

    /**
     * Each task opens its own ThreadDao on the given context.
     */
    public DownloadTask(Context context, FileInfo fileInfo) {
        this.context = context;
        this.fileInfo = fileInfo;
        this.store = new ThreadDaoImpl(this.context);
    }

    /**
     * 发送下载消息
     * @param flag          消息类型
     * @param errorCode     错误代码
     * @param errorMessage  错误信息
     */
    private void dispatchEvent(int flag, int errorCode, String errorMessage) {
        // With no listener every event is dropped. Flags map as 3000 error, 1000 start, 2000
        // progress, 1001 complete and 3001 pause; any other flag does nothing.
        if (listener != null) {
            switch (flag) {
                case 3000:
                    // 下载失败
                    listener.onError(saveDirectory + fileName, errorCode, errorMessage, saveDirectory + saveName);
                    break;
                case 1000:
                    // 下载准备
                    listener.onStart(taskKey, totalSize, downloadedSize, saveDirectory + fileName);
                    break;
                case 2000:
                    // 下载进行
                    listener.onProgress(taskKey, totalSize, downloadedSize, saveDirectory + fileName);
                    break;
                case 1001:
                    // 下载完成
                    listener.onComplete(taskKey, saveDirectory + saveName, totalSize, taskInfo.getDate());
                    break;
                case 3001:
                    // 下载暂停
                    listener.onPaused(saveDirectory + fileName, totalSize, downloadedSize, saveDirectory + fileName);
                    break;
            }
        }
    }

    /**
     * 分块下载文件，下载完成或暂停时返回 true
     * @throws DownloadException
     */
    private boolean downloadChunk() throws DownloadException {
        // Each pass of the outer loop opens a fresh connection for the next range, until
        // downloadedSize reaches totalSize.
        HttpURLConnection conn = null;

        while (downloadedSize < totalSize) {
            InputStream inputStream = null;
            FileOutputStream outputStream = null;
            try {
                URL url = new URL(this.url);
                conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(1000 * 30);
                conn.setReadTimeout(1000 * 30);
                conn.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 5.0; Windows NT; DigExt)");

                // 设置用户自定义的请求头
                if (requestHeaders != null) {
                    for (Map.Entry<String, String> entry : requestHeaders.entrySet()) {
                        conn.setRequestProperty(entry.getKey(), entry.getValue());
                    }
                }

                // Example with totalSize 26,214,400: from 0 the remainder exceeds one chunk, so
                // the header is "bytes=0-10485760"; from 20,971,520 only 5,242,880 remain, so
                // rangeEnd becomes 26,214,400.
                this.rangeStart = this.downloadedSize;
                // 设置范围，格式为Range：bytes x-y;
                if ((this.totalSize - this.rangeStart - this.chunkSize) > 0) {
                    this.rangeEnd = this.rangeStart + this.chunkSize;
                } else {
                    this.rangeEnd = this.totalSize;
                }
                conn.setRequestProperty("Range", "bytes=" + this.rangeStart + "-" + this.rangeEnd);

                byte data[] = new byte[1024 * 8];
                int read;
                long lastSaveTime = 0;

                inputStream = conn.getInputStream();
                // A 200 answer ignored the range and carries the whole file, so it is written from
                // byte 0. A 206 answer is appended.
                boolean whole = conn.getResponseCode() == HttpURLConnection.HTTP_OK;
                if (whole) {
                    this.downloadedSize = 0;
                }
                // Always writes the partial name, never saveName; the rename happens only when the
                // size matches.
                outputStream = new FileOutputStream(new File(saveDirectory + fileName), !whole);

                // The pause check runs before the buffer just read is written, so that buffer is
                // dropped and downloadedSize still equals the bytes on disk when progress is
                // saved.
                while ((read = inputStream.read(data)) > 0) {
                    // 检查暂停标志
                    if (this.paused) {
                        updateProgress();
                        return true;
                    }

                    // 写入文件
                    outputStream.write(data, 0, read);

                    this.downloadedSize += read;

                    // 每隔 600 毫秒保存一次进度
                    long currentTime = System.currentTimeMillis();
                    // lastSaveTime starts at 0, so the first buffer of each request always
                    // triggers a progress event and a save.
                    if (currentTime - lastSaveTime >= 600) {
                        dispatchEvent(2000, 0, null);
                        lastSaveTime = currentTime;
                        saveProgress();
                    }
                }
                outputStream.flush();
                outputStream.close();
                inputStream.close();

                // 完成下载
                if (this.downloadedSize == this.totalSize) {
                    // saveName is replaced by the name of the File that FileUtils.resolveFile
                    // returns, so the rename, the stored record and the complete event all use it.
                    saveName = FileUtils.resolveFile(context, saveDirectory, saveName).getName();
                    renameDownloaded(saveDirectory  + saveName);
                    completeTask(saveDirectory  + saveName);
                    // A last progress event with the full size is sent before the complete event.
                    dispatchEvent(2000, 0,null);
                    dispatchEvent(1001, 0, "");
                    return true;
                }
            }
            // 未知的主机异常
            catch (UnknownHostException e) {
                throw new DownloadException(3006, e.getMessage());
            }
            // 网址格式异常
            catch (MalformedURLException e) {
                throw new DownloadException(3007, e.getMessage());
            }
            // 连接异常
            catch (IOException e) {
                throw new DownloadException(3008, e.getMessage());
            } catch (IllegalArgumentException e) {
                throw new DownloadException(3009, e.getMessage());
            } catch (Exception e) {
                throw new DownloadException(3010, e.getMessage());
            } finally {
                // Closes both streams on every exit, including the pause return and thrown
                // exceptions.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Reached only when the loop ends without the exact-size check matching; execute then
        // counts it as an attempt and tries again while attempts remain.
        return false;
    }

    /**
     * 保存任务信息
     */
    private void saveTaskInfo() {
        // Persists the resolved total size as the task's end together with the file name.
        this.taskInfo.setEnd(this.totalSize);
        this.taskInfo.setFileName(this.fileInfo.getFileName());
        store.updateThread(taskInfo);
    }

    /**
     * 更新下载进度
     */
    private void updateProgress() {
        // Called on pause and after the last failed attempt, so the stored offset matches the
        // bytes on disk; the record is keyed by URL, task id and partial path.
        this.taskInfo.setFinished(this.downloadedSize);
        store.updateProgress(this.taskInfo.getUrl(), this.taskInfo.getId(), saveDirectory + fileName, this.taskInfo.getFinished());
    }

    /**
     * 重命名已下载的文件
     * @param newName 新的文件路径
     */
    private void renameDownloaded(String newName) {
        // An empty target path leaves the partial file under its own name.
        if (!TextUtils.isEmpty(newName)) {
            FileUtils.renameFile(saveDirectory + fileName, newName);
        }
    }

    /**
     * 判断文件名拼接后是否仍位于保存目录内
     * @param name 文件名
     */
    private boolean isInsideSaveDirectory(String name) {
        // Appending "x" and taking the parent gives the directory that saveDirectory + name
        // actually lands in, with or without a trailing separator. Canonical paths resolve ".."
        // and links, and the separator added to the base stops a sibling such as "/sdcard/dl2"
        // from matching "/sdcard/dl". Example: "/sdcard/dl/" with "../a" resolves to "/sdcard/a"
        // and returns false; an IOException also returns false.
        try {
            File base = new File(saveDirectory + "x").getAbsoluteFile().getParentFile();
            String basePath = base.getCanonicalPath();
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            String targetPath = new File(saveDirectory + name).getCanonicalPath();
            return targetPath.startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 保存下载进度
     */
    private void saveProgress() {
        this.taskInfo.setFinished(this.downloadedSize);
        store.updateProgress(taskInfo.getUrl(), taskInfo.getId(), saveDirectory + fileName, taskInfo.getFinished());
    }

    /**
     * 完成下载任务
     * @param localPath 文件本地路径
     */
    private void completeTask(String localPath) {
        // Stamps the finish time as epoch milliseconds and records the final path in one database
        // update.
        this.taskInfo.setFileName(fileInfo.getFileName());
        this.taskInfo.setFinished(this.downloadedSize);
        this.taskInfo.setEnd(totalSize);
        this.taskInfo.setDate(System.currentTimeMillis() + "");
        this.taskInfo.setDownloadPath(localPath);
        store.updateThread(taskInfo);
    }

    /**
     * 保存本地路径
     * @param localPath 文件本地路径
     */
    private void saveLocalPath(String localPath) {
        this.taskInfo.setDownloadPath(localPath);
        store.updateThread(taskInfo);
    }

    /**
     * 获取文件总大小
     * @param path 下载地址
     * @return 文件长度，失败时为 -1
     */
    private long fetchContentLength(String path) {
        // Returns -1 on any failure, including a missing Content-Length, because Long.parseLong
        // throws on null. Accept-Encoding identity asks for an uncompressed body so the length
        // matches the bytes later written.
        long totalSize = -1;
        try {
            URL url = new URL(path);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(1000 * 30);
            connection.setReadTimeout(1000 * 30);
            connection.setRequestProperty("Accept-Encoding", "identity");
            // The header is read as a long, so a length beyond the int range is kept. The body is
            // not needed, so the connection is closed first.
            String length = connection.getHeaderField("Content-Length");
            connection.disconnect();
            totalSize = Long.parseLong(length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return totalSize;
    }

    /**
     * The setters return this so they can be chained; url, saveDirectory, fileName and saveName
     * are read by execute, so they must be set before the thread starts.
     */
    public DownloadTask setListener(DownloadListener2 listener) {
        this.listener = listener;
        return this;
    }

    public DownloadTask setTaskKey(String taskKey) {
        this.taskKey = taskKey;
        return this;
    }

    /**
     * The pause event fires at once, before the download thread reacts; that thread stops at its
     * next buffer or before its next attempt.
     */
    public void pause() {
        this.paused = true;
        dispatchEvent(3001, 0, "");
    }

    public DownloadTask setUrl(String url) {
        this.url = url;
        return this;
    }

    /**
     * Creates the in-memory record with 0 finished and the file's known length as its end. Only
     * when the store has no row for this URL and id is a row inserted, and the returned id then
     * replaces the id on both fileInfo and taskInfo. The task is always registered in
     * DownloadService.downloadTasks under the final id.
     */
    public void prepare() {
        String fileName = fileInfo.getFileName();
        this.taskInfo = new ThreadInfo(fileInfo.getId(), fileInfo.getUrl(), fileName, fileInfo.getId(), 0, fileInfo.getLength(), 0);

        if (store.exists(taskInfo.getUrl(), taskInfo.getId()) == false) {
            // 添加新任务到数据库，返回任务ID
            String taskId = store.insertThread(taskInfo);
            fileInfo.setId(taskId);
            taskInfo.setId(taskId);

            // 如果任务池中还没有这个任务，则添加
            if (DownloadTaskPool.hasTask(taskInfo.getId()) == false) {
                DownloadTaskPool.addTask(taskInfo);
            }
        }
        DownloadService.downloadTasks.put(fileInfo.getId(), this);
    }

    public DownloadTask setSaveDirectory(String saveDirectory) {
        this.saveDirectory = saveDirectory;
        return this;
    }

    /**
     * Needs prepare to have run first, because taskInfo is read right away.
     */
    public boolean execute() {
        File saveDir = new File(saveDirectory);
        if (!saveDir.exists()){
            saveDir.mkdirs();
        }
        boolean isCompleted = false;
        // The stored list maps task ids to partial file names; a matching id marks a resume and
        // reuses that name, and if several match the last one wins.
        DownloadThreadListBean storedThreads = BrowserDataStore.getDownloadThreadList(context, "DownloadThread");
        if (storedThreads != null) {
            List<DownloadThreadInfoBean> temp = storedThreads.getList();
            for (int m = 0; m < temp.size(); m++) {
                if (!this.taskInfo.getId().equals(temp.get(m).getId() + "")) {
                    continue;
                }
                else {
                    isResume = true;
                    fileName = temp.get(m).getDownload_file_name();
                }
            }
        }

           // 非断点续传时，用任务id生成文件名并记录
        if (!isResume) {
            // Example: fileName "video" with task id "42" gives "video42", which is then saved to
            // the list for later runs.
            fileName = fileName + taskInfo.getId();
           /**
             * 保存已经下载的文件名
             */
             List<DownloadThreadInfoBean> threadList;
            if (storedThreads != null) {
                threadList = storedThreads.getList();
            }
            else {
                storedThreads = new DownloadThreadListBean();
                threadList = new ArrayList<DownloadThreadInfoBean>();
            }
             DownloadThreadInfoBean threadInfo = new DownloadThreadInfoBean();
             threadInfo.setDownload_file_name(fileName);
             threadInfo.setId(taskInfo.getId());
             threadInfo.setUrl(taskInfo.getUrl());
             threadList.add(threadInfo);
             storedThreads.setList(threadList);
             BrowserDataStore.saveDownloadThreadList(context, "DownloadThread",storedThreads);
        }


        // A name that resolves outside the save directory ends the run with an error event
        // carrying code 0.
        if (!isInsideSaveDirectory(fileName)) {
            dispatchEvent(3000, 0, "");
            return isCompleted;
        }

        File file = new File(saveDirectory + fileName);
        long savedSize = 0;
        // 当前如果存在文件
        if (file.exists()) {
            savedSize = file.length();
        }

        // 下载路径
        saveLocalPath(file.getAbsolutePath());
        if (savedSize > 0 && savedSize == totalSize) {
            this.downloadedSize = totalSize;
            completeTask(saveDirectory + saveName);
            dispatchEvent(1001, 0, "");
            isCompleted = true;
        } else {
            // The size comes from this field first, then from the task's stored end, and only when
            // both are unset from the server's Content-Length.
            if (totalSize <= 0) {
                if (taskInfo.getEnd() <= 0) {
                    totalSize = fetchContentLength(url);
                } else {
                    totalSize = taskInfo.getEnd();
                }
            }
            if (totalSize > 0) {
                // 保存任务信息
                saveTaskInfo();
            } else {
                // Without a positive size no Range can be built, so the run stops with an error.
                dispatchEvent(3000, 0, "");
                return isCompleted;
            }

            // 是否下载完成
            if ((totalSize > 0) && (totalSize == savedSize)) {
                this.downloadedSize = totalSize;
                if (!TextUtils.isEmpty(saveName)) {
                    saveName = FileUtils.resolveFile(context, saveDirectory, saveName).getName();
                    renameDownloaded(saveDirectory + saveName);
                    completeTask(saveDirectory + saveName);
                }
                dispatchEvent(1001, 0, "");
                isCompleted = true;
            } else {
                // Downloading resumes from the bytes on disk; without a saveName the partial name
                // becomes the final one.
                this.downloadedSize = savedSize;
                if (TextUtils.isEmpty(saveName)) {
                    saveName = fileName;
                }
                isRunning = true;
                dispatchEvent(1000, 0, "");
                int failCount = 0;
                while (isRunning && failCount < retryLimit) {
                    try {
                        // 检查是否暂停
                        if (paused) {
                            updateProgress();
                            break;
                        }

                        // Counted before the call, so successful attempts that return false also
                        // use up the limit.
                        failCount++;
                        boolean downloadDone = downloadChunk();
                        if (downloadDone) {
                            break;
                        }
                    } catch (DownloadException e) {
                        // The first two failures wait 1.5 s and retry. The third sends the error
                        // with the exception's code and saves progress, and the loop then ends
                        // because failCount equals retryLimit.
                        if (failCount < retryLimit) {
                            SystemClock.sleep(1500);
                            continue;
                        }
                        dispatchEvent(3000, e.getCode(), e.getMessage());
                        updateProgress();
                    }
                }
                isRunning = false;
                // Clearing the flag keeps a later execute call from stopping at once.
                this.paused = false;
                // True only when the byte count exactly matches the total, so a pause or a final
                // failure returns false.
                isCompleted = this.downloadedSize == this.totalSize;
            }
        }
        return isCompleted;
    }

    public DownloadTask setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public DownloadTask setSaveName(String saveName) {
        this.saveName = saveName;
        return this;
    }

    /**
     * execute's result is discarded here; callers learn the outcome only through the listener.
     */
    @Override
    public void run() {
        super.run();
        prepare();
        execute();
    }
}
