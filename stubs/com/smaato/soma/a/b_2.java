// Stand-in for the Smaato banner SDK (com.smaato.soma, called under its obfuscated names):
// this file is its debug settings, a(level) = the log level of the banner's own messages.
package com.smaato.soma.a;

public class b_2 {
    private static int level;

    public static void a(int debugLevel) {
        level = debugLevel;
    }

    public static boolean logs(int messageLevel) {
        return level >= messageLevel;
    }
}
