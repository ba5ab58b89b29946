// Stand-in for the Smaato banner SDK (com.smaato.soma, called under its obfuscated names):
// this file is the banner format asked for.
package com.smaato.soma;

public enum b_2 {
    DEFAULT,
    MEDIUMRECTANGLE
}
