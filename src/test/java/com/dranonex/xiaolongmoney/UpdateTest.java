/*
 * Checks the update flow on MainActivity. The stub reports a newer version code, the dialog shows
 * its release notes, and confirming asks for three permissions. If they are granted, a
 * DownloadManager request for latestUrl is made; its completion broadcast leads to the
 * unknown-sources settings page, then to the install intent. If they are refused, or the install
 * setting is cancelled, a toast explains and nothing is downloaded. offered() is the shared path
 * up to the permission request.
 */
package com.dranonex.xiaolongmoney;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.flyco.dialog.widget.NormalDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

/** Job 3: a newer version in the home data offers the update, downloads it and installs it. */
public class UpdateTest extends AppTestBase {
    /**
     * The permission request must list exactly these, in this order.
     */
    private static final String[] ASKED = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.REQUEST_INSTALL_PACKAGES};

    private MainActivity offered() {
        // Version code 2 is reported as the latest, and the app offers an update for it.
        server.latestVersionCode = 2;
        server.latestRelease = "修复若干问题";
        signIn("updater", "13800000004");
        MainActivity main = launch(MainActivity.class);
        waitUntil("the update dialog", () -> ShadowDialog.getLatestDialog() instanceof NormalDialog);
        assertTrue(shown(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("修复若干问题"));
        click(((NormalDialog) ShadowDialog.getLatestDialog()).btnRight);
        assertArrayEquals(ASKED, shadowOf(main).getLastRequestedPermission().requestedPermissions);
        return main;
    }

    @Test
    public void newerVersionIsDownloadedAndInstalledAfterThePermissions() {
        MainActivity main = offered();
        main.onRequestPermissionsResult(shadowOf(main).getLastRequestedPermission().requestCode, ASKED,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED,
                        PackageManager.PERMISSION_GRANTED});
        DownloadManager dm = context().getSystemService(DownloadManager.class);
        ShadowDownloadManager shadowDm = shadowOf(dm);
        assertEquals(1, shadowDm.getRequestCount());
        // Request ids are not known in advance, so ids are scanned upward from 0. With exactly one
        // request, the loop stops at its id.
        long id = 0;
        while (shadowDm.getRequest(id) == null) id++;
        DownloadManager.Request request = shadowDm.getRequest(id);
        assertEquals(server.latestUrl, shadowOf(request).getUri().toString());

        // Marks the request successful, then broadcasts completion with its id so the app's
        // receiver handles this download.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        context().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        waitUntil("the install permission page", () -> shadowOf(main).peekNextStartedActivityForResult() != null);
        Intent settings = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());

        // An OK result from the settings page lets the install go ahead. The install intent is
        // started on the application, so it is read from the application's shadow.
        shadowOf(main).receiveResult(settings, Activity.RESULT_OK, null);
        Intent install = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void refusedPermissionsOrInstallSettingStopTheUpdate() {
        MainActivity main = offered();
        main.onRequestPermissionsResult(shadowOf(main).getLastRequestedPermission().requestCode, ASKED,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED,
                        PackageManager.PERMISSION_DENIED});
        assertEquals("下载失败，请先允许文件读取权限", ShadowToast.getTextOfLatestToast());
        assertEquals(0, shadowOf(context().getSystemService(DownloadManager.class)).getRequestCount());

        // A cancelled result under request code 10086 gives the install-permission toast.
        main.onActivityResult(10086, Activity.RESULT_CANCELED, null);
        assertEquals("安装失败，请先允许安装权限", ShadowToast.getTextOfLatestToast());
    }
}
