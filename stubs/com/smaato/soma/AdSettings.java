// Stand-in for the Smaato banner SDK (com.smaato.soma, called under its obfuscated names):
// this file is a banner's settings: a(long) = publisher id, b(long) = ad space id,
// a(b_2) = format.
package com.smaato.soma;

public class AdSettings {
    long publisherId;
    long adSpaceId;
    b_2 format = b_2.DEFAULT;

    public void a(long publisherId) {
        this.publisherId = publisherId;
    }

    public void b(long adSpaceId) {
        this.adSpaceId = adSpaceId;
    }

    public void a(b_2 format) {
        this.format = format;
    }
}
