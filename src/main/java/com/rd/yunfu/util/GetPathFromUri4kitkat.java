/*
 * Turns a picked image Uri into a file path. Document Uris are handled only from the external
 * storage provider (primary volume) and the media provider (images). Other content Uris are
 * queried for their DATA column, and file Uris give their path directly.
 */
package com.rd.yunfu.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * 把相册返回的 Uri（Android 4.4 起可能是文档 Uri）换成文件路径；找不到时返回 null。
 */
public class GetPathFromUri4kitkat {

	public static String getPath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if (DocumentsContract.isDocumentUri(context, uri)) {
			String docId = DocumentsContract.getDocumentId(uri);
			String authority = uri.getAuthority();
			if ("com.android.externalstorage.documents".equals(authority)) {
				// A limit of 2 keeps later colons in the path: "primary:DCIM/a.jpg" becomes the
				// external root plus "/DCIM/a.jpg". Other volumes give null.
				String[] parts = docId.split(":", 2);
				if ("primary".equalsIgnoreCase(parts[0]) && parts.length == 2) {
					return Environment.getExternalStorageDirectory() + "/" + parts[1];
				}
			} else if ("com.android.providers.media.documents".equals(authority)) {
				String[] parts = docId.split(":", 2);
				// "image:42" queries the images table for _id 42.
				if ("image".equals(parts[0]) && parts.length == 2) {
					return queryData(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							MediaStore.MediaColumns._ID + "=?", new String[] { parts[1] });
				}
			}
			// Other document authorities and other media types give null.
			return null;
		}
		if ("content".equalsIgnoreCase(uri.getScheme())) {
			return queryData(context, uri, null, null);
		}
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		return null;
	}

	private static String queryData(Context context, Uri uri, String selection, String[] args) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, selection,
					args, null);
			if (cursor != null && cursor.moveToFirst()) {
				// Only the first row is read; a missing DATA column throws, is caught, and gives
				// null.
				return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
}
