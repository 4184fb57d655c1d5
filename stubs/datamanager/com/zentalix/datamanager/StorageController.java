// Stand-in for the maker's datamanager library, which is not served: a small working replacement
// written from the app's calls.
package com.zentalix.datamanager;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * One private app file per key, named "storage-" followed by the key.
 */
public class StorageController {

    /**
     * Replaces the key's content. A write that fails leaves the content as it was or partial,
     * without notice.
     */
    public static void SaveContent(Context context, byte[] content, int key) {
        OutputStream out = null;
        try {
            out = context.openFileOutput(fileName(key), Context.MODE_PRIVATE);
            out.write(content);
        } catch (IOException ignored) {
        } finally {
            close(out);
        }
    }

    /**
     * Null when nothing was saved under the key (or the file cannot be read).
     */
    public static byte[] ReadContent(Context context, int key) {
        InputStream in = null;
        try {
            in = context.openFileInput(fileName(key));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1)
                out.write(buffer, 0, count);
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        } finally {
            close(in);
        }
    }

    static String fileName(int key) {
        return "storage-" + key;
    }

    static void close(java.io.Closeable closeable) {
        if (closeable == null)
            return;
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
