/*
 * getImageAbsolutePath tries three cases in order. A file Uri yields its path directly. A
 * media-provider document Uri is mapped to its image row by the id after the colon. Any other
 * content Uri is queried for the data column itself. dataColumn returns null when the query fails
 * or finds no row.
 */
package com.dranonex.xiaolongmoney.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * File path behind a picked image Uri (file Uri, media document or media content Uri), or null.
 */
public class ImageUtil {
    public static String getImageAbsolutePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (DocumentsContract.isDocumentUri(context, uri)
                && "com.android.providers.media.documents".equals(uri.getAuthority())) {
            // A document id such as image:42 gives 42, which is matched against _ID in the
            // external images table.
            String id = DocumentsContract.getDocumentId(uri).split(":")[1];
            return dataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Images.Media._ID + "=?", new String[]{id});
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return dataColumn(context, uri, null, null);
        }
        return null;
    }

    private static String dataColumn(Context context, Uri uri, String selection, String[] args) {
        String[] projection = {MediaStore.Images.Media.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, selection, args, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        } catch (RuntimeException e) {
            LogUtil.logE(e.toString());
        }
        return null;
    }
}
