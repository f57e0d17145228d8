/*
 * Streams the Uri's content into a new cache file in 8 KB chunks and returns that file. The name
 * always ends in .jpg whatever the content, and each call makes a new file named from the current
 * time.
 */
package com.dranonex.xiaolongmoney.utils;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a picked content Uri into a file in the cache folder.
 */
public class FileUtil {
    public static File from(Context context, Uri uri) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        // openInputStream may return null, and that case is turned into a FileNotFoundException
        // naming the Uri.
        if (in == null) {
            throw new FileNotFoundException("" + uri);
        }
        File file = new File(context.getCacheDir(), "pick_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        return file;
    }
}
