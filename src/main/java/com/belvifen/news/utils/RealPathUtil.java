/*
 * Turns a URI from a file picker into a file system path, handling only the file and content
 * schemes; any other scheme, or a failed or empty query, ends in null.
 */
package com.belvifen.news.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class RealPathUtil {

    /**
     * The file system path of a picked file: a file: URI's path, or a content: URI's data column.
     * Null where there is none.
     */
    public static String getRealPath(Context context, Uri uri) {
        if (uri == null) return null;

        if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }

        if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme())) {
            String[] projection = {MediaStore.MediaColumns.DATA};
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, projection, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    // A provider without the data column gives index -1, which falls through to
                    // the null at the end.
                    if (index >= 0) return cursor.getString(index);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs after the early return inside the try as well, so the cursor is closed on
                // every path.
                if (cursor != null) cursor.close();
            }
        }

        return null;
    }
}
