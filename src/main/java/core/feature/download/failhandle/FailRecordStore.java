/*
 * Keeps failure reports in ErrReport.db, which a lazily created singleton opens once, and offers
 * saving, counting, paging, retry bookkeeping and removal. Every public method holds the shared
 * lock. A library exception is printed and swallowed, leaving a result of 0 or an empty list.
 * Records are split at a retry count of 10: those below it are pending, those at or above it are
 * finished, and markExhausted sets the count to exactly 10.
 */
package core.feature.download.failhandle;

import android.content.Context;

import com.lordador.db.b.f;

import core.global.VSApplication;

import java.util.ArrayList;
import java.util.List;

public class FailRecordStore {
    public static final Object lock = new Object();
    private static FailRecordStore instance;
    private com.lordador.a_2 db;
    private com.lordador.a_2.b_2 upgradeListener = new com.lordador.a_2.b_2() {
        @Override
        public void a(com.lordador.a_2 db, int oldVersion, int newVersion) {
            try {
                if (db.b(FailRecord.class)) {
                    db.c(FailRecord.class);
                    db.a(FailRecord.class);
                }
            } catch (com.lordador.b.b_2 e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * The store is created and opened on the first call under the class monitor, so concurrent
     * first callers share one instance. The VSApplication instance must already exist.
     */
    public static FailRecordStore getInstance() {
        synchronized (FailRecordStore.class) {
            if (instance == null) {
                instance = new FailRecordStore();
                instance.initDb();
            }
            return instance;
        }
    }

    private void initDb() {
        Context context = VSApplication.getInstance().getApplicationContext();
        db = com.lordador.a_2.a(context, "ErrReport.db", 1, upgradeListener);
    }

    public long countRetryable() {
        synchronized (lock) {
            long counts = 0;
            try {
                // The condition strings use the column name from FailRecord's annotation, not the
                // field name. Renaming the annotation means changing every one of these strings.
                counts = db.c(f.a(FailRecord.class).a("mRetryCounts", "<", 10));
            } catch (com.lordador.b.b_2 e) {
                e.printStackTrace();
            }
            return counts;
        }
    }

    public List<FailRecord> loadRecords(int offset) {
        synchronized (lock) {
            List<FailRecord> records = new ArrayList<>();
            try {
                // Uses the same mRetryCounts < 10 condition as countRetryable, plus a fixed 10 and
                // the caller's offset. ReportService passes offsets 0, 10, 20 and so on.
                records = db.b(f.a(FailRecord.class).a("mRetryCounts", "<", 10).a(10).b(offset));
            } catch (com.lordador.b.b_2 e) {
                e.printStackTrace();
            }
            return records;
        }
    }

    public void saveRecord(byte[] json) {
        synchronized (lock) {
            try {
                // The constructor stamps the current time and sets the retry count to 0.
                FailRecord record = new FailRecord(json);
                db.a(record);
            } catch (com.lordador.b.b_2 e) {
                e.printStackTrace();
            }
        }
    }

    public int deleteExhausted() {
        synchronized (lock) {
            int deleted = 0;
            try {
                // The extra NullPointerException catch covers a null result list. In that case 0
                // is returned.
                List<FailRecord> exhausted = db.b(f.a(FailRecord.class).a("mRetryCounts", ">=", 10));
                db.b(exhausted);
                deleted = exhausted.size();
            } catch (com.lordador.b.b_2 e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            return deleted;
        }
    }

    public void markExhausted(List<FailRecord> records) {
        synchronized (lock) {
            try {
                for (FailRecord record : records) {
                    // Setting the count to 10 takes these records out of the < 10 condition, and
                    // the next deleteExhausted removes them.
                    record.retryCount = 10;
                }
                db.a(records);
            } catch (com.lordador.b.b_2 e) {
                e.printStackTrace();
            }
        }
    }

    public void incrementRetryCount(List<FailRecord> records) {
        synchronized (lock) {
            try {
                for (FailRecord record : records) {
                    // A record at 9 moves to 10 here. It then stops loading and is removed by the
                    // next deleteExhausted.
                    record.retryCount += 1;
                }
                db.a(records);
            } catch (com.lordador.b.b_2 e) {
                e.printStackTrace();
            }
        }
    }


}
