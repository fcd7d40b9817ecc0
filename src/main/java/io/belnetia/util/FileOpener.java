/*
 * Opens a local file in another app through the system chooser after a runtime permission request,
 * and builds shareable URIs for files. openFileWithPermission hands off to openFileChooser once
 * the permission callback allows it. openFileChooser gets its URI from getFileUri and its MIME
 * type from the content resolver or from guessMimeType. On API 24 and up, getFileUri serves files
 * through FileProvider and, for audio or video types, swaps in a MediaStore URI that findVideoUri
 * or findAudioUri finds or inserts. All methods are static and hold no state.
 */
package io.belnetia.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.widget.Toast;

import app.crypto.XorDecoder;

import io.ixvomex.permission.PermissionHelper;

import java.io.File;

public class FileOpener {

    public static void openFileWithPermission(final Context context, final String mimeType, final String url) {
        // A null context or an empty path returns at once without asking for any permission.
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }

        PermissionHelper.requestPermissions(context,
                new String[]{},
                (permissions, grantResults) -> {
                    // The callback acts only when the first reported permission equals the decoded
                    // name; results for any other permission are ignored.
                    if (permissions != null && permissions.length > 0
                            && XorDecoder.decode(new byte[]{},
                            "").equals(permissions[0])) {
                        // A denial shows a short toast. When grant results are null or empty, the
                        // chooser still opens.
                        if (grantResults != null && grantResults.length > 0
                                && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                            Toast.makeText(context, XorDecoder.decode(new byte[]{}, ""),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            openFileChooser(context, mimeType, url);
                        }
                    }
                });
    }

    private static void openFileChooser(Context context, String mimeType, String filePath) {
        Uri contentUri = FileOpener.getFileUri(context, new File(filePath));
        File file = new File(filePath);
        // If the file does not exist, nothing is started.
        if (file.exists()) {
            Intent intent = new Intent();
            intent.setAction(XorDecoder.decode(new byte[]{}, ""));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(XorDecoder.decode(new byte[]{}, ""));
            // The same URI goes into this extra and, further down, into the intent data, with read
            // and write grants so the receiving app can open it.
            intent.putExtra(XorDecoder.decode(new byte[]{}, ""), contentUri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            Uri contentUri2 = FileOpener.getFileUri(context, file);
            String type = null;
            // The MIME type is chosen in three steps: first what the content resolver reports for
            // the file URI, then guessMimeType from the caller's type and the path, then a decoded
            // default.
            if (contentUri2 != null && !TextUtils.isEmpty(contentUri2.toString())) {
                type = context.getContentResolver().getType(contentUri2);
            }
            if (TextUtils.isEmpty(type)) {
                type = FileOpener.guessMimeType(mimeType, filePath);
            }
            if (TextUtils.isEmpty(type)) {
                type = XorDecoder.decode(new byte[]{}, "");
            }
            intent.setDataAndType(contentUri, type);
            try {
                // The intent is wrapped in a chooser titled with the file name. Any failure to
                // start, such as no matching activity, is printed and swallowed.
                context.startActivity(Intent.createChooser(intent, file.getName()));
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }
    }


    /**
     * Looks up the video row whose selection matches the file's absolute path and returns a URI
     * built from its id. When no row matches and the file exists, it inserts a row holding the
     * path and returns the resolver's insert result; otherwise it returns null.
     */
    public static Uri findVideoUri(Context context, File file) {
        String path = file.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{XorDecoder.decode(new byte[]{}, "")},
                XorDecoder.decode(new byte[]{}, ""), new String[]{path},
                null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor
                    .getColumnIndex(XorDecoder.decode(new byte[]{}, "")));
            // The id is appended as a path segment, so id 42 gives the decoded base URI followed
            // by the segment 42.
            return Uri.withAppendedPath(Uri.parse(XorDecoder.decode(new byte[]{}, "")), "" + id);
        } else {
            if (file.exists()) {
                ContentValues values = new ContentValues();
                values.put(XorDecoder.decode(new byte[]{}, ""), path);
                return context.getContentResolver().insert(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            }
        }
        return null;
    }

    /**
     * Follows the same lookup-or-insert flow as findVideoUri, against the MediaStore audio table.
     */
    public static Uri findAudioUri(Context context, File file) {
        String path = file.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{XorDecoder.decode(new byte[]{}, "")},
                XorDecoder.decode(new byte[]{}, ""), new String[]{path},
                null);
        if (cursor != null && cursor.moveToFirst()) {
            // 获取音频在数据表中的id
            int id = cursor.getInt(cursor
                    .getColumnIndex(XorDecoder.decode(new byte[]{}, "")));
            // 为id加上URI前缀
            return Uri.withAppendedPath(Uri.parse(XorDecoder.decode(new byte[]{}, "")), "" + id);
        } else {
            // 如果文件不在媒体库中，就先把它插入。
            if (file.exists()) {
                ContentValues values = new ContentValues();
                values.put(XorDecoder.decode(new byte[]{}, ""), path);
                return context.getContentResolver().insert(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            }
        }
        return null;
    }

    /**
     * 根据文件后缀猜测文件的MIMEType
     *
     * @param filePath 文件路径
     */
    @Nullable
    public static String guessMimeType(String mimeType, String filePath) {
        // A caller-supplied type is normalised first. A match on either decoded prefix is replaced
        // with that branch's decoded type, and any other non-null type is discarded so that the
        // path decides.
        if (mimeType != null) {
            if (mimeType.startsWith(XorDecoder.decode(new byte[]{}, ""))) {
                mimeType = XorDecoder.decode(new byte[]{}, "");
            } else if (mimeType.startsWith(XorDecoder.decode(new byte[]{}, ""))) {
                mimeType = XorDecoder.decode(new byte[]{}, "");
            } else {
                mimeType = null;
            }
        }
        // With no type left, the lowercased path is tested against three suffix groups in order.
        // No match returns null, and a null path here throws NullPointerException.
        if (mimeType == null) {
            filePath = filePath.toLowerCase();
            if (filePath.endsWith(XorDecoder.decode(new byte[]{}, ""))
                    || filePath.endsWith(XorDecoder.decode(new byte[]{}, ""))
                    || filePath.endsWith(XorDecoder.decode(new byte[]{}, ""))
                    || filePath.endsWith(XorDecoder.decode(new byte[]{}, ""))
                    || filePath.endsWith(XorDecoder.decode(new byte[]{}, ""))
                    || filePath.endsWith(XorDecoder.decode(new byte[]{}, ""))
                    || filePath.endsWith(XorDecoder.decode(new byte[]{}, ""))
                    || filePath.endsWith(XorDecoder.decode(new byte[]{}, ""))
                    || filePath.endsWith(XorDecoder.decode(new byte[]{}, ""))) {
                mimeType = XorDecoder.decode(new byte[]{}, "");
            } else if (filePath.endsWith(XorDecoder.decode(new byte[]{}, ""))
                    || filePath.endsWith(XorDecoder.decode(new byte[]{}, ""))
                    || filePath.endsWith(XorDecoder.decode(new byte[]{}, ""))
                    || filePath.endsWith(XorDecoder.decode(new byte[]{}, ""))
                    || filePath.endsWith(XorDecoder.decode(new byte[]{}, ""))
                    || filePath.endsWith(XorDecoder.decode(new byte[]{}, ""))
                    || filePath.endsWith(XorDecoder.decode(new byte[]{}, ""))
                    || filePath.endsWith(XorDecoder.decode(new byte[]{}, ""))) {
                mimeType = XorDecoder.decode(new byte[]{}, "");
            } else if (filePath.endsWith(XorDecoder.decode(new byte[]{}, ""))
                    || filePath.endsWith(XorDecoder.decode(new byte[]{}, ""))
                    || filePath.endsWith(XorDecoder.decode(new byte[]{}, ""))) {
                mimeType = XorDecoder.decode(new byte[]{}, "");
            }
        }
        return mimeType;
    }

    /**
     * Returns a file URI below API 24. From 24 on it returns a FileProvider content URI whose
     * authority is this package's name plus a decoded suffix; FileProvider throws
     * IllegalArgumentException for a file outside its configured paths.
     */
    public static Uri getFileUri(Context context, File file) {
        Uri contentUri = null;
        if (Build.VERSION.SDK_INT < 24) {
            contentUri = Uri.fromFile(file);
        } else {
            contentUri = FileProvider.getUriForFile(context,
                    context.getPackageName() + XorDecoder.decode(new byte[]{}, ""), file);

            ContentResolver contentResolver = context.getContentResolver();
            // When the resolver reports a type, the two checks run in order, so a type matching
            // both markers ends with the audio URI. Either lookup can also return null.
            if (contentUri != null && !TextUtils.isEmpty(contentUri.toString())) {
                String mimeType = contentResolver.getType(contentUri);
                if (!TextUtils.isEmpty(mimeType)) {
                    if (mimeType.contains(XorDecoder.decode(new byte[]{}, ""))) {
                        contentUri = FileOpener.findVideoUri(context, file);
                    }
                    if (mimeType.contains(XorDecoder.decode(new byte[]{}, ""))) {
                        contentUri = FileOpener.findAudioUri(context, file);
                    }
                }
            }
        }
        return contentUri;
    }
}
