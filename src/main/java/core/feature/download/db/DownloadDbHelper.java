/*
 * Opens the SQLite file behind the download provider and creates its single apk table. Any version
 * change drops the table and recreates it, so every stored row is lost on upgrade.
 */
package core.feature.download.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DownloadDbHelper extends SQLiteOpenHelper {
    public static final String DB_NAME = "vsDownload.db";

    private static final int DB_VERSION = 2;

    public DownloadDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // These column names must match DownloadContract.ApkColumns. gallery_picture has no
        // contract constant, and toContentValues never writes it.
        db.execSQL("CREATE TABLE apk"
                + " (_id INTEGER PRIMARY KEY,objid TEXT,timestamp LONG,title TEXT,size TEXT,rating FLOAT,totalcount INTEGER,icon TEXT,filepath TEXT,vcode INTEGER,state INTEGER,url TEXT,picture TEXT,itemtype INTEGER,gallery_picture TEXT);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + "apk");
        onCreate(db);
    }

}
