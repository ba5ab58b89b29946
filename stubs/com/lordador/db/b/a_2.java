/*
 * Stand-in for the outside ORM library's column storage types (not served).
 */
package com.lordador.db.b;

public enum a_2 {
    INTEGER, REAL, TEXT, BLOB
}
