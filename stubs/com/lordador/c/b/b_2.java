/*
 * Stand-in for the outside HTTP helper's request type (not served): a_2 names the HTTP method of
 * a request sent through com.lordador.b_2.
 */
package com.lordador.c.b;

public class b_2 {
    public enum a_2 {
        GET, POST
    }
}
