/*
 * Converts DownloadItem objects to and from rows of the apk table through the content resolver, so
 * every read and write passes through the content provider. Rows are keyed by objid: insert adds a
 * row, update and delete act on every row with that objid, and hasRecord reports whether any such
 * row exists. With a null context each method does nothing and returns null or false. No method
 * takes the public lock, so any check-then-write sequence is only atomic if the caller holds it.
 */
package core.feature.download.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import core.feature.download.item.DownloadItem;
import core.global.Logger;

import java.util.ArrayList;
import java.util.List;

public class DownloadDbUtils {

    /**
     * A shared monitor for callers. Nothing in this class synchronizes on it.
     */
    public static final Object lock = new Object();

    /**
     * Returns the rows ordered oldest first. It returns null rather than an empty list for a null
     * context, a null cursor or an empty table, so callers must check for null.
     */
    public static List<DownloadItem> queryRecords(Context context) {
        List<DownloadItem> records = null;
        if (context != null) {
            Cursor cursor = context.getContentResolver().query(
                    DownloadContract.ApkColumns.contentUri, null, null,
                    null, DownloadContract.ApkColumns.DEFAULT_ORDER_BY);
            // The count check keeps the do-while from reading an empty cursor. moveToFirst is
            // needed because a new cursor sits before the first row.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                records = new ArrayList<DownloadItem>();
                do {
                    DownloadItem item = new DownloadItem();
                    item.objid = cursor.getString(cursor.getColumnIndex(DownloadContract.ApkColumns.OBJID));
                    item.timestamp = cursor.getLong(cursor.getColumnIndex(DownloadContract.ApkColumns.TIMESTAMP));
                    item.title = cursor.getString(cursor.getColumnIndex(DownloadContract.ApkColumns.TITLE));
                    item.size = cursor.getString(cursor.getColumnIndex(DownloadContract.ApkColumns.SIZE));
                    item.rating = cursor.getFloat(cursor.getColumnIndex(DownloadContract.ApkColumns.RATING));
                    // The column is declared INTEGER but is read as a string. SQLite converts the
                    // value, so 42 comes back as "42".
                    item.total_count = cursor.getString(cursor.getColumnIndex(DownloadContract.ApkColumns.TOTALCOUNT));
                    item.icon = cursor.getString(cursor.getColumnIndex(DownloadContract.ApkColumns.ICON));
                    item.picture = cursor.getString(cursor.getColumnIndex(DownloadContract.ApkColumns.PICTURE));
                    item.filePath = cursor.getString(cursor.getColumnIndex(DownloadContract.ApkColumns.FILEPATH));
                    item.version_code = cursor.getInt(cursor.getColumnIndex(DownloadContract.ApkColumns.VCODE));
                    item.item_type = cursor.getInt(cursor.getColumnIndex(DownloadContract.ApkColumns.ITEMTYPE));
                    item.downloadState = cursor.getInt(cursor.getColumnIndex(DownloadContract.ApkColumns.STATE));
                    item.download_url = cursor.getString(cursor.getColumnIndex(DownloadContract.ApkColumns.URL));
                    records.add(item);
                    Logger.d("DownloadDbUtils", "DownloadInfo Added()->" + item.title);
                } while (cursor.moveToNext());
            }
            // The cursor is closed outside the count check, so an empty cursor is released too.
            if (cursor != null) {
                cursor.close();
            }

        }
        return records;
    }

    /**
     * There is no duplicate check. Inserting an item whose objid already exists adds a second row
     * with that objid.
     */
    public static void insertRecord(Context context, DownloadItem item) {
        if (context != null) {
            ContentValues values = toContentValues(item);
            context.getContentResolver().insert(
                    DownloadContract.ApkColumns.contentUri, values);
            Logger.d("DownloadDbUtils", "insertDownloadRecord");
        }
    }

    public static void deleteRecord(Context context, DownloadItem item) {
        if (context != null) {
            // Deletes every row whose objid equals the item's. The number of deleted rows is
            // ignored.
            String selection = DownloadContract.ApkColumns.OBJID + "= ?";
            String[] selectionArgs = new String[]{item.objid};
            context.getContentResolver().delete(
                    DownloadContract.ApkColumns.contentUri, selection,
                    selectionArgs);
            Logger.d("DownloadDbUtils", "deleteDownloadRecord");
        }
    }

    /**
     * Overwrites all mapped columns of every row with this objid. If no row matches, nothing is
     * written and no row is created.
     */
    public static void updateRecord(Context context, DownloadItem item) {
        if (context != null) {
            ContentValues values = toContentValues(item);
            String selection = DownloadContract.ApkColumns.OBJID + " = ?";
            String[] selectionArgs = new String[]{item.objid};
            context.getContentResolver().update(
                    DownloadContract.ApkColumns.contentUri, values,
                    selection, selectionArgs);
            Logger.d("DownloadDbUtils", "updateDownloadRecord");
        }
    }

    /**
     * Returns true when at least one row has the item's objid. Returns false for a null context or
     * a null cursor.
     */
    public static boolean hasRecord(Context context, DownloadItem item) {
        boolean hasRecord = false;
        if (context != null) {
            String selection = DownloadContract.ApkColumns.OBJID + " = ?";
            String[] selectionArgs = new String[]{item.objid};
            Cursor cursor = context.getContentResolver().query(
                    DownloadContract.ApkColumns.contentUri, null, selection,
                    selectionArgs, null);
            Logger.d("DownloadDbUtils", "hasDownloadRecord");
            if (cursor != null && cursor.getCount() > 0) {
                hasRecord = true;
            }

            if (cursor != null) {
                cursor.close();
            }
        }
        return hasRecord;
    }

    /**
     * Puts the thirteen contract columns. _id is left for SQLite to assign and gallery_picture
     * stays unset. Both insert and update use this method, so an update rewrites every mapped
     * column.
     */
    private static ContentValues toContentValues(DownloadItem item) {
        ContentValues values = new ContentValues();
        values.put(DownloadContract.ApkColumns.OBJID, item.objid);
        values.put(DownloadContract.ApkColumns.TIMESTAMP, item.timestamp);
        values.put(DownloadContract.ApkColumns.FILEPATH, item.filePath);
        values.put(DownloadContract.ApkColumns.ICON, item.icon);
        values.put(DownloadContract.ApkColumns.RATING, item.rating);
        values.put(DownloadContract.ApkColumns.SIZE, item.size);
        values.put(DownloadContract.ApkColumns.TITLE, item.title);
        values.put(DownloadContract.ApkColumns.TOTALCOUNT,
                item.total_count);
        values.put(DownloadContract.ApkColumns.VCODE, item.version_code);
        values.put(DownloadContract.ApkColumns.STATE, item.downloadState);
        values.put(DownloadContract.ApkColumns.URL, item.download_url);
        values.put(DownloadContract.ApkColumns.PICTURE, item.picture);
        values.put(DownloadContract.ApkColumns.ITEMTYPE, item.item_type);
        return values;
    }
}
