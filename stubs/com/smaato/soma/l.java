// Stand-in for the Smaato banner SDK (com.smaato.soma, called under its obfuscated names):
// this file is the base view of its banners.
package com.smaato.soma;

import android.content.Context;
import android.widget.FrameLayout;

public class l extends FrameLayout {
    public l(Context context) {
        super(context);
    }
}
