/*
 * Static helpers for local files and content URIs: they build paths, read, write, copy and delete
 * files, format byte counts for display, and resolve a URI to a filesystem path through the
 * content resolver. Each method is independent and keeps no state, so there is no required call
 * order. Most methods report failure by returning null, false or 0, or by printing the exception,
 * instead of throwing. `getImagePath` is the only entry point to the two private content-provider
 * lookups, which do the actual cursor query.
 */
package com.meltara.zh.sdk.baselib.utils.file;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.meltara.zh.sdk.baselib.utils.log.FinLog;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.Locale;

public class FileUtils {
    private static final String TAG = "FileUtils";

    /**
     * Chunk size, in bytes, of the read/write buffer used by `copyFile`.
     */
    public static final int BUFSIZE = 2048;
    public static final String FILE_EXTENSION_JPG = ".jpg";
    public static final String FILE_EXTENSION_GIF = ".gif";
    public static final String FILE_EXTENSION_MP4 = ".mp4";
    public static final String FILE_EXTENSION_AMR = ".amr";


    public static String getFileType(String fileName) {
        return getFileType(fileName, "");
    }


    /**
     * Returns the extension including its dot, lower-cased, taken from the last dot:
     * "Photo.Final.JPG" gives ".jpg". Names that are empty or have no dot give `defVal`.
     */
    public static String getFileType(String fileName, String defVal) {
        if (!TextUtils.isEmpty(fileName) && fileName.contains(".")) {
            return fileName.toLowerCase(Locale.getDefault()).substring(fileName.lastIndexOf("."));
        }
        return defVal;
    }


    /**
     * Gives 0 for an empty path, a missing path or a directory, so 0 does not tell an empty file
     * from an absent one.
     */
    public static long getFileSize(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return 0;
        }

        File file = new File(filePath);
        if (file.exists() && file.isFile()) {
            return file.length();
        }

        return 0;
    }

    /**
     * The path must end with the platform separator, or false comes back without creating
     * anything. True means the path already existed or `mkdirs` made every missing level.
     */
    public static boolean prepareDir(String dir) {
        if (!dir.endsWith(File.separator)) {
            return false;
        }

        File path = new File(dir);
        boolean blRlt = path.exists();
        if (!blRlt) {
            blRlt = path.mkdirs();
        }

        FinLog.d(TAG, "prepareDir_create folder:" + dir + ",result:" + blRlt);

        return blRlt;
    }

    /**
     * Picks the unit by range: 2097152 gives "2.00 MB", 1536 gives "1.50 KB", and 1024 or less
     * (but above 0) goes through the "0.00" pattern so 512 gives "0.50 KB" rather than ".50 KB".
     * Zero or negative sizes give "0.00KB" with no space.
     */
    public static String getFileSize(long filesize) {
        int MB = 1024 * 1024;
        int KB = 1024;
        DecimalFormat df = new DecimalFormat("#.00 ");
        String fileSizeString = "";
        String spaceUnit = "";
        if (filesize >= MB) {
            float temp = (float) filesize / MB;
            spaceUnit = "MB";
            return df.format(temp) + spaceUnit;
        } else if (filesize < MB && filesize > KB) {
            float temp = (float) filesize / KB;
            return df.format(temp) + ("KB");
        } else if (filesize > 0 && filesize <= KB) {
            DecimalFormat df2 = new DecimalFormat("0.00 ");
            float temp = (float) filesize / KB;
            return df2.format(temp) + ("KB");
        } else {
            fileSizeString = "0.00KB";
        }
        return fileSizeString;
    }

    /**
     * Reads the whole file into memory in 1024-byte chunks. A null file, any read exception or
     * running out of memory all give null.
     */
    public static byte[] getByteArrayByFile(File file) {
        byte[] content = null;
        if (file == null) {
            return content;
        }
        try (FileInputStream fis = new FileInputStream(file); BufferedInputStream bis = new BufferedInputStream(fis)) {
            try (ByteArrayOutputStream bos = new ByteArrayOutputStream()) {
                byte[] buf = new byte[1024];
                int len;
                while ((len = bis.read(buf)) != -1) {
                    bos.write(buf, 0, len);
                }
                content = bos.toByteArray();
            }
        } catch (OutOfMemoryError oomerr) {
            oomerr.printStackTrace();
            return null;
        } catch (Exception e) {
            return null;
        }

        return content;
    }

    /**
     * Uses only the path part of the URI and ignores its scheme, so a content URI gives a File
     * that need not exist on disk.
     */
    public static File getFile(Uri uri) {
        if (uri != null) {
            String filepath = uri.getPath();
            if (filepath != null) {
                return new File(filepath);
            }
        }
        return null;
    }

    /**
     * Adds a "/" only when `baseDir` lacks one: ("a", "b") and ("a/", "b") both give "a/b".
     */
    public static File getFile(String baseDir, String fileName) {
        String commandDir = "";
        if (!baseDir.endsWith("/")) {
            commandDir = "/";
        }

        return new File(baseDir + commandDir + fileName);
    }

    public static File getFile(File baseDir, String fileName) {
        return getFile(baseDir.getAbsolutePath(), fileName);
    }

    /**
     * Files inside a directory are deleted, and subdirectories are recursed into, but the
     * directory entries themselves are not removed by this code. All exceptions are swallowed.
     */
    public static void delete(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }

        try {
            File file = new File(filePath);
            if (file.exists()) {
                if (file.isDirectory()) {
                    File[] subFiles = file.listFiles();
                    for (File subFile : subFiles) {
                        if (subFile.isDirectory()) {
                            delete(subFile.getAbsolutePath());
                        } else {
                            subFile.delete();
                        }
                    }
                } else {
                    file.delete();
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Overwrites any existing file (append is false) and creates missing parent directories first.
     * Null content returns false before touching the disk. If writing throws, the partly written
     * file is deleted and false is returned.
     */
    public static boolean saveByteToFile(File file, byte[] content) {
        if (content == null) {
            return false;
        }

        FileOutputStream out = null;
        try {
            File parentPath = file.getParentFile();
            if (!parentPath.exists()) {
                boolean existRlt = parentPath.mkdirs();
                if (!existRlt) {
                    return false;
                }
            }

            out = new FileOutputStream(file, false);
            out.write(content, 0, content.length);
            out.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            file.delete();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
        return false;
    }

    /**
     * Writes the bytes over the file with no result reported; exceptions are only printed.
     * `context` is not read.
     */
    public static void saveByteToSDCard(Context context, File file, byte[] content) {

        OutputStream out = null;

        try {

            out = new FileOutputStream(file);

            out.write(content);

            out.flush();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Encodes the bitmap as JPEG at quality 99. Returns `path` on success and null on any
     * exception.
     */
    public static String saveByteToData(Bitmap bt, String path) {
        try {
            File sdCardFile = new File(path);

            try (FileOutputStream fos = new FileOutputStream(sdCardFile)) {

                /**
                 * 将bitmap以JPEG格式写入流
                 */
                bt.compress(Bitmap.CompressFormat.JPEG, 99, fos);
                fos.flush();
            }

            return path;
        } catch (Exception e) {
            return null;
        }

    }

    /**
     * Returns without copying when the source path is empty or equal to the target. Missing parent
     * directories of the target are created. Exceptions are printed, not passed on, so returning
     * does not prove the copy exists.
     */
    public static void copyFile(String oldPath, String newPath) throws Exception {
        if (TextUtils.isEmpty(oldPath)) {
            return;
        }

        if (oldPath.equals(newPath)) {
            return;
        }

        int byteRead = 0;

        try (FileInputStream inStream = new FileInputStream(oldPath)) {
            File targetPath = new File(newPath);
            File parentPath = targetPath.getParentFile();
            if (!parentPath.exists()) {
                parentPath.mkdirs();
            }

            try (FileOutputStream fs = new FileOutputStream(newPath)) {
                byte[] buffer = new byte[BUFSIZE];
                while ((byteRead = inStream.read(buffer)) != -1) {
                    fs.write(buffer, 0, byteRead);
                }
                fs.flush();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * `filePath` is joined to the name without a separator, so it must already end with one. The
     * directory is created if absent, and the first name not yet present there is returned.
     */
    public static String getFileName(String filePath, String fileName) {
        File file = new File(filePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        String newFileName = fileName;
        int i = 1;
        File newFile = new File(filePath + newFileName);
        // Each pass rebuilds the name from the original with the next counter. If "photo.jpg" and
        // "photo(1).jpg" exist, the result is "photo(2).jpg". Inner dots are kept, so "a.b.jpg"
        // becomes "a.b(1).jpg".
        while (newFile.exists()) {
            newFileName = fileName;
            String[] fileNameSplit = fileName.split("\\.");
            String fileHead = "";
            String fileLast = "";
            int len = fileNameSplit.length;

            if (len == 1) {
                fileHead = newFileName;
            } else {
                for (int m = 0; m < len - 1; m++) {
                    fileHead = fileHead + (m > 0 ? "." : "") + fileNameSplit[m];
                }
                fileLast = fileNameSplit[len - 1];
            }
            newFileName = fileHead + "(" + (i++) + ")" + (len == 1 ? "" : "." + fileLast);
            newFile = new File(filePath + newFileName);
        }
        return newFileName;
    }

    /**
     * Keeps the text after the last "/", after trimming spaces; a string with no "/" comes back
     * whole.
     */
    public static String getFileName(String fileString) {
        fileString = fileString.trim();
        return fileString.substring(fileString.lastIndexOf("/") + 1);
    }

    /**
     * Resolves a URI to a filesystem path. Document URIs are mapped to MediaStore or download rows
     * first, "file" URIs return their own path, and anything else, or any exception on the way,
     * falls back to querying the DATA column of the URI itself.
     */
    public static String getImagePath(Context context, Uri uri) {
        try {
            if (Build.VERSION.SDK_INT >= 19 && DocumentsContract.isDocumentUri(context, uri)) {

                String docId = DocumentsContract.getDocumentId(uri);

                if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                    // A media document id looks like "image:42", so the part after the colon is
                    // the row id looked up in the video or images table.
                    String id = docId.split(":")[1];

                    String selection = MediaStore.Images.Media._ID + "=?";
                    String[] selectionArgs = new String[]{id};

                    if (docId.contains("video")) {

                        return getPathByContentProvider(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, selection, selectionArgs);
                    }

                    return getPathByContentProvider(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, selection, selectionArgs);

                } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {

                    // The downloads document id must parse as a long. If it does not, the
                    // exception sends control to the catch block's generic DATA query.
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                    return getPathByContentProvider(context, contentUri, null, null);
                }
            }

            if ("file".equalsIgnoreCase(uri.getScheme())) {
                //如果绝对路劲之间操作就可以
                return uri.getPath();
            }

            return getPathByContentProvider(context, uri, new String[]{MediaStore.Images.Media.DATA}, null);

        } catch (Exception e) {

            return getPathByContentProvider(context, uri, new String[]{MediaStore.Images.Media.DATA}, null);
        }

    }

    private static String getPathByContentProvider(Context context, Uri uri, String[] projection, String selection) {
        return getPathByContentProvider(context, uri, projection, selection, null);
    }

    private static String getPathByContentProvider(Context context, Uri uri, String[] projection, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            // A null cursor falls back to the URI's own path. An empty result or a missing DATA
            // column makes the read throw, which gives null.
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor == null) {
                return uri.getPath();
            }

            cursor.moveToFirst();
            return cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
