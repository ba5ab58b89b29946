// Stand-in for the Smaato banner SDK (com.smaato.soma, called under its obfuscated names):
// this file is the ad listener, a = a banner answer (success or error) was received.
package com.smaato.soma;

public interface d_2 {
    void a(c_2 downloader, s receivedBanner);
}
