/*
 * Content provider that stores download records in a single SQLite table, "apk", reached through a
 * database helper built in onCreate. Every operation works on the "apk" table whatever URI is
 * passed. Query, insert, update and delete all take one shared lock, so calls from different
 * binder threads run one at a time. Writes notify the content resolver so observers can reload,
 * and query registers its cursor for those notifications. Any exception is swallowed: update and
 * delete then return 0, and insert and query return null.
 */
package core.android.business.feature.download.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

public class DownloadProvider extends ContentProvider {
    /**
     * Maps the "apks" path under this provider's authority to code 1; any other URI matches
     * NO_MATCH.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(
            UriMatcher.NO_MATCH);
    private final boolean closed;
    private DownloadDbHelper dbHelper;
    private final String tag = getClass().getSimpleName();
    /**
     * Single monitor taken by query, insert, update and delete, so database access through this
     * provider is serialized.
     */
    private final Object lock;

    static {
        DownloadProvider.uriMatcher.addURI("com.acme.appstore.apks", "apks", 1);
    }

    public DownloadProvider() {
        closed= false;
        lock = new Object();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int affect;
        synchronized (lock) {
            affect = 0;
            try {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                // Passing a null selection makes SQLiteDatabase.delete remove every row, and the
                // returned count is then the number of rows removed.
                int deleteCount = db.delete("apk", selection, selectionArgs);
                affect = deleteCount;
                // Observers of the caller's URI are notified even when no row was removed.
                getContext().getContentResolver().notifyChange(uri, null);
            } catch (Exception ex) {
                affect = 0;
            }
            return affect;
        }
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/vnd.acme.apk";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        synchronized (lock) {
            Uri insertUri = null;
            try {
                // Works on a copy so the caller's values are not changed; null values become an
                // empty set.
                ContentValues valuesCopy = values != null ? new ContentValues(values) : new ContentValues();
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                // With empty values, "objid" is the column written as NULL so SQLite still has
                // something to insert.
                long rowID = db.insert("apk", "objid", valuesCopy);
                // insert returns -1 on failure, so only a real row gets a URI and a notification;
                // for example, row 5 gives CONTENT_URI with "/5" appended.
                if (rowID > 0) {
                    insertUri = ContentUris.withAppendedId(
                            DownloadContract.CONTENT_URI, rowID);
                    getContext().getContentResolver().notifyChange(insertUri,
                            null);
                }
            } catch (Exception ex) {
                insertUri = null;
            }
            return insertUri;
        }
    }

    @Override
    public boolean onCreate() {
        dbHelper = new DownloadDbHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        synchronized (lock) {
            Cursor query = null;
            try {
                SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
                queryBuilder.setTables("apk");
                query = queryBuilder.query(dbHelper.getReadableDatabase(),
                        projection, selection, selectionArgs, null, null,
                        "timestamp asc");
                // Ties the cursor to the requested URI, so a later notifyChange on that URI tells
                // its observers that the data changed.
                query.setNotificationUri(getContext().getContentResolver(), uri);
            } catch (Exception ex) {
                query = null;
            }
            return query;
        }

    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        synchronized (lock) {
            int affect = 0;
            try {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                int updateCount = db.update("apk", values, selection,
                        selectionArgs);
                affect = updateCount;
                // As in delete, the notification is sent even when zero rows changed.
                getContext().getContentResolver().notifyChange(uri, null);
            } catch (Exception ex) {
                affect = 0;
            }
            return affect;
        }
    }

}
