/*
 * Serves the apk table to content-resolver callers. Each operation holds one instance lock, works
 * through DownloadDbHelper and notifies observers after a write. The incoming URI is not used to
 * choose a table. Any exception is swallowed and comes back as a null cursor, a null URI or a
 * count of 0.
 */
package core.feature.download.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

public class DownloadProvider extends ContentProvider {
	private final String tag = getClass().getSimpleName();
	private static final UriMatcher uriMatcher;

	static {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI(DownloadContract.ApkColumns.AUTHORITIES,
				DownloadContract.ApkColumns.DIR, 1);
	}

	private DownloadDbHelper dbHelper;

	/**
	 * Held for the whole of each operation, so query, insert, delete and update run one at a time
	 * within this provider instance.
	 */
	private final Object lock = new Object();

	@Override
	public boolean onCreate() {
		dbHelper = new DownloadDbHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		synchronized (lock) {
			Cursor cursor = null;
			try {
				SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
				builder.setTables(DownloadContract.ApkColumns.TABLE);
				// the caller's sort order is ignored; records are always ordered by timestamp
				cursor = builder.query(dbHelper.getReadableDatabase(),
						projection, selection, selectionArgs, null, null,
						DownloadContract.ApkColumns.DEFAULT_ORDER_BY);
				// Ties the cursor to the caller's URI, so the notifyChange calls in the write
				// methods tell its observers to requery.
				cursor.setNotificationUri(getContext().getContentResolver(),
						uri);
			} catch (Exception e) {
				cursor = null;
			}
			return cursor;
		}

	}

	@Override
	public String getType(Uri uri) {
		return DownloadContract.ApkColumns.CONTENT_TYPE;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		synchronized (lock) {
			Uri apkUri = null;
			try {
				// Copies the values so the caller's object is not changed. OBJID serves as the
				// null-column hack, so an empty set still inserts a row with a NULL objid.
				ContentValues insertValues = (values != null) ? new ContentValues(
						values)
						: new ContentValues();
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				long rowId = db.insert(DownloadContract.ApkColumns.TABLE,
						DownloadContract.ApkColumns.OBJID, insertValues);
				// SQLiteDatabase.insert returns -1 on failure and row ids start at 1. A failure
				// therefore returns null without notifying anyone.
				if (rowId <= 0) {
					return apkUri;
				}
				apkUri = ContentUris.withAppendedId(
						DownloadContract.ApkColumns.contentUri, rowId);
				// Notifies with the new row's URI, whereas delete and update notify with the URI
				// they were given.
				getContext().getContentResolver().notifyChange(apkUri, null);
			} catch (Exception e) {
				apkUri = null;
			}
			return apkUri;
		}

	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		synchronized (lock) {
			int count = 0;

			try {
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				count = db.delete(DownloadContract.ApkColumns.TABLE, selection,
						selectionArgs);
				// Observers are notified even when no row was deleted.
				getContext().getContentResolver().notifyChange(uri, null);
			} catch (Exception e) {
				count = 0;
			}
			return count;
		}

	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		synchronized (lock) {
			int rId = 0;
			try {
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				rId = db.update(DownloadContract.ApkColumns.TABLE, values,
						selection, selectionArgs);
				getContext().getContentResolver().notifyChange(uri,
						null);
			} catch (Exception e) {
				rId = 0;
			}

			return rId;
		}
	}
}
