package core.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.vshare.market.R;

/**
 * Shows a text with its first characters (a row's download count) in the theme color.
 */
public class TextHighlighter {

    /**
     * Sets text on view with its first length characters highlighted; length 0 leaves it plain.
     */
    public static void highlight(TextView view, int length, String text) {
        if (length <= 0) {
            view.setText(text);
            return;
        }
        SpannableString span = new SpannableString(text);
        span.setSpan(new ForegroundColorSpan(view.getResources().getColor(R.color.theme)),
                0, Math.min(length, text.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(span);
    }
}
