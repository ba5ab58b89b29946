// Stand-in for the device's media store (authority "media"), for every Robolectric run:
// ApplicationShadow puts it in place of Robolectric's own, which refuses a file path (_data) from
// any app, so "set as ringtone" would set nothing. This one keeps each row the app adds, as a
// device's media store of the app's target SDK takes it, and answers a row's MIME type from its
// mime_type or else from its file's first bytes, as the media scanner would, and answers a query
// with the rows kept under the queried table, in the columns asked.
package stubs.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.MediaStore;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

public class MediaStoreProvider extends ContentProvider {
    public static final Map<Uri, ContentValues> rows = new HashMap<>();

    @Override
    public boolean onCreate() {
        rows.clear();
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri row = ContentUris.withAppendedId(uri, rows.size() + 1);
        rows.put(row, new ContentValues(values));
        return row;
    }

    @Override
    public String getType(Uri uri) {
        ContentValues row = rows.get(uri);
        if (row == null) return null;
        if (row.getAsString(MediaStore.MediaColumns.MIME_TYPE) != null) {
            return row.getAsString(MediaStore.MediaColumns.MIME_TYPE);
        }
        try (InputStream in = new BufferedInputStream(new FileInputStream(row.getAsString(MediaStore.MediaColumns.DATA)))) {
            return URLConnection.guessContentTypeFromStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    /** The rows kept under the queried table, in the columns asked (_id from the row's uri). */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        for (Map.Entry<Uri, ContentValues> row : rows.entrySet()) {
            long id = ContentUris.parseId(row.getKey());
            if (!row.getKey().equals(ContentUris.withAppendedId(uri, id))) continue;
            MatrixCursor.RowBuilder out = cursor.newRow();
            for (String column : projection) {
                out.add(BaseColumns._ID.equals(column) ? id : row.getValue().get(column));
            }
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return rows.remove(uri) == null ? 0 : 1;
    }
}
