/*
 * Stand-in for the outside ORM library's database exception (not served): thrown by the
 * com.lordador.a_2 database helper when an SQLite operation fails.
 */
package com.lordador.b;

public class b_2 extends Exception {
    public b_2(Throwable cause) {
        super(cause);
    }
}
