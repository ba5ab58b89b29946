// Stand-in for the Smaato banner SDK (com.smaato.soma, called under its obfuscated names):
// this file is the banner state listener, a = landing page will open, b = will close.
package com.smaato.soma;

public interface i {
    void a(l banner);

    void b(l banner);
}
