/*
 * Holds one download's description as a mutable, Serializable record: an id, source URL, file
 * name, total length, downloaded length, an integer completion value, completion date and save
 * path, plus two flags and a selection count. Every field is read and written through plain
 * getters and setters with no checks. Callers therefore own any consistency between length,
 * downloadLength and finished.
 */
package com.company.browser.downloadinfo;

import java.io.Serializable;

public class FileInfo implements Serializable {

    private String id;   // 编号
    private String url;  // 地址
    /**
     * Starts as an empty string rather than null, so a record built with the no-argument
     * constructor has a non-null name until setFileName is given null.
     */
    private String fileName = "";  // 文件名称
    private long length;      // 长度
    /**
     * Stored as an int while length and downloadLength are long; nothing in this class ties it to
     * those values, so its scale is whatever the writer puts in.
     */
    private int finished;     // 完成度
    private boolean isCheck = false;
    private boolean isPause = false;
    private long downloadLength;
    private String finishedDate;
    private int selectedSize = 0;
    private String downloadPath;

    /**
     * Leaves every field at its default: id, url, date and path null, numbers zero, both flags
     * false, and fileName empty.
     */
    public FileInfo() {
        super();
    }

    /**
     * Sets only the six given fields. downloadLength and selectedSize stay 0, downloadPath stays
     * null and both flags stay false, so a caller restoring a paused or partly done download must
     * set those afterwards.
     */
    public FileInfo(String id, String url, String fileName, long length, int finished, String finishedDate) {
        super();
        this.id = id;
        this.url = url;
        this.fileName = fileName;
        this.length = length;
        this.finished = finished;
        this.finishedDate = finishedDate;
    }

    public long getDownloadLength() {
        return downloadLength;
    }

    public String getDownloadPath() {
        return downloadPath;
    }

    public String getFileName() {
        return fileName;
    }

    public int getFinished() {
        return finished;
    }

    public String getFinishedDate() {
        return finishedDate;
    }

    public String getId() {
        return id;
    }

    public long getLength() {
        return length;
    }

    public int getSelectedSize() {
        return selectedSize;
    }

    public String getUrl() {
        return url;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public boolean isPause() {
        return isPause;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    public void setDownloadLength(long downloadLength) {
        this.downloadLength = downloadLength;
    }

    public void setDownloadPath(String downloadPath) {
        this.downloadPath = downloadPath;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFinished(int finished) {
        this.finished = finished;
    }

    public void setFinishedDate(String finishedDate) {
        this.finishedDate = finishedDate;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public void setPause(boolean pause) {
        isPause = pause;
    }

    public void setSelectedSize(int selectedSize) {
        this.selectedSize = selectedSize;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Lists every field in declaration order, with string fields in single quotes and numbers and
     * flags bare.
     */
    @Override
    public String toString() {
        return "FileInfo{" +
                "id='" + id + '\'' +
                ", url='" + url + '\'' +
                ", fileName='" + fileName + '\'' +
                ", length=" + length +
                ", finished=" + finished +
                ", isCheck=" + isCheck +
                ", isPause=" + isPause +
                ", downloadLength=" + downloadLength +
                ", finishedDate='" + finishedDate + '\'' +
                ", selectedSize=" + selectedSize +
                ", downloadPath='" + downloadPath + '\'' +
                '}';
    }
}
