package com.solrerio.android.unityplugin;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtilities {

    private static final String TAG = FileUtilities.class.getSimpleName();

    /**
     * Save provided byte contents to the internal filesystem under a specified filename.
     *
     * @param currentActivity
     * @param attachment
     * @param attachmentFilename
     * @return absolute path of file, an empty string if there are no contents, or null if writing failed.
     */
    public static String fromByteToFile(Activity currentActivity, byte[] attachment, String attachmentFilename) {
        String pathToFile = null;
        if (null != attachment && attachment.length != 0) {
            try {
                FileOutputStream fos = currentActivity.openFileOutput(attachmentFilename, Context.MODE_PRIVATE);
                try {
                    fos.write(attachment);
                } finally {
                    fos.close();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return pathToFile;
            } catch (IOException e) {
                e.printStackTrace();
                return pathToFile;
            }
            //Internal filesystem
            pathToFile = currentActivity.getFilesDir() + "/" + attachmentFilename;
        } else {
            pathToFile = "";
        }
        return pathToFile;
    }

    /**
     *
     * @param context
     * @param path
     * @return content Uri of this app's FileProvider for {@code path} or null if the file could not be accessed.
     */
    public static Uri getUriFromPath(Context context, String path) {
        if (path == null) {
            return null;
        }
        File file = new File(path);
        if (!file.exists()) {
            Log.e(TAG, "File does not exist, path = " + file.getAbsolutePath());
        } else if (!file.canRead()) {
            Log.e(TAG, "Cannot read file, path = " + file.getAbsolutePath());
        } else {
            Log.d(TAG, "Attachment file is successfully accessible: path = " + file.getAbsolutePath());
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        }
        return null;
    }

}
