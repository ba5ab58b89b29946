// Stand-in for the Smaato banner SDK (com.smaato.soma, called under its obfuscated names):
// this file is a received banner: a() = status, k() = error code, l() = error message.
package com.smaato.soma;

import android.graphics.Bitmap;

import com.smaato.soma.bannerutilities.a.a_2;

public class s {
    private final a_2 status;
    private final int errorCode;
    private final String errorMessage;
    final String title;
    final String clickUrl;
    final Bitmap image;

    s(a_2 status, int errorCode, String errorMessage, String title, String clickUrl, Bitmap image) {
        this.status = status;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.title = title;
        this.clickUrl = clickUrl;
        this.image = image;
    }

    public a_2 a() {
        return status;
    }

    public int k() {
        return errorCode;
    }

    public String l() {
        return errorMessage;
    }
}
