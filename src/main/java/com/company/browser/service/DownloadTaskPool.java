/*
 * Holds a shared six-thread executor for download jobs and a static registry of ThreadInfo keyed
 * by id. Every registry method is static synchronized, so adds, lookups and removals from
 * different threads take turns on the class lock.
 */
package com.company.browser.service;

import com.company.browser.downloadinfo.ThreadInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 任务池,保存所有任务
 * 1.所有任务都存在此
 */
public class DownloadTaskPool {
    public static ExecutorService executor = Executors.newFixedThreadPool(6);
    private static Map<String, ThreadInfo> tasks = new HashMap<>();

    /**
     * 获取所有任务
     */
    public synchronized static List<ThreadInfo> getAllTasks(String key) {
        // Builds a new list each call, so callers can iterate it without holding the lock.
        List<ThreadInfo> list = new ArrayList<>();
        for (String k : tasks.keySet()) {
            list.add(tasks.get(k));
        }
        return list;
    }

    /**
     * 添加任务
     */
    public synchronized static void addTask(ThreadInfo task) {
        // A second task with the same id replaces the first.
        tasks.put(task.getId(), task);
    }

    public synchronized static ThreadInfo getTask(String id) {
        // Returns null when the id is absent.
        return tasks.containsKey(id) ? tasks.get(id) : null;
    }

    /**
     * 判断是否存在
     */
    public synchronized static boolean hasTask(String id) {
        boolean found = false;
        for (String key : tasks.keySet()) {
            if (key.equals(id)) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * 移除该任务
     */
    public synchronized static List<ThreadInfo> removeTask(String id) {
        for (Iterator<String> iterator = tasks.keySet().iterator(); iterator.hasNext(); ) {
            String key = iterator.next();
            if (key.equals(id)) {
                iterator.remove();
            }
        }
        // Returns a snapshot of the tasks that remain.
        return getAllTasks("");
    }

}
