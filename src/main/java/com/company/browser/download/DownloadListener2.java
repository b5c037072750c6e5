package com.company.browser.download;

// ===================== 下载事件监听器 =====================
public interface DownloadListener2 {
    /**
     * 下载完成
     * @param taskKey       任务ID
     * @param filePath      最终文件本地路径
     * @param totalSize     文件总长度（单位字节）
     * @param downTime      下载时间
     */
    void onComplete(String taskKey, String filePath, long totalSize, String downTime);

    /**
     * 下载错误
     * @param filePath      出错任务本地路径
     * @param code          错误代码
     * @param msg           错误
     * @param savePath      最终文件保存路径
     */
    void onError(String filePath, int code, String msg, String savePath);

    /**
     * 下载进度
     * @param taskKey       任务ID
     * @param totalSize     文件大小
     * @param downloadedSize 已下载大小
     * @param filePath      文件本地路径
     */
    void onProgress(String taskKey, long totalSize, long downloadedSize, String filePath);

    /**
     * 下载启动
     * @param taskKey       任务ID
     * @param totalSize     文件大小
     * @param downloadedSize 已下载大小
     * @param filePath      文件本地路径
     */
    void onStart(String taskKey, long totalSize, long downloadedSize, String filePath);

    /**
     * 下载暂停
     * @param taskKey       文件本地路径
     * @param totalSize     文件大小
     * @param downloadedSize 已下载大小
     * @param filePath      文件本地路径
     */
    void onPaused(String taskKey, long totalSize, long downloadedSize, String filePath);
}
