package com.company.browser.db;

import com.company.browser.downloadinfo.ThreadInfo;

import java.util.List;

/** 
 *  数据库操作接口
 */  
public interface ThreadDao {  
    /** 
     * 插入线程信息 
     * @param threadInfo
     */
    public String insertThread(ThreadInfo threadInfo);  
    /** 
     * 删除线程信息  通过id
     * @param thread_id 
     */  
    public void deleteThread(String thread_id);  
    /** 
     * 更新线程下载进度
     * @param url 
     * @param thread_id 
     * @param downpath 
     * @param finished 
     */  
    public void updateProgress(String url, String thread_id, String downpath,long finished);  
    /** 
     * 查询文件线程信息 
     * @param url 
     * @param thread_id 
     * @return 
     */  
    public boolean exists(String url, String thread_id);  
    /** 
     * 查询所有的线程信息 
     * @param table 要查询的表名
     * @return 
     */  
    public List<ThreadInfo> queryThreads(String table);
    /** 
     * 更新线程信息
     * @param threadInfo
     */
    public void updateThread(ThreadInfo threadInfo);
}
