/*
 * Holds one stored failure report: the report JSON as bytes, its creation time and the number of
 * upload attempts. Equality depends on id alone.
 */
package core.feature.download.failhandle;

import com.lordador.db.annotation.Column;
import com.lordador.db.annotation.Id;

public class FailRecord {
    @Column(column = "mRetryCounts")
    public int retryCount;
    @Column(column = "mTimestamp")
    public long timestamp;
    @Column(column = "mJson")
    public byte[] json;
    @Id
    public int id;

    public FailRecord() {

    }

    public FailRecord(byte[] json) {
        this.json = json;
        this.timestamp = System.currentTimeMillis();
        this.retryCount = 0;
    }

    @Override
    public boolean equals(Object o) {
        boolean equals = true;
        if (this == o) equals = true;
        else if (!(o instanceof FailRecord)) equals = false;
        else if (((FailRecord) o).id != this.id) equals = false;
        return equals;
    }
}
