/*
 * Stores and reads download thread records in the thread_info table of the shared DownloadDbHelper
 * database. insertThread returns the new row's _id as a string, and the delete, update, exists and
 * query methods all match on that _id, not on the thread_id column. Those other methods share one
 * handle that is opened lazily and cached in a field, while insertThread gets its own.
 */
package com.company.browser.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.company.browser.downloadinfo.ThreadInfo;

import java.util.ArrayList;
import java.util.List;

/** 
 * 数据库操作实现类 
 */  
public class ThreadDaoImpl implements ThreadDao {
    private DownloadDbHelper dbHelper=null;
    private SQLiteDatabase database =null;



    public ThreadDaoImpl(Context context) {
        dbHelper=DownloadDbHelper.getInstance(context);
    }

    /**  打开数据库**/
    private void openDatabase(){
        if (database==null){
            database =dbHelper.getReadableDatabase();
        }
    }

    /**
     * This method and the next two lock this instance, so they never overlap one another; the
     * other three methods take no lock.
     */
    @Override
    public synchronized String insertThread(ThreadInfo threadInfo) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("thread_id", threadInfo.getId());
        values.put("url", threadInfo.getUrl());
        values.put("fileName", threadInfo.getFileName());
        values.put("start", threadInfo.getStart());
        values.put("end", threadInfo.getEnd());
        values.put("finished", threadInfo.getFinished());
        values.put("date", threadInfo.getDate());
        values.put("downloadPath", threadInfo.getDownloadPath());
        // SQLiteDatabase.insert returns the new row id, or -1 on failure, so the result reads like
        // "7" on success and "-1" when no row was written.
        return  ""+db.insert("thread_info", null, values);
    }

    @Override
    public synchronized void deleteThread(String id) {
        openDatabase();
        database.delete("thread_info", "_id = ?", new String[] { id });

    }

    @Override
    public synchronized void updateProgress(String url, String id, String downpath,long finished) {
        openDatabase();

        ContentValues values = new ContentValues();
        values.put("finished", finished);
        values.put("downloadPath", downpath);
        // A row must match both url and _id. Only finished and downloadPath change, and a mismatch
        // updates nothing, without an error.
        database.update("thread_info", values, " url = ? and _id = ?",new String[] {url, id });

    }

    @Override
    public boolean exists(String url, String thread_id) {
        openDatabase();
        // The thread_id argument is compared with the _id column, not with the thread_id column.
        Cursor cursor = database.query("thread_info", null, "url = ? and _id = ?",
                new String[] { url, "" + thread_id }, null, null, null);
        boolean exist = cursor.moveToNext();
        cursor.close();
        return exist;
    }

    @Override
    public List<ThreadInfo> queryThreads(String table) {
        openDatabase();
        List<ThreadInfo> list = new ArrayList<ThreadInfo>();
        // 参数作为表名使用
        Cursor cursor = database.query(table, null, null, null, null,null, null);
        while (cursor.moveToNext()) {
            ThreadInfo threadInfo = new ThreadInfo();
            // The id set here comes from _id, the same key the other methods take; the thread_id
            // column is not read back.
            threadInfo.setId(cursor.getString(cursor.getColumnIndex("_id")));
            threadInfo.setUrl(cursor.getString(cursor.getColumnIndex("url")));
            threadInfo.setFileName(cursor.getString(cursor.getColumnIndex("fileName")));
            threadInfo.setStart(cursor.getInt(cursor.getColumnIndex("start")));
            threadInfo.setEnd(cursor.getLong(cursor.getColumnIndex("end")));
            threadInfo.setFinished(cursor.getLong(cursor.getColumnIndex("finished")));
            threadInfo.setDate(cursor.getString(cursor.getColumnIndex("date")));
            threadInfo.setDownloadPath(cursor.getString(cursor.getColumnIndex("downloadPath")));
            list.add(threadInfo);
        }
        cursor.close();
        return list;
    }
    @Override
    public void updateThread(ThreadInfo threadInfo) {
        openDatabase();
        ContentValues values = new ContentValues();
        values.put("start", threadInfo.getStart());
        values.put("end", threadInfo.getEnd());
        values.put("finished", threadInfo.getFinished());
        values.put("fileName", threadInfo.getFileName());
        values.put("date", threadInfo.getDate());
        values.put("downloadPath", threadInfo.getDownloadPath());
        // Matches on the url and _id of the passed ThreadInfo. Those two stay unchanged; only the
        // six other columns are rewritten.
        database.update("thread_info", values, " url = ? and _id = ?",
                new String[] { threadInfo.getUrl(), threadInfo.getId() });
    }

}
