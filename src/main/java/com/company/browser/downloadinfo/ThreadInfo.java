/*
 * Describes one thread's share of a download as a plain mutable record: the file and source it
 * belongs to, the start and end positions of its range, how far it has got, a date string and a
 * save path. Unlike FileInfo it does not implement Serializable. No method checks that start is at
 * most end or that finished stays inside the range.
 */
package com.company.browser.downloadinfo;

public class ThreadInfo {

    /**
     * 编号
     */
    private String id;

    /**
     * 网址
     */
    private String url;

    /**
     * 文件名称
     */
    private String fileName;

    /**
     * 开始位置
     */
    private long start;

    /**
     * 结束位置
     */
    private long end;

    /**
     * 完成度
     */
    private long finished;

    /**
     * 下载时间
     */
    private String date;

    /**
     * 下载地址
     */
    private String downloadPath;

    /**
     * Leaves every field null or zero, so each value must come from the setters.
     */
    public ThreadInfo() {

    }

    /**
     * Mind the argument order: date comes before the three positions, which are start, end, then
     * finished. Because all three are long, swapping two of them still compiles. downloadPath is
     * not set here and stays null.
     */
    public ThreadInfo(String id, String url, String fileName, String date, long start, long end, long finished) {
        super();
        this.id = id;
        this.url = url;
        this.fileName = fileName;
        this.date = date;
        this.start = start;
        this.end = end;
        this.finished = finished;
    }

    public String getId() {
        return id;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFinished(long finished) {
        this.finished = finished;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getStart() {
        return start;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public long getEnd() {
        return end;
    }

    public void setDownloadPath(String downloadPath) {
        this.downloadPath = downloadPath;
    }

    public long getFinished() {
        return finished;
    }

    public String getDate() {
        return date;
    }

    public String getDownloadPath() {
        return downloadPath;
    }

    @Override
    public String toString() {
        // Prints every field, with string fields in single quotes, and serves only for logging or
        // debugging output.
        return "ThreadInfo{" +
                "id='" + id + '\'' +
                ", url='" + url + '\'' +
                ", fileName='" + fileName + '\'' +
                ", start=" + start +
                ", end=" + end +
                ", finished=" + finished +
                ", date='" + date + '\'' +
                ", downloadPath='" + downloadPath + '\'' +
                '}';
    }
}
