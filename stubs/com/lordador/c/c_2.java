/*
 * Stand-in for the outside HTTP helper's request parameters (not served): the files a request
 * uploads as multipart form parts.
 */
package com.lordador.c;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public class c_2 {
    final Map<String, File> files = new LinkedHashMap<>();

    /** Adds a file part under the given form name. */
    public void a(String name, File file) {
        files.put(name, file);
    }
}
