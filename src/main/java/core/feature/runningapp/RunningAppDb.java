/*
 * Wraps a com.lordador database file, RunningApp.db, for RunningAppRecord. A lazily created
 * singleton registers a converter for b_3 values, then assigns db with version 2 and an upgrade
 * listener. Queries filter on the "date" field, and caught library errors are logged or printed,
 * not rethrown.
 */
package core.feature.runningapp;

import android.content.Context;
import android.database.Cursor;

import com.lordador.db.a.e_2;
import com.lordador.db.a.f;
import com.lordador.log.c_2;

import java.util.List;

/**
 * 运行中app的访问DB
 */
public class RunningAppDb {
    private com.lordador.a_2 db;
    private static RunningAppDb instance;
    private final static int dbVersion = 2;

    public static RunningAppDb getInstance(Context context) {
        synchronized (RunningAppDb.class) {
            // init runs inside the class lock, so a concurrent caller waits until db is set; only
            // the first caller's Context is used, and later ones are ignored.
            if (instance == null) {
                instance = new RunningAppDb();
                instance.init(context);
            }
        }
        return instance;
    }

    public void init(Context context) {
        f.a(com.lordador.c.b_2.b_3.class, new IntEnumConverter());
        db = com.lordador.a_2.a(context, "RunningApp.db",  dbVersion, dbUpgradeListener);
    }

    public List<RunningAppRecord> getByDate(int date) {
        List<RunningAppRecord> list = null;
        try {
            list = db.b(com.lordador.db.b.f.a(RunningAppRecord.class)
                    .a("date", "=", date));
        } catch (com.lordador.b.b_2 e) {
            c_2.a(e.getMessage(), e);
        }
        // Gives null, not an empty list, when the library throws b_2.
        return list;
    }

    public void saveRecords(List<RunningAppRecord> records) {
        try {
            if (records != null) {
                db.a(records);
            }
        } catch (com.lordador.b.b_2 e) {
            e.printStackTrace();
        }
    }

    public void deleteBeforeDate(int date) {
        try {
            List<RunningAppRecord> list = null;
            // The condition is <=, so records dated exactly date match as well; the matched list
            // is then handed to db.b.
            list = db.b(com.lordador.db.b.f.a(RunningAppRecord.class)
                    .a("date", "<=", date));
            db.b(list);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps b_3 values to an integer column. Writes take fieldValue.a(), cursor reads go through
     * cursor.getInt and b_3.a, and string reads use b_3.valueOf, giving null for null input.
     */
    private class IntEnumConverter implements e_2 {

        @Override
        public Object a(Object fieldValue) {
            return toDbValue((com.lordador.c.b_2.b_3) fieldValue);
        }

        @Override
        public Object b(Cursor cursor, int index) {
            return fromCursor(cursor, index);
        }

        @Override
        public Object b(String fieldStringValue) {
            return fromString(fieldStringValue);
        }

        public com.lordador.c.b_2.b_3 fromCursor(Cursor cursor, int index) {
            return com.lordador.c.b_2.b_3.a(cursor.getInt(index));
        }

        public com.lordador.c.b_2.b_3 fromString(String cursor) {
            return cursor == null ? null : com.lordador.c.b_2.b_3.valueOf(cursor);
        }

        @Override
        public com.lordador.db.b.a_2 a() {
            return com.lordador.db.b.a_2.INTEGER;
        }

        public Object toDbValue(com.lordador.c.b_2.b_3 fieldValue) {
            return fieldValue.a();
        }

    }

    // 升级时重建表
    private com.lordador.a_2.b_2 dbUpgradeListener = new com.lordador.a_2.b_2() {

        @Override
        public void a(com.lordador.a_2 db, int oldVersion, int newVersion) {
            try {
                if (db.b(RunningAppRecord.class)) {
                    db.c(RunningAppRecord.class);
                    db.a(RunningAppRecord.class);
                }
            } catch (com.lordador.b.b_2 e) {
                e.printStackTrace();
            }
        }

    };
}
