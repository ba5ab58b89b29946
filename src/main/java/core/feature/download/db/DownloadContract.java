/*
 * Defines the names that the apk content provider and its callers share: an authority and a path
 * segment that together form the content URI, a MIME type, the column keys and the default sort.
 */
package core.feature.download.db;

import android.net.Uri;
import android.provider.BaseColumns;

public class DownloadContract {
    public static final class ApkColumns implements BaseColumns {
        public static final String AUTHORITIES = "com.vshare.market.apks";
        public static final String TABLE = "apk";

        public static final String DIR = "apks";

        public static final Uri contentUri = Uri
                .parse("content://" + AUTHORITIES + "/" + DIR);

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.vshare.apk";

        public static final String OBJID = "objid";
        public static final String TIMESTAMP = "timestamp";
        public static final String TITLE = "title";
        public static final String SIZE = "size";
        public static final String RATING = "rating";
        public static final String TOTALCOUNT = "totalcount";
        public static final String ICON = "icon";
        public static final String FILEPATH = "filepath";
        public static final String VCODE = "vcode";
        public static final String STATE = "state";
        public static final String URL = "url";
        public static final String PICTURE = "picture";
        public static final String ITEMTYPE = "itemtype";
        /**
         * Sorts oldest first by timestamp. The provider applies this order to every query,
         * whatever order the caller passes.
         */
        public static final String DEFAULT_ORDER_BY = "timestamp asc";
    }

}
