/*
 * downloadAPK removes any earlier file of the same name, enqueues the request, keeps its id and
 * registers the completion receiver. The receiver ignores completions for other ids and
 * unregisters itself on its own id. It then either installs the APK or posts a PermissionEvent
 * carrying the flag last given to setSetting. installAPK reads the download's row by id and hands
 * the local file to ApkUtils.install_ only when the status is successful; otherwise it shows a
 * failure toast. The application context is held so that the receiver outlives the calling screen.
 */
package com.dranonex.xiaolongmoney.utils;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import com.dranonex.xiaolongmoney.event.PermissionEvent;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

/**
 * Downloads the update APK through the system DownloadManager. When the download completes it
 * installs it, or, when this app may not install packages yet, posts PermissionEvent(setting).
 */
public class DownloadUtils {
    private final Context context;
    private final DownloadManager downloadManager;
    /**
     * This id is replaced on each downloadAPK call, so only the latest download's completion is
     * acted on.
     */
    private long downloadId = -1;
    private boolean setting;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != downloadId) {
                return;
            }
            // The receiver is unregistered before acting, so one download triggers at most one
            // install or permission event. Calling downloadAPK again registers it anew.
            context.unregisterReceiver(this);
            // From API 26, installing needs the user's per-app permission to install packages.
            // Without it, the event is posted instead of starting the installer.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    && !context.getPackageManager().canRequestPackageInstalls()) {
                EventBus.getDefault().post(new PermissionEvent(setting));
            } else {
                installAPK(downloadId);
            }
        }
    };

    public DownloadUtils(Context context) {
        this.context = context.getApplicationContext();
        this.downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    public void setSetting(boolean setting) {
        this.setting = setting;
    }

    public long getDownloadId() {
        return downloadId;
    }

    public void downloadAPK(String url, String fileName) {
        File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName);
        // An older file with the same name is removed so the new download takes its place.
        if (file.exists()) {
            file.delete();
        }
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(fileName);
        request.setDescription("正在下载新版本");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationUri(Uri.fromFile(file));
        downloadId = downloadManager.enqueue(request);
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    public void installAPK(long downloadId) {
        String localUri = null;
        Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
        if (cursor != null) {
            // Only a successful row yields a path. Failed, pending or missing rows leave localUri
            // null and end in the failure toast.
            if (cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS))
                    == DownloadManager.STATUS_SUCCESSFUL) {
                localUri = cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI));
            }
            cursor.close();
        }
        if (localUri != null) {
            ApkUtils.install_(context, new File(Uri.parse(localUri).getPath()));
        } else {
            ToastUtil.showToast_S(context, "下载失败");
        }
    }
}
