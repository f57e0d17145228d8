package com.lzy.okserver;

// Replacement for OkServer's OkDownload: a process-wide registry of download tasks by tag.

import android.content.Context;
import android.os.Environment;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okserver.download.DownloadTask;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class OkDownload {
    private static final OkDownload INSTANCE = new OkDownload();
    private final Map<String, DownloadTask> tasks = new ConcurrentHashMap<>();

    public static OkDownload getInstance() {
        return INSTANCE;
    }

    public static DownloadTask request(String tag, GetRequest<File> request) {
        DownloadTask task = INSTANCE.tasks.get(tag);
        if (task == null) {
            task = new DownloadTask(tag, request.getUrl(), INSTANCE.getFolder());
            INSTANCE.tasks.put(tag, task);
        }
        return task;
    }

    public boolean hasTask(String tag) {
        return tasks.containsKey(tag);
    }

    public DownloadTask getTask(String tag) {
        return tasks.get(tag);
    }

    public void removeTask(String tag) {
        tasks.remove(tag);
    }

    /**
     * The default here is the app's external files "download" directory, falling back to its
     * internal files dir; OkDownload's default is a download folder on external storage,
     * changeable with setFolder.
     */
    public String getFolder() {
        Context context = OkGo.getInstance().getContext();
        File dir = context == null ? null : context.getExternalFilesDir("download");
        if (dir == null) dir = context == null ? new File(Environment.getExternalStorageDirectory(), "download")
                : new File(context.getFilesDir(), "download");
        return dir.getAbsolutePath();
    }
}
