package com.lzy.okserver.download;

// Replacement for OkServer's DownloadTask: downloads the url over OkHttp to a file on a worker thread
// (resuming with a Range header after pause) and reports to the registered listeners on the main thread.

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;
import com.lzy.okserver.OkDownload;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadTask {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    public final Progress progress = new Progress();
    private final Map<Object, DownloadListener> listeners = new LinkedHashMap<>();
    private volatile int runId;
    private volatile Call call;

    private interface Event {
        void fire(DownloadListener l);
    }

    public DownloadTask(String tag, String url, String folder) {
        progress.tag = tag;
        progress.url = url;
        progress.folder = folder;
        String name = url.replaceAll("[?#].*$", "");
        name = name.substring(name.lastIndexOf('/') + 1);
        // The name comes only from the url and is fixed at construction, whereas OkServer can take
        // it from the response headers when no file name was set.
        progress.fileName = name.isEmpty() ? Integer.toHexString(url.hashCode()) + ".apk" : name;
        progress.filePath = new File(folder, progress.fileName).getAbsolutePath();
    }

    public DownloadTask priority(int priority) {
        progress.priority = priority;
        return this;
    }

    public DownloadTask extra1(Serializable extra1) {
        progress.extra1 = extra1;
        return this;
    }

    /**
     * Does nothing here, so no task or progress outlives the process; OkServer's save writes the
     * progress to its database.
     */
    public DownloadTask save() {
        return this;
    }

    public DownloadTask register(DownloadListener listener) {
        listeners.put(listener.tag, listener);
        return this;
    }

    public void unRegister(String tag) {
        listeners.remove(tag);
    }

    public synchronized void start() {
        if (progress.status == Progress.WAITING || progress.status == Progress.LOADING) return;
        final int id = ++runId;
        progress.status = Progress.WAITING;
        progress.exception = null;
        post(l -> {
            l.onStart(progress);
            l.onProgress(progress);
        });
        // Every start gets a fresh thread with no queue or limit, so the stored priority is never
        // used; OkServer runs tasks in its priority thread pool.
        new Thread(() -> run(id)).start();
    }

    public void pause() {
        synchronized (this) {
            if (progress.status != Progress.WAITING && progress.status != Progress.LOADING) return;
            runId++;
            progress.status = Progress.PAUSE;
            progress.speed = 0;
        }
        cancel();
        post(l -> l.onProgress(progress));
    }

    public void remove() {
        synchronized (this) {
            runId++;
        }
        cancel();
        OkDownload.getInstance().removeTask(progress.tag);
        post(l -> l.onRemove(progress));
    }

    public void restart() {
        synchronized (this) {
            runId++;
            progress.status = Progress.NONE;
            progress.currentSize = progress.totalSize = progress.speed = 0;
            progress.fraction = 0;
        }
        cancel();
        new File(progress.filePath).delete();
        start();
    }

    private void cancel() {
        Call c = call;
        if (c != null) c.cancel();
    }

    private void run(int id) {
        File file = new File(progress.filePath);
        try {
            file.getParentFile().mkdirs();
            long start = file.exists() && file.length() == progress.currentSize ? progress.currentSize : 0;
            Request.Builder builder = new Request.Builder().url(progress.url);
            if (start > 0) builder.header("Range", "bytes=" + start + "-");
            Call c = OkGo.getInstance().getOkHttpClient().newCall(builder.build());
            call = c;
            if (id != runId) return;
            try (Response response = c.execute()) {
                if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
                if (response.code() != 206) start = 0;
                long length = response.body().contentLength();
                synchronized (this) {
                    if (id != runId) return;
                    progress.currentSize = start;
                    progress.totalSize = length < 0 ? 0 : start + length;
                    progress.status = Progress.LOADING;
                }
                try (InputStream in = response.body().byteStream();
                     FileOutputStream out = new FileOutputStream(file, start > 0)) {
                    byte[] buf = new byte[8192];
                    long lastTime = System.nanoTime(), lastSize = start;
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        if (id != runId) return;
                        out.write(buf, 0, n);
                        progress.currentSize += n;
                        long now = System.nanoTime();
                        if (now - lastTime >= 300_000_000L) {
                            progress.speed = (progress.currentSize - lastSize) * 1_000_000_000L / (now - lastTime);
                            progress.fraction = progress.totalSize > 0 ? (float) progress.currentSize / progress.totalSize : 0;
                            lastTime = now;
                            lastSize = progress.currentSize;
                            post(l -> l.onProgress(progress));
                        }
                    }
                }
            }
            synchronized (this) {
                if (id != runId) return;
                progress.totalSize = progress.currentSize;
                progress.fraction = 1;
                progress.speed = 0;
                progress.status = Progress.FINISH;
            }
            post(l -> {
                l.onProgress(progress);
                l.onFinish(file, progress);
            });
        } catch (Exception e) {
            synchronized (this) {
                if (id != runId) return;
                progress.status = Progress.ERROR;
                progress.speed = 0;
                progress.exception = e;
            }
            post(l -> {
                l.onProgress(progress);
                l.onError(progress);
            });
        }
    }

    private void post(Event event) {
        MAIN.post(() -> {
            for (DownloadListener l : new ArrayList<>(listeners.values())) event.fire(l);
        });
    }
}
