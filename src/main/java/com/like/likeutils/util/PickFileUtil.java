package com.like.likeutils.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Picks a picture from the files or takes one with the camera; the activity's onActivityResult
 * then hands the result Intent to getFileByData.
 */
public class PickFileUtil {

    /**
     * Default request codes. 100 is left to the screens: AddEditContentActivity sends 100 to its
     * title tab and every other code to its content tab.
     */
    private static final int REQUEST_FROM_FILE = 1;
    private static final int REQUEST_TAKE_PHOTO = 2;

    /**
     * The file the camera writes to. Static, because the instance that started the camera (the
     * photo dialog's) is not the one that reads the result (the screen's).
     */
    private static String sPhotoPath;

    private Activity mActivity;

    public PickFileUtil(Activity activity) {
        mActivity = activity;
    }

    public void fromFile() {
        fromFile(REQUEST_FROM_FILE);
    }

    public void fromFile(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        mActivity.startActivityForResult(intent, requestCode);
    }

    public void takePhoto(String path) {
        takePhoto(path, REQUEST_TAKE_PHOTO);
    }

    /**
     * @param path where the camera puts the photo; null for a new file in the app's pictures folder
     */
    public void takePhoto(String path, int requestCode) {
        File file = path != null ? new File(path)
                : new File(mActivity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), System.currentTimeMillis() + ".jpg");
        sPhotoPath = file.getAbsolutePath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        mActivity.startActivityForResult(intent, requestCode);
    }

    /**
     * The picked file when the result carries a Uri, otherwise the photo the camera took; null
     * when that file does not exist.
     */
    public File getFileByData(Intent data) {
        File file;
        if (data != null && data.getData() != null) {
            file = uriToFile(data.getData());
        } else {
            file = sPhotoPath == null ? null : new File(sPhotoPath);
        }
        return file != null && file.exists() ? file : null;
    }

    /**
     * A file Uri is its path; a content Uri is the media file it names, or, when the provider names
     * none, a copy of its content in the cache folder.
     */
    private File uriToFile(Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        ContentResolver resolver = mActivity.getContentResolver();
        Cursor cursor = resolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            try {
                int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (column >= 0 && cursor.moveToFirst() && cursor.getString(column) != null) {
                    return new File(cursor.getString(column));
                }
            } finally {
                cursor.close();
            }
        }
        File copy = new File(mActivity.getCacheDir(), "pick_" + System.currentTimeMillis() + ".jpg");
        try {
            InputStream in = resolver.openInputStream(uri);
            OutputStream out = new FileOutputStream(copy);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
                out.close();
            }
        } catch (IOException e) {
            return null;
        }
        return copy;
    }
}
