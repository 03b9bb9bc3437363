/*
 * Resolves a Uri in one of three ways: a file Uri gives its path directly, a media-documents Uri
 * is looked up by row id in the external MediaStore video table, and any other Uri is queried
 * itself; both lookups go through one helper that reads the single DATA column.
 */
package com.belsato.videoframes.controller;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Turns the Uri of a picked video into the file path that the player and ffmpeg read.
 */
public class VideoFileUtils {

	public static String getDocApiPath(Context context, Uri uri) {
		if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
			return uri.getPath();
		}
		// A media document's id is "video:<row id>" in the MediaStore video table.
		if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
			String[] split = DocumentsContract.getDocumentId(uri).split(":");
			return getDataColumn(context,
					MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media._ID + "=?",
					new String[] { split[1] });
		}
		return getDataColumn(context, uri, null, null);
	}

	private static String getDataColumn(Context context, Uri uri,
			String selection, String[] selectionArgs) {
		// The projection holds only DATA, so it is column 0; a null cursor or no rows gives null,
		// and the finally closes the cursor on every return.
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { MediaStore.Video.Media.DATA }, selection, selectionArgs, null);
		if (cursor == null) {
			return null;
		}
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}
}
