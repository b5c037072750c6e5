/*
 * Opens the SQLite file download.db at schema version 1 and defines the thread_info table that
 * ThreadDaoImpl reads and writes.
 */
package com.company.browser.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** 
 * 数据库 连接类
 */  
public class DownloadDbHelper extends SQLiteOpenHelper {
    /**
     * One instance is shared by every ThreadDaoImpl. getInstance keeps the context from its first
     * call and ignores the contexts passed later.
     */
    private static DownloadDbHelper instance=null;

    private DownloadDbHelper(Context context) {
        super(context, "download.db", null, 1);
    }

    public static DownloadDbHelper getInstance(Context context){
        if (instance==null){
            instance=new DownloadDbHelper(context);
        }
        return instance;

    }

    @Override  
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table thread_info(_id integer primary key autoincrement, thread_id txt,date text,url text, downloadPath txt,fileName txt,start integer, end integer, finished integer)");  
    }

    @Override  
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table together with its rows, then recreates it with the
        // same columns as onCreate, so stored download progress is not carried over.
        db.execSQL("drop table if exists thread_info");
        db.execSQL("create table thread_info(_id integer primary key autoincrement, thread_id txt,date text,url text, downloadPath txt,fileName txt,start integer, end integer, finished integer)");
    }  
}
