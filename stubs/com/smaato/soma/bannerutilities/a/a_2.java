// Stand-in for the Smaato banner SDK (com.smaato.soma, called under its obfuscated names):
// this file is the status of a received banner.
package com.smaato.soma.bannerutilities.a;

public enum a_2 {
    SUCCESS,
    ERROR
}
