/*
 * A RingtoneGridView built with the fixed arguments 3 and 3; the constructor is private, so other
 * classes obtain one only through create.
 */
package core.viewV2;

import android.content.Context;

import hugo.weaving.DebugLog;

public class BestSelectGridItemView extends RingtoneGridView {

    @DebugLog
    private BestSelectGridItemView(Context context) {
        super(context, 3, 3);
    }

    @DebugLog
    public static BestSelectGridItemView create(Context context) {
        BestSelectGridItemView gridView = new BestSelectGridItemView(context);
        return gridView;
    }
}
